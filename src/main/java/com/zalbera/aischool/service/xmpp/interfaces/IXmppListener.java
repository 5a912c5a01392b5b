/*
 * Host-side hooks that the XMPP manager calls. It pulls the device id, user id, network type,
 * platform address and extra HTTP headers from here, and reports three login outcomes and each new
 * message body back through it.
 */
package com.zalbera.aischool.service.xmpp.interfaces;

import java.util.Map;

public interface IXmppListener {

    // 该帐号已在其他设备登录
    void onGetMessageIdEquals_100();

    // 服务端返回的在线状态既不是1也不是2
    void onGetMessageIdEquals_101();

    // 连接因冲突(conflict)被服务器关闭
    void onGetMessageIdEquals_102();

    // 设备标识，作为mac上报给服务端
    String getDeviceId();

    // xmpp登录使用的用户名（同时用作密码和resource）
    String getXmppUserId();

    // 当前登录所连接的网络的类型（0：局域网，1：广域网）
    String getConnectNetType();

    // 当前登录的请求头,重载此方法可以增加特殊字段
    void addHttpHeader(Map<String, String> headers);

    // 当xmpp收到服务器的消息体时的处理
    void onReceivePacket(String packetBody);

    // 平台地址，用于获取xmpp信息
    String getPlatformIP();
}
