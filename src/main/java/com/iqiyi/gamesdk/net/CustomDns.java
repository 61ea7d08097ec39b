/*
 * An OkHttp Dns that, when built with a non-empty host, answers every lookup with that host's
 * addresses, whatever name was asked for, and otherwise uses system DNS.
 */
package com.iqiyi.gamesdk.net;

import okhttp3.Dns;

import android.text.TextUtils;

import com.iqiyi.gamesdk.log.AppLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

public class CustomDns implements Dns {
    private String hostOverride;

    public CustomDns(String host) {
        this.hostOverride = host;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> addr;
        if (!TextUtils.isEmpty(hostOverride)) {
            // An override that cannot be resolved throws UnknownHostException, which fails the
            // request.
            InetAddress[] addresses = InetAddress.getAllByName(hostOverride);
            addr = Arrays.asList(addresses);
            AppLog.info(" DNS " + addr);
        } else {
            addr = Dns.SYSTEM.lookup(hostname);
        }
        return addr;
    }
}
