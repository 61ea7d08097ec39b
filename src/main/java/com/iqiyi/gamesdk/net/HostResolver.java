/*
 * A thread that resolves one host name. The caller starts it, waits as long as it chooses, then
 * reads getAddress, whose synchronized access makes the result written by run visible.
 */
package com.iqiyi.gamesdk.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class HostResolver extends Thread {

    private String host;

    private InetAddress address;

    public HostResolver(String host) {
        this.host = host;
    }

    @Override
    public void run() {
        try {
            this.setAddress(InetAddress.getByName(host));
        } catch (UnknownHostException error) {
            error.printStackTrace();
        }
    }

    private synchronized void setAddress(InetAddress address) {
        this.address = address;
    }

    public synchronized String getAddress() {
        // Returns an empty string until resolution succeeds, and also after a failed lookup.
        return (null != this.address) ? this.address.getHostAddress() : "";
    }
}
