/*
 * Returns the XMPP manager typed as IXmppManager, taking the XmppManagerImpl instance from
 * SingletonFactory so callers depend only on the interface.
 */
package com.zalbera.aischool.service.xmpp;

import com.zalbera.aischool.service.xmpp.interfaces.IXmppManager;
import com.zalbera.aischool.service.xmpp.manager.XmppManagerImpl;
import com.zalbera.service.base.SingletonFactory;

public class XmppFactory {
    public static IXmppManager getIXmppManager() {
        return SingletonFactory.getInstance(XmppManagerImpl.class);
    }
}
