/*
 * Detects a stalled main thread and confirms it as an ANR through logcat. A Runnable re-posted to
 * the main looper every 500 ms records a heartbeat time, while a Timer thread checks every 500 ms
 * how long ago the last heartbeat ran. After more than 3000 ms without one, it starts a shell that
 * streams logcat, and a reader thread calls the listener once the system reports writing stack
 * traces. All state is static and shared by the main thread, the timer thread and the reader
 * thread, and init must run before any check happens.
 */
package com.iqiyi.game.bingo.anr;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.iqiyi.game.bingo.log.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Timer;
import java.util.TimerTask;

public class AnrMonitor {
    public interface AnrListener{
        void onAnrDetected(Thread mainThread);
    }
    /**
     * Handler on the main looper; the heartbeat is only posted and re-posted through it.
     */
    static Handler uiHandler;
    /**
     * Shell process that runs logcat; it is non-null only while a capture is active, and access to
     * it goes through the synchronized start and kill methods.
     */
    static Process logcatProcess;
    static AnrListener callback;
    /**
     * Time of the last heartbeat on the elapsedRealtime clock; -1 means no heartbeat has run yet.
     */
    static long lastHeartbeat = -1;
    static Timer watchdogTimer = new Timer();
    /**
     * Set when a stall has been detected, so the watchdog does not restart logcat until the main
     * thread runs again and clears it.
     */
    static boolean anrPending = false;
    /**
     * Counts heartbeats since the last stall or the last kill, and decides when the logcat process
     * is stopped.
     */
    static int refreshCount = 0;
    public static void init(AnrListener listener){
        callback = listener;
        uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.info("main thread refresh" + refreshCount);
                refreshCount++;
                // Counting restarts at 0 on a stall, so logcat is killed on the 9th heartbeat,
                // about 4.5 s after the main thread resumes; killLogcat does nothing when no
                // process exists.
                if(refreshCount>8){// main thread kept refreshing since logcat was started
                    killLogcat();
                    refreshCount = 0;
                }
                anrPending = false;
                lastHeartbeat = SystemClock.elapsedRealtime();
                uiHandler.postDelayed(this,500);
            }
        },500);

        watchdogTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Skips checks while a stall is already being handled.
                if(anrPending) return;
                // Skips checks until the main looper has run the first heartbeat, 500 ms after
                // init at the earliest.
                if(lastHeartbeat == -1) return;

                long now = SystemClock.elapsedRealtime();
                Logger.info("main thread executes " + (now-lastHeartbeat));
                // Example: a heartbeat at 10000 and a check at 13600 give 3600 > 3000, so logcat
                // capture starts.
                if(now-lastHeartbeat>3000){
                    anrPending = true;
                    refreshCount = 0;
                    startLogcat();
                }
            }
        },500,500);

    }

    synchronized static void killLogcat(){
        Logger.info("AnrMonitor　killLogcat");
        if(logcatProcess!=null){
            logcatProcess.destroy();
            logcatProcess = null;
        }
    }

    synchronized static void startLogcat(){
        // At most one logcat shell exists at a time.
        if(logcatProcess!=null) return;
        Logger.info("AnrMonitor　startLogcat");
        try{
            logcatProcess = Runtime.getRuntime().exec("sh");
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(logcatProcess.getOutputStream()));
            final BufferedReader reader = new BufferedReader(new InputStreamReader(logcatProcess.getInputStream()));
            // Clearing the buffer first keeps old lines from an earlier dump from matching.
            writer.write("logcat -c\n");
            writer.flush();
            // Raw format prints only the message text, which is why the trace line below can be
            // compared with equals.
            writer.write("logcat -v raw\n");
            writer.flush();
            new Thread(){
                @Override
                public void run() {
                    try{
                        String line;
                        boolean found = false;
                        // readLine returns null once the process is destroyed, which ends this
                        // thread; exceptions end it silently.
                        while ((line = reader.readLine())!=null){
                            if(line.contains("reacting to signal 3")){
                                found = true;
                                Logger.info("AnrMonitor reacting-to-signal-3");

                            } else if(found && line.equals("Wrote stack traces to '/data/anr/traces.txt'")){
                                Logger.info("AnrMonitor　startLogcat　Wrote stack traces");
                                // The listener runs on this reader thread, not on the main thread,
                                // and only after a signal line has been seen first.
                                callback.onAnrDetected(Looper.getMainLooper().getThread());
                                break;
                            }
                        }
                    }catch (Exception e){

                    }
                }
            }.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
