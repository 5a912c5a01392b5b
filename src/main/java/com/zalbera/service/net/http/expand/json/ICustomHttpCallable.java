/*
 * Joins the header and request-parameter callback interfaces for CustomHttpCallable.
 */
package com.zalbera.service.net.http.expand.json;

public interface ICustomHttpCallable<M> extends ICustomHeaderHttpCallable<M>,
        ICustomRequestParamsCallable<M> {

}
