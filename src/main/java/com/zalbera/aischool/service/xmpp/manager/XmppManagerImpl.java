/*
 * Keeps a device logged in to an XMPP server chosen from LAN and WAN endpoints fetched over HTTP,
 * and hands received chat bodies to an IXmppListener. start runs a worker that waits for the
 * listener's device and user ids, fetches the endpoint list, then starts XmppConnectThread, whose
 * Looper runs XmppHandler. Each round asks the chosen endpoint's HTTP "online" service about this
 * user; if the answer allows it, the handler connects and logs in, then checks every five seconds.
 * When the link drops or stays silent for two minutes it goes back to the HTTP query, which also
 * decides when to switch between LAN and WAN.
 */
package com.zalbera.aischool.service.xmpp.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalbera.aischool.service.entity.DefaultReseponse;
import com.zalbera.aischool.service.xmpp.interfaces.IXmppListener;
import com.zalbera.aischool.service.xmpp.interfaces.IXmppManager;
import com.zalbera.aischool.service.xmpp.vo.XmppConectionInfo;
import com.zalbera.aischool.service.xmpp.vo.XmppInfo;
import com.zalbera.aischool.service.xmpp.vo.XmppOnlineReq;
import com.zalbera.aischool.service.xmpp.vo.XmppOnlineResult;
import com.zalbera.aischool.service.xmpp.vo.XmppReceiptInfo;
import com.zalbera.aischool.service.xmpp.vo.XmppSaveMacReq;
import com.zalbera.service.log.Logger;
import com.zalbera.service.net.http.HttpUtil;
import com.zalbera.service.net.http.expand.json.ICustomHeaderHttpCallable;
import com.zalbera.service.net.http.expand.json.IJsonCallable;
import com.zalbera.service.utils.date.DateUtil;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class XmppManagerImpl implements IXmppManager {
    private static final String       TAG               = XmppManagerImpl.class.getSimpleName();

    /**
     * Last endpoint reply from the platform; besides feeding processXmppInfo it is printed in the
     * address-check error logs.
     */
    private XmppInfo                  xmppInfo;
    private XmppConectionInfo         lanXmppConectionInfo;                                     // 局域网xmpp连接的信息
    /**
     * Set only when the platform reply carries both a WAN address and port; while null, endpoint
     * selection and switching fall back to the LAN object.
     */
    private XmppConectionInfo         wanXmppConectionInfo;
    /**
     * Last receipt built by the packet listener; each accepted message replaces it.
     */
    private XmppReceiptInfo           xmppReceiptInfo;
    /**
     * Ids of recently delivered messages, capped at 100, used to drop repeats; loadInitInfo
     * creates a new empty list each time it reloads the ids.
     */
    private List<String>              packetIdList;

    private XMPPConnection            xmppConnection;
    /**
     * Written by checkPadOnlineStatus and cleared by stop; read by the handler's polling and by
     * sendMacInfo's retry.
     */
    private boolean                   isOnline          = false;

    private Context                   context;
    private IXmppListener             iXmppListener;

    private final long                lastSendTime      = System.currentTimeMillis();
    /**
     * Refreshed on every incoming packet and after each successful login; checkPadOnlineStatus
     * treats two minutes without a change as offline.
     */
    private long       lastReceiveTime   = System.currentTimeMillis();

    private String                    deviceId;
    private String                    xmppUser;
    /**
     * Always set to the same string as xmppUser in loadInitInfo.
     */
    private String                    xmppPassword;

    /**
     * Bound to xmppConnectThread's Looper; null before that thread runs and after stop, and
     * forceLogin does nothing while it is null.
     */
    private XmppHandler               xmppHandler;
    /**
     * Created, but not started, by loadInitInfo; loadXmppInfo starts it once endpoints are known.
     */
    private Thread                    xmppConnectThread;

    /**
     * Presence queries made since the last endpoint switch or successful login. checkOnline
     * increments it, and getCurrentXmppConectionInfo compares it with MARCH_TRY_COUNT_MAX or
     * UNMARCH_TRY_COUNT_MAX.
     */
    private int               retryCount               = 0;

    /**
     * Endpoint in use, compared by reference with the LAN and WAN objects to learn its type. It
     * must therefore be one of those two objects or null.
     */
    private XmppConectionInfo currentXmppConectionInfo;

    /**
     * Runs setup on a new thread because loadInitInfo sleeps in a loop and loadXmppInfo retries
     * with sleeps; the caller returns at once.
     */
    @Override
    public void start(Context context, IXmppListener iXmppListener) {
        this.context = context;
        this.iXmppListener = iXmppListener;
        // Read again from this listener, so that loadInitInfo makes a new connection thread.
        this.xmppUser = null;

        try {
            new Thread(xmppWork).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed order: the ids must be loaded and the connect thread object created before the
     * endpoint fetch, because that fetch's success callback starts the thread.
     */
    private final Runnable xmppWork = new Runnable() {
                          @Override
                          public void run() {
                              loadInitInfo();// 初始化一些数据
                              loadXmppInfo();// 从http读取Xmpp的信息
                          }
                      };

    @Override
    public void send(String userId, String messages) {
        // 只在已登录的连接上发送，userId不带域名时加上当前连接的服务名
        XMPPConnection connection = xmppConnection;
        // The local copy keeps this check and the send below on the same object even if another
        // thread clears the field in between.
        if (connection == null || !connection.isAuthenticated()) {
            Logger.w(TAG, "xmpp send failed, not online. userId=" + userId);
            return;
        }
        // Example: "user42" becomes "user42@" plus the connection's service name, while
        // "user42@host" is used unchanged.
        Message message = new Message(userId.contains("@") ? userId : userId + "@" + connection.getServiceName(),
                Message.Type.chat);
        message.setBody(messages);
        connection.sendPacket(message);
    }

    /**
     * Called by loadInitInfo to discard an earlier connect thread, and by the conflict handler.
     * Clearing both references lets the next start build fresh ones.
     */
    @Override
    public void stop() {
        if (xmppConnectThread != null) {
            if (xmppHandler != null) {
                // Quitting the Looper makes Looper.loop in XmppConnectThread return, so that
                // thread's run ends.
                xmppHandler.getLooper().quit();
                xmppHandler = null;
            }

            xmppConnectThread = null;
        }

        if (xmppConnection != null) {
            xmppConnection.disconnect();
            xmppConnection.removeConnectionListener(connectionListener);
            xmppConnection = null;
        }
        isOnline = false;
    }

    @Override
    public boolean isOnline() {
        return isOnline;
    }

    /**
     * Posts the same message as a server-approved connect, so it also restarts the five-second
     * status checks. Before the connect thread has built its handler, and after stop, it does
     * nothing.
     */
    @Override
    public void forceLogin() {
        if (xmppHandler != null) {
            xmppHandler.sendEmptyMessage(XmppHandler.CONNECT_NORMAL);
        }
    }

    // 初始化信息
    private void loadInitInfo() {
        // Checks every two seconds until the listener has supplied device and user ids. The first
        // pass always reloads because start cleared xmppUser, so setup takes at least four
        // seconds. Each reload resets the duplicate list, stops any earlier connect thread and
        // creates a new daemon thread that loadXmppInfo starts later.
        boolean isSuccess = false;

        while (!isSuccess) {
            sleep(2 * 1000);
            if (deviceId == null || xmppUser == null || xmppPassword == null) {
                if (iXmppListener != null) {
                    deviceId = iXmppListener.getDeviceId();
                    xmppUser = iXmppListener.getXmppUserId();
                    xmppPassword = xmppUser;
                }

                packetIdList = new ArrayList<String>();
                // Ends the older thread's Looper and connection before its reference is
                // overwritten.
                if (xmppConnectThread != null) {
                    stop();
                }

                xmppConnectThread = new XmppConnectThread();
                // As a daemon thread it does not keep the process alive on its own.
                xmppConnectThread.setDaemon(true);
            } else {
                isSuccess = true;
            }
        }
    }

    // 从http读取Xmpp的信息
    private void loadXmppInfo() {
        // Requests the endpoint list from the listener's platform address, adding the listener's
        // extra headers. On failure it waits five seconds and calls itself again, so it keeps
        // trying until a reply arrives.
        if (iXmppListener == null)
            return;
        String url = iXmppListener.getPlatformIP() + "/ClientApi/getXmppInfo";
        HttpUtil.sendRequest(null, url, XmppInfo.class, new ICustomHeaderHttpCallable<XmppInfo>() {

            @Override
            public void onSuccess(XmppInfo xmppInfo) {
                XmppManagerImpl.this.xmppInfo = xmppInfo;
                processXmppInfo(xmppInfo);
                // Starts the thread object created by loadInitInfo for this start call.
                xmppConnectThread.start();
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                sleep(5 * 1000);
                loadXmppInfo();
                Logger.w(TAG, " getXmppInfo " + errorCode + "_" + errorMsg);
            }

            @Override
            public void addHttpHeader(Map<String, String> headers) {
                if (iXmppListener != null) {
                    iXmppListener.addHttpHeader(headers);
                }
            }
        });
    }

    // 检查xmpp连接URL的正确性
    private boolean checkXmppConectionInfo(XmppConectionInfo xmppConectionInfo) {
        String ipRegx = "^((\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])\\.){3}(\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])$";
        boolean isYes = true;
        Pattern p = Pattern.compile(ipRegx);
        Matcher m = p.matcher(xmppConectionInfo.getXmppIp());
        if (!m.find()) {
            try {
                // 域名解析，如果出错即域名无效
                InetAddress.getByName(xmppConectionInfo.getXmppIp()).getHostAddress();
            } catch (UnknownHostException e) {
                isYes = false;
                Logger.w(TAG, e.getLocalizedMessage(), e);
                Logger.e(TAG, " checkXmppInfo " + xmppInfo.toString() + " " + e.getMessage());
            }
        }

        try {
            Integer.parseInt(xmppConectionInfo.getXmppPort());
        } catch (Exception e) {
            Logger.w(TAG, e.getLocalizedMessage(), e);
            isYes = false;
        }
        return isYes;
    }

    /**
     * Turns a host name into its resolved address for the socket configuration. Dotted-quad
     * strings come back unchanged, and so do null and names that fail to resolve, the last two
     * with a warning.
     */
    private String processIp(String ip) {
        if (ip == null) {
            Logger.w(TAG, "ip is null");
            return ip;
        }
        String ipRegx = "^((\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])\\.){3}(\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])$";
        Pattern p = Pattern.compile(ipRegx);
        Matcher m = p.matcher(ip);
        if (!m.find()) {
            try {
                // 域名解析，如果出错即域名无效
                InetAddress inetAddress = InetAddress.getByName(ip);
                return inetAddress.getHostAddress();
            } catch (UnknownHostException e) {
                Logger.w(TAG, e.getLocalizedMessage(), e);
                Logger.e(TAG, " checkXmppInfo " + xmppInfo.toString() + " " + e.getMessage());
            }
        }
        return ip;
    }

    /**
     * Posts the receipt to the current endpoint's HTTP base plus "receipt" and ignores the reply
     * either way, so a failed receipt is not resent.
     */
    private void sendXmppReceipt(XmppReceiptInfo xmppReceiptInfo) {
        String url = currentXmppConectionInfo.getXmppUrl() + "receipt";
        HttpUtil.sendRequest(xmppReceiptInfo, url, DefaultReseponse.class, new IJsonCallable<DefaultReseponse>() {

            @Override
            public void onSuccess(DefaultReseponse obj) {
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
            }
        });
    }

    /**
     * Picks this round's endpoint, counts the attempt, and asks that endpoint's "online" service
     * for this user's status and registered device. Status 2, or status 1 with a matching device,
     * posts a connect to the handler thread. Status 1 with another device reports 100, any other
     * number reports 101, and neither posts anything further. A missing status, missing maps or an
     * HTTP failure waits five seconds and repeats the whole step, which may switch endpoints.
     */
    private void checkOnline() {
        currentXmppConectionInfo = getCurrentXmppConectionInfo();
        // Null when no endpoint was built from the platform reply; the step waits and tries again.
        if (currentXmppConectionInfo == null) {
            sleep(5000);
            checkOnline();
        } else {
            // Counted before the request, so the first query on a freshly chosen endpoint runs
            // with retryCount already at 1.
            retryCount++;
            Logger.i(TAG, "robin xmpp " + currentXmppConectionInfo, true);
            XmppOnlineReq onlineReq = new XmppOnlineReq();
            onlineReq.userIdList.add(xmppUser);
            String url = currentXmppConectionInfo.getXmppUrl() + "online";
            HttpUtil.sendRequest(onlineReq, url, XmppOnlineResult.class, new IJsonCallable<XmppOnlineResult>() {

                @Override
                public void onSuccess(XmppOnlineResult xmppOnlineResult) {
                    if (xmppOnlineResult != null && xmppOnlineResult.getUserMap() != null
                            && xmppOnlineResult.getMacMap() != null) {
                        Integer status = xmppOnlineResult.getUserMap().get(xmppUser);
                        String serverDeviceId = xmppOnlineResult.getMacMap().get(xmppUser);
                        if (status != null) {
                            if (status == 2) {
                                xmppHandler.sendEmptyMessage(XmppHandler.CONNECT_NORMAL);
                            } else if (status == 1) {
                                // A server without this user's device is not taken as this device
                                if (serverDeviceId != null && deviceId.endsWith(serverDeviceId)) {
                                    // Reached when the server's device value is a suffix of
                                    // deviceId, e.g. deviceId "pad-01" with server value "01".
                                    xmppHandler.sendEmptyMessage(XmppHandler.CONNECT_NORMAL);
                                } else {
                                    // The login belongs to another device, so no connect is posted
                                    // and the rounds stop here.
                                    iXmppListener.onGetMessageIdEquals_100();
                                }
                            } else {
                                iXmppListener.onGetMessageIdEquals_101();
                            }
                            // Every reported status ends the round here; only a missing status
                            // falls through to the retry below.
                            return;
                        }
                    }

                    // The wait happens on whichever thread runs this callback, before the next
                    // query.
                    sleep(5000);
                    checkOnline();
                    Logger.e(TAG, " checkOnline xmppOnlineResult=" + xmppOnlineResult);
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    Logger.e(TAG, " checkOnline " + errorCode + "_" + errorMsg);
                    sleep(5000);
                    checkOnline();
                }
            });
        }
    }

    /**
     * Reports this user's device id to the current endpoint's "savemac" service after each login.
     * A failed report is resent at once while isOnline is true, and dropped otherwise.
     */
    private void sendMacInfo() {
        XmppSaveMacReq macReq = new XmppSaveMacReq();
        macReq.userId = xmppUser;
        macReq.mac = deviceId;
        String url = currentXmppConectionInfo.getXmppUrl() + "savemac";
        HttpUtil.sendRequest(macReq, url, DefaultReseponse.class, new IJsonCallable<DefaultReseponse>() {

            @Override
            public void onSuccess(DefaultReseponse obj) {
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                if (isOnline()) {
                    sendMacInfo();
                }
            }
        });
    }

    /**
     * An interrupt only ends the current wait; the loops that call this keep going, and the
     * thread's interrupt status is left cleared.
     */
    private void sleep(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * xmpp消息监听
     */
    private final PacketListener        receiveMessageListener = new PacketListener() {

                                                                   // Any packet, even one without an id or body, counts
                                                                   // as traffic for the two-minute silence check.
                                                                   // Packets with an id and body get a receipt first.
                                                                   // Only ids not among the last 100, with bodies other
                                                                   // than "self", are then passed to the listener, so
                                                                   // repeats and "self" packets are acknowledged but
                                                                   // not delivered.
                                                                   @Override
                                                                   public void processPacket(
                                                                       Packet packet) {
                                                                       lastReceiveTime = System.currentTimeMillis();
                                                                       // The cast holds because normalConnect registers
                                                                       // this listener with a Message type filter.
                                                                       String messageId = ((Message) packet).getPacketID();
                                                                       String packetBody = ((Message) packet).getBody();
                                                                       Logger.i(
                                                                           TAG,
                                                                           "robin xmppInfo receive message time:"
                                                                                   + DateUtil.getSystemDateTimeString()
                                                                                   + ", packetBody:"
                                                                                   + packetBody,
                                                                           true);

                                                                       // 收到服务端消息后，以消息确认方式发往服务端
                                                                       if (messageId == null
                                                                               || "".equals(messageId)
                                                                               || packetBody == null) {
                                                                           return;
                                                                       }
                                                                       xmppReceiptInfo = new XmppReceiptInfo();
                                                                       xmppReceiptInfo.setMessageId(messageId);
                                                                       xmppReceiptInfo.setMessageReceiptDate(DateUtil
                                                                           .getSystemDateTimeString());
                                                                       sendXmppReceipt(xmppReceiptInfo);

                                                                       if (packetIdList != null
                                                                               && !packetIdList
                                                                                   .contains(messageId)
                                                                               && !packetBody
                                                                                   .equals("self")) {
                                                                           packetIdList.add(messageId);

                                                                           // Drops the oldest ids first; adding the 101st id
                                                                           // removes the first, leaving the latest 100.
                                                                           while (packetIdList.size() > 100) {
                                                                               packetIdList.remove(0);
                                                                           }
                                                                           if (iXmppListener != null) {
                                                                               iXmppListener
                                                                                   .onReceivePacket(packetBody);
                                                                           } else {
                                                                               Logger.e(
                                                                                   TAG,
                                                                                   "xmpp processMessageHandler is null , process packet Failed!");
                                                                           }

                                                                           Logger.i(
                                                                               TAG,
                                                                               "xmpp receiveMessageListener processPacket: packetId ="
                                                                                       + messageId
                                                                                       + ",/n packetBody="
                                                                                       + packetBody,
                                                                               true);
                                                                       }

                                                                   }
                                                               };

    /**
     * Only a closure with stream error code "conflict" changes state. It reports 102 to the
     * listener and stops the manager. Other closures and Smack's reconnection callbacks only log,
     * so recovery is left to the five-second status check.
     */
    private final ConnectionListener    connectionListener     = new ConnectionListener() {

                                                                   @Override
                                                                   public void connectionClosed() {
                                                                       Logger.e(
                                                                           TAG,
                                                                           "xmpp connectionListener connectionClosed! ");
                                                                   }

                                                                   @Override
                                                                   public void connectionClosedOnError(
                                                                       Exception exception) {
                                                                       Logger.e(
                                                                           TAG,
                                                                           "xmpp connectionClosedOnError! ");
                                                                       if (exception instanceof XMPPException) {
                                                                           XMPPException xmppException = (XMPPException) exception;
                                                                           if (xmppException
                                                                               .getStreamError() != null) {
                                                                               Logger
                                                                                   .e(
                                                                                       TAG,
                                                                                       "xmpp connectionClosedOnError-->xmppException.getStreamError()!=null!,errCode="
                                                                                               + xmppException
                                                                                                   .getStreamError()
                                                                                                   .getCode());
                                                                               if (("conflict")
                                                                                   .equals(xmppException
                                                                                       .getStreamError()
                                                                                       .getCode())) {
                                                                                   // xmpp被强制下线
                                                                                   if (iXmppListener != null) {
                                                                                       iXmppListener
                                                                                           .onGetMessageIdEquals_102();
                                                                                   }
                                                                                   // stop quits the handler's Looper and clears the
                                                                                   // handler, so no further check or connect runs, and
                                                                                   // forceLogin does nothing, until start is called
                                                                                   // again.
                                                                                   stop();
                                                                               }
                                                                           }
                                                                       }
                                                                       Logger.e(
                                                                           TAG,
                                                                           "xmpp connectionListener connectionClosedOnError! ");
                                                                   }

                                                                   @Override
                                                                   public void reconnectingIn(int seconds) {
                                                                       Logger.e(
                                                                           TAG,
                                                                           "xmpp connectionListener reconnectingIn! ");
                                                                   }

                                                                   @Override
                                                                   public void reconnectionFailed(
                                                                       Exception exception) {
                                                                       Logger.e(
                                                                           TAG,
                                                                           "xmpp connectionListener reconnectionFailed! ");
                                                                   }

                                                                   @Override
                                                                   public void reconnectionSuccessful() {
                                                                       Logger.e(
                                                                           TAG,
                                                                           "xmpp connectionListener reconnectionSuccessful! ");
                                                                   }
                                                               };

    /**
     * Runs connect and status checks on XmppConnectThread's Looper. It holds the manager weakly,
     * so a queued message does not keep the manager alive, and messages are ignored once the
     * manager is collected.
     */
    private static class XmppHandler extends Handler {
        private final WeakReference<XmppManagerImpl> weakReference;
        public static final int                      CONNECT_NORMAL = 0;
        public static final int                      CHECK_ONLINE   = 1;

        public XmppHandler(XmppManagerImpl aschoolXmppManagerImpl) {
            weakReference = new WeakReference<XmppManagerImpl>(aschoolXmppManagerImpl);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            XmppManagerImpl manager = weakReference.get();
            if (manager == null) {
                return;
            }
            switch (msg.what) {
                // After each connect attempt, successful or not, the first status check runs five
                // seconds later.
                case CONNECT_NORMAL: {
                    manager.normalConnect();
                    this.sendEmptyMessageDelayed(CHECK_ONLINE, 5 * 1000);
                    break;
                }

                // Refreshes isOnline, then either reschedules itself in five seconds or, when
                // offline, starts a new presence query that may post CONNECT_NORMAL again.
                case CHECK_ONLINE:
                    manager.checkPadOnlineStatus();

                    if (!manager.isOnline) {
                        manager.checkOnline();
                    } else {
                        this.sendEmptyMessageDelayed(CHECK_ONLINE, 5 * 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Replaces any existing connection, validates and resolves the current endpoint, and connects
     * with the user id as service name. It then logs in with the user id as name, password and
     * resource. A failing stage logs and returns, leaving isOnline to be corrected by the next
     * check. Only full success registers the listeners, resets the silence timer and retryCount,
     * and reports the device id.
     */
    private void normalConnect() {
        try {
            // 先关闭未关闭的xmppConnection连接
            if (xmppConnection != null) {
                xmppConnection.disconnect();
                xmppConnection.removeConnectionListener(connectionListener);
                xmppConnection = null;
            }

            // When the check fails no connection is built and xmppConnection stays null, so the
            // login step below throws and returns through its catch.
            if (checkXmppConectionInfo(currentXmppConectionInfo)) {// 检查xmpp的连接地址是否正确
                ConnectionConfiguration connectionConfiguration = new ConnectionConfiguration(
                    processIp(currentXmppConectionInfo.getXmppIp()),
                    Integer.parseInt(currentXmppConectionInfo.getXmppPort()), xmppUser);
                // With SASL disabled, Smack logs in without SASL; the truststore settings that
                // follow serve the TLS handshake.
                connectionConfiguration.setSASLAuthenticationEnabled(false);
                connectionConfiguration.setTruststorePath("/system/etc/security/cacerts.bks");
                connectionConfiguration.setTruststorePassword("changeit");
                connectionConfiguration.setTruststoreType("bks");
                // TLS is used whenever the server offers it
                connectionConfiguration.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
                xmppConnection = new XMPPConnection(connectionConfiguration);
                xmppConnection.connect();
            }
        } catch (Exception e) {
            Logger.w(TAG, "ConnectXmppThread xmppConnection connect Failed. " + e.getMessage());
            Logger.w(TAG, e.getLocalizedMessage(), e);
            return;
        }

        try {
            xmppConnection.login(xmppUser, xmppPassword, xmppUser);
        } catch (Exception e) {
            Logger.w(TAG, "ConnectXmppThread xmppConnection login Failed. " + e.getMessage());
            Logger.w(TAG, e.getLocalizedMessage(), e);
            return;
        }

        try {
            xmppConnection.addPacketListener(receiveMessageListener, new PacketTypeFilter(
                Message.class));
        } catch (Exception e) {
            Logger.w(TAG, "ConnectXmppThread addPacketListener Failed. " + e.getMessage());
            Logger.w(TAG, e.getLocalizedMessage(), e);
            return;
        }

        xmppConnection.addConnectionListener(connectionListener);

        // Restarted here so the first check after login does not compare against an old time and
        // mark a fresh connection as silent.
        lastReceiveTime = System.currentTimeMillis();
        sendMacInfo();
        Logger.i(TAG, "ConnectXmppThread xmppConnection Succeed!", false);

        // Resets the attempt count so the endpoint gets its full retry allowance again after the
        // next drop.
        retryCount = 0;
    }

    /**
     * Owns the Looper for XmppHandler. The handler is created after Looper.prepare on this thread,
     * and checkOnline runs before Looper.loop. Any message its callbacks post is queued and
     * handled once the loop starts.
     */
    private class XmppConnectThread extends Thread {

        @Override
        public void run() {
            this.setName(XmppConnectThread.class.getSimpleName());
            // A global Smack setting, so the 20-second reply wait applies to every connection made
            // afterwards.
            SmackConfiguration.setPacketReplyTimeout(20 * 1000);

            // 启动Looper监听消息队列
            Looper.prepare();

            xmppHandler = new XmppHandler(XmppManagerImpl.this);
            // 判断是否在线
            checkOnline();

            Looper.loop();
        }
    }

    /**
     * Online means connected, with a user set, and some packet seen within 120 seconds. For
     * example, a connected session whose last packet came 130 s ago counts as offline, which sends
     * the handler back to checkOnline and a reconnect.
     */
    private void checkPadOnlineStatus() {
        if (xmppConnection != null && xmppConnection.isConnected() && xmppConnection.getUser() != null) {
            isOnline = true;
        } else {
            isOnline = false;
        }

        if (System.currentTimeMillis() - lastReceiveTime > 120 * 1000) {
            isOnline = false;
            Logger.i(TAG, "ConnectXmppThread xmppConnection do not receive message in 2 minitus.", false);
        }
    }

    /**
     * Keeps the current endpoint while its attempt count allows it, and switches otherwise: a
     * matching endpoint is kept while retryCount is at most 5, a mismatched one while it is at
     * most 1.
     */
    private XmppConectionInfo getCurrentXmppConectionInfo() {
        boolean isMatchNetType = matchNetType();
        if (isMatchNetType) {// 当前连接与网络类型匹配
            // Trace on a LAN network from scratch: the first round picks LAN and counts 1, and LAN
            // is kept through count 6. On the seventh round retryCount is 6, so changeConnectInfo
            // resets it and returns WAN, or LAN again when no WAN exists.
            return retryCount <= MARCH_TRY_COUNT_MAX ? currentXmppConectionInfo : changeConnectInfo();
        } else {
            if (currentXmppConectionInfo == null) {// 如果之前没有连接过
                // First choice follows the reported network type; an unknown type, or "1" with no
                // WAN endpoint, starts on LAN.
                String type = iXmppListener.getConnectNetType();
                if (WAN_NET_TYPE.equals(type) && wanXmppConectionInfo != null) {
                    return wanXmppConectionInfo;
                } else {
                    return lanXmppConectionInfo;
                }
            } else {// 连接失败过，获取连接失败次数
                // Example: WAN chosen on a LAN network runs rounds with counts 1 and 2. The next
                // round sees 2, which exceeds 1, and switches back.
                return retryCount <= UNMARCH_TRY_COUNT_MAX ? currentXmppConectionInfo : changeConnectInfo();
            }
        }
    }

    // 过几次后换一个其他的
    private XmppConectionInfo changeConnectInfo() {
        // The count is reset even when the same endpoint comes back (LAN with no WAN), so that
        // endpoint starts a fresh set of attempts. Switching goes by object identity: WAN goes to
        // LAN, and LAN goes to WAN when it exists.
        retryCount = 0;
        if (currentXmppConectionInfo == wanXmppConectionInfo) {
            return lanXmppConectionInfo;
        } else if (currentXmppConectionInfo == lanXmppConectionInfo) {
            if (wanXmppConectionInfo != null) {
                return wanXmppConectionInfo;
            } else {
                // 本机所处的地址无对应的广域网xmpp信息，继续用局域网地址
                return lanXmppConectionInfo;
            }
        } else {// 安全值
            return lanXmppConectionInfo;// 默认尝试局域网连接
        }
    }

    // 格式化xmppInfo信息
    private void processXmppInfo(XmppInfo xmppInfo) {
        // A LAN object is built for every non-null reply, even one lacking LAN address or port, in
        // which case its fields stay unset. A WAN object is built only when both WAN address and
        // port are present.
        if (xmppInfo != null) {
            lanXmppConectionInfo = new XmppConectionInfo();
            if (xmppInfo.getXmppIp() != null && xmppInfo.getXmppPort() != null) {
                lanXmppConectionInfo.setXmppIp(xmppInfo.getXmppIp());
                lanXmppConectionInfo.setXmppPort(xmppInfo.getXmppPort());
                lanXmppConectionInfo.setXmppUrl(xmppInfo.getXmppUrl());
            }
            if (xmppInfo.getXmppIpWan() != null && xmppInfo.getXmppPortWan() != null) {
                wanXmppConectionInfo = new XmppConectionInfo();
                wanXmppConectionInfo.setXmppIp(xmppInfo.getXmppIpWan());
                wanXmppConectionInfo.setXmppPort(xmppInfo.getXmppPortWan());
                wanXmppConectionInfo.setXmppUrl(xmppInfo.getXmppUrlWan());
            }
        }
    }

    // 当前连接的网络是否匹配了网络类型
    private boolean matchNetType() {
        // True only when the endpoint in use is the LAN object and the listener reports "0", or
        // the WAN object and it reports "1". Having no endpoint yet counts as a mismatch.
        if (currentXmppConectionInfo == null) {
            return false;
        } else {
            if (currentXmppConectionInfo == lanXmppConectionInfo) {
                return LAN_NET_TYPE.equals(iXmppListener.getConnectNetType());
            } else if (currentXmppConectionInfo == wanXmppConectionInfo) {
                return WAN_NET_TYPE.equals(iXmppListener.getConnectNetType());
            } else {
                return false;
            }
        }
    }
}
