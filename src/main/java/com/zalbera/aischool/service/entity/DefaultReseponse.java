/*
 * Envelope-only reply type; the receipt and device-report requests in XmppManagerImpl parse their
 * replies into it.
 */
package com.zalbera.aischool.service.entity;

public class DefaultReseponse extends BaseResponse<DefaultReseponse> {
    private static final long serialVersionUID = 1L;
}
