/*
 * Contract of the XMPP client: start with a context and listener, then send, query isOnline, force
 * a reconnect or stop. The constants give network type codes and per-endpoint retry limits.
 */
package com.zalbera.aischool.service.xmpp.interfaces;

import android.content.Context;

public interface IXmppManager {
    /** 局域网 */
    public final String LAN_NET_TYPE        = "0";

    /** 广域网 */
    public final String WAN_NET_TYPE        = "1";

    /** 网络类型匹配时，重试超过此次数后换到另一个连接 */
    public final int    MARCH_TRY_COUNT_MAX = 5;

    /** 网络类型不匹配时，重试超过此次数后换到另一个连接 */
    public final int    UNMARCH_TRY_COUNT_MAX = 1;

    void start(Context context, IXmppListener iXmppListener);

    void send(String userId, String messages);

    void stop();

    boolean isOnline();

    void forceLogin();
}
