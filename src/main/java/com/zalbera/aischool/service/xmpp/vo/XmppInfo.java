/*
 * Carries XMPP login data in a BaseResponse: an address, port and URL for the local network side,
 * WAN copies of the three, and a user name and password. The three local address fields and the
 * two credential fields are marked FieldValueNotNull. The three WAN fields carry no mark and may
 * stay null. All values, ports included, are plain strings with no parsing or checks in this
 * class.
 */
package com.zalbera.aischool.service.xmpp.vo;

import com.zalbera.aischool.service.entity.BaseResponse;
import com.zalbera.service.utils.plug.FieldValueNotNull;

public class XmppInfo extends BaseResponse<XmppInfo>{
	private static final long serialVersionUID = 1L;
	
	@FieldValueNotNull
	private String xmppIp;
    private String xmppIpWan;
    @FieldValueNotNull
	private String xmppPort;
    private String xmppPortWan;
    @FieldValueNotNull
	private String xmppUser;
    @FieldValueNotNull
	private String xmppPassword;
    @FieldValueNotNull
	public String xmppUrl;
    private String xmppUrlWan;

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

    public String getXmppUser() {
        return xmppUser;
    }

    public void setXmppUser(String xmppUser) {
        this.xmppUser = xmppUser;
    }

    public String getXmppPassword() {
        return xmppPassword;
    }

    public void setXmppPassword(String xmppPassword) {
        this.xmppPassword = xmppPassword;
    }

    public String getXmppUrl() {
        return xmppUrl;
    }

    public void setXmppUrl(String xmppUrl) {
        this.xmppUrl = xmppUrl;
    }

	/**
	 * 外网 IP
	 * @return
	 */
	public String getXmppIpWan() {
		return xmppIpWan;
	}

	public void setXmppIpWan(String xmppIpWan) {
		this.xmppIpWan = xmppIpWan;
	}

	/**
	 * 外网端口
	 * @return
	 */
	public String getXmppPortWan() {
		return xmppPortWan;
	}

	public void setXmppPortWan(String xmppPortWan) {
		this.xmppPortWan = xmppPortWan;
	}

	/**
	 * 外网域名
	 * @return
	 */
	public String getXmppUrlWan() {
		return xmppUrlWan;
	}

	public void setXmppUrlWan(String xmppUrlWan) {
		this.xmppUrlWan = xmppUrlWan;
	}

	/**
	 * Lists all eight fields in declaration order as name=value pairs, and a field that was never
	 * set prints as null.
	 */
	@Override
	public String toString() {
		return "XmppInfo [xmppIp=" + xmppIp + ", xmppIpWan=" + xmppIpWan
				+ ", xmppPort=" + xmppPort + ", xmppPortWan=" + xmppPortWan
				+ ", xmppUser=" + xmppUser + ", xmppPassword=" + xmppPassword
				+ ", xmppUrl=" + xmppUrl + ", xmppUrlWan=" + xmppUrlWan + "]";
	}

}
