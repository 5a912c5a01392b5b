/*
 * Holds the application Context in the same way as the service-side ApplicationServiceInfo: set
 * explicitly or fetched lazily from the application instance. It also reports the device's IP
 * address as a string. With Wi-Fi off it takes the first non-loopback address from the network
 * interfaces; with Wi-Fi on it formats the packed address reported by WifiManager.
 */
package com.zalbera.voiceevaluation.ui.app;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class ApplicationServiceInfo {

	private Context applicationContext;

	public Context getApplicationContext() {
		if (applicationContext == null && VoiceEvaluationAppplication.getInstance() != null) {
			applicationContext = VoiceEvaluationAppplication.getInstance().getApplicationContext();
		}
		return applicationContext;
	}

	public void setApplicationContext(Context applicationContext) {
		this.applicationContext = applicationContext;
	}
	
	 /**
     * 获取Ip地址
     *
     * @return
     */
	public String getClientIP() {
       // A null context here throws NullPointerException.
       WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
       String ipAddress = "";
       // The interface scan may return an IPv6 address. It yields "" when no non-loopback address
       // exists or when SocketException is caught.
       if(!wifiManager.isWifiEnabled()){
            try {
            	Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            	for (; en.hasMoreElements();) {
            		NetworkInterface intf = en.nextElement();
            		for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
            			InetAddress inetAddress = enumIpAddr.nextElement();
            			if (!inetAddress.isLoopbackAddress()) {
            				return inetAddress.getHostAddress();
            			}
            		}
            	}
          } catch (SocketException ex) {
          }

      }else {
          WifiInfo wifiInfo = wifiManager.getConnectionInfo();
          ipAddress = intToIp(wifiInfo.getIpAddress());
      }
      return ipAddress;
  }
	
	 private String intToIp(int i)
		{

			return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
		}
}
