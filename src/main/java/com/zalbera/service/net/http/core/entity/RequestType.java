/*
 * Lists the two HTTP methods a request can use, POST or GET.
 */
package com.zalbera.service.net.http.core.entity;

/**
 * HTTP请求方式
 */
public enum RequestType {
	Post, Get
}
