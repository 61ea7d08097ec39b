/*
 * Lazily created singleton that holds the application Context and builds paths to the bingo_report
 * folder in internal or external app storage. init must run before any path getter, because
 * context is only set there; it also makes sure the internal folder exists.
 */
package com.iqiyi.game.bingo.report;

import android.content.Context;

import java.io.File;

public class ReportDirs {

    private static ReportDirs instance = null;
    private Context context;
    protected boolean initialized = false;

    public synchronized static ReportDirs getInstance() {
        if (instance == null) {
            instance = new ReportDirs();
        }
        return instance;
    }

    public void init(Context context) {
        // Storing the application Context means this singleton does not keep the passed Activity
        // or Service alive.
        this.context = context.getApplicationContext();
        String dirPath = getReportDirPath();
        File file = new File(dirPath);
        if (!(file.exists() && file.isDirectory())) {
            try {
                // A plain file at this path would block mkdirs, so it is deleted first; any
                // failure is only printed, and init still returns normally.
                if (file.isFile()) {
                    file.delete();
                }
                file.mkdirs();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }


    private ReportDirs() {

    }

    public String getFilesDirPath() {
        return context.getFilesDir().getAbsolutePath();
    }

    public String getExternalReportDirPath() {
        return context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "bingo_report";
    }

    public String getReportDirPath() {
        // Goes through getInstance, which returns this same object, and yields
        // <filesDir>/bingo_report.
        return getInstance().getFilesDirPath() + File.separator + "bingo_report";
    }


    public boolean isInitialized() {
        return initialized;
    }
}
