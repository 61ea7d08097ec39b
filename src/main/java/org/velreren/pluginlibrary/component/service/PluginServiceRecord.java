/*
 * Tracks one plugin service that runs inside a host Service: its names, its lifecycle state and
 * how many bindings it has. Callers update the bind count and state, then call destroy. Destroy
 * runs the plugin's onDestroy only when nothing is bound and the state is positive and not 4. It
 * then removes the record from ServiceRegistry under the joinName key, and stops the host once no
 * records remain.
 */
package org.velreren.pluginlibrary.component.service;

import android.app.Service;

public class PluginServiceRecord {

    private String packageName;
    private String className;

    private Service pluginService;
    private Service hostService;

    /**
     * Package-private and 0 until setState is called, so destroy does nothing for a record whose
     * state was never raised above zero.
     */
    int state = 0;
    private int bindCount = 0;
    public volatile boolean stopRequested = false;

    public PluginServiceRecord(String className, String packageName, Service hostService,
            Service pluginService) {
        this.className = className;
        this.packageName = packageName;
        this.hostService = hostService;
        this.pluginService = pluginService;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    public Service getPluginService() {
        return pluginService;
    }

    /**
     * Negative counts unbind and the total is clamped at zero, e.g. 1 + (-3) gives 0 rather than
     * -2.
     */
    public void changeBindCount(int count) {
        bindCount = bindCount + count;
        if (bindCount < 0) {
            bindCount = 0;
        }
    }

    // State 4 marks a service that has already been destroyed.
    private boolean canDestroy() {
        return bindCount == 0 && state > 0 && state != 4;
    }

    public void destroy() {
        if (pluginService != null && canDestroy()) {
            try {
                pluginService.onDestroy();
                // Set only if onDestroy returns normally; if it throws, the state is unchanged but
                // the record is still removed below.
                state = 4;
            } catch (Exception e) {
                e.printStackTrace();
            }
            ServiceRegistry.removeRecord(joinName(packageName, className));
            if (ServiceRegistry.getRecords().size() == 0) {
                if (hostService != null) {
                    hostService.stopSelf();
                }
            }
        }
    }

    /**
     * Builds the registry key, e.g. "com.a" and "Svc" give "com.a.Svc".
     */
    public static String joinName(String packageName, String className) {
        return packageName + '.' + className;
    }
}
