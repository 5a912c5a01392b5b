/*
 * Holds connection settings for an XMPP server as three strings: an IP, a port and a URL. It
 * extends BaseEntity typed on itself, and it only stores and returns what callers set.
 */
package com.zalbera.aischool.service.xmpp.vo;

import com.zalbera.service.entity.BaseEntity;

public class XmppConectionInfo extends BaseEntity<XmppConectionInfo>{
	private static final long serialVersionUID = 1L;
	
	private String xmppIp;
    
	/**
	 * The port is kept as text, so no number or range check happens here.
	 */
	private String xmppPort;
    
	private String xmppUrl;

	public String getXmppIp() {
        return xmppIp;
    }

    public void setXmppIp(String xmppIp) {
        this.xmppIp = xmppIp;
    }

    public String getXmppPort() {
        return xmppPort;
    }

    public void setXmppPort(String xmppPort) {
        this.xmppPort = xmppPort;
    }


    public String getXmppUrl() {
        return xmppUrl;
    }

    public void setXmppUrl(String xmppUrl) {
        this.xmppUrl = xmppUrl;
    }

	@Override
	public String toString() {
		return "XmppConectionInfo [xmppIp=" + xmppIp + ", xmppPort=" + xmppPort
				+ ", xmppUrl=" + xmppUrl + "]";
	}

}
