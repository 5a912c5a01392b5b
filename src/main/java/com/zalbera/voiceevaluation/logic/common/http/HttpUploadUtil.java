/*
 * Empty class with no fields or methods.
 */
package com.zalbera.voiceevaluation.logic.common.http;

public class HttpUploadUtil
{
}
