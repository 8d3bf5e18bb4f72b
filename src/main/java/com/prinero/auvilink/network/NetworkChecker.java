package com.prinero.auvilink.network;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Reads the phone's own Wi-Fi address between Start and End.
 */
public class NetworkChecker {
    private WifiManager m_wifiManager;

    public void Start(Context context) {
        m_wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void End() {
        m_wifiManager = null;
    }

    /**
     * The address as dotted text; WifiInfo holds it with the first part in the lowest byte. Empty
     * when not started.
     */
    public String GetLocalIP() {
        if (m_wifiManager == null) {
            return "";
        }
        int ip = m_wifiManager.getConnectionInfo().getIpAddress();
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }
}
