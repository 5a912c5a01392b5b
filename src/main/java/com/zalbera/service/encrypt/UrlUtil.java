/*
 * Wraps the JDK URL form encoder and decoder so that a null input returns null instead of failing.
 */
package com.zalbera.service.encrypt;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL转码和解码的工具类
 */
public class UrlUtil {
    /**
     * 返回url编码后的字符串
     * 
     * @param encoderUrl
     *        进行URL编码的字符串
     * @return 如果为空，则返回null,否则按平台默认编码进行URL编码后的字符串
     */
    public static String getEncoderURL(String encoderUrl) {
        if (encoderUrl == null) {
            return null;
        }
        // The one-argument encode uses the platform default charset and turns a space into "+", so
        // "a b&c" becomes "a+b%26c".
        return URLEncoder.encode(encoderUrl);
    }

    /**
     * 返回url解码后的字符串
     * 
     * @param decoderUrl
     *        进行URL解码的字符串
     * @return 如果为空，则返回null,否则进行解码后的字符串
     */
    public static String getDecoderURL(String decoderUrl) {
        if (decoderUrl == null) {
            return null;
        }
        return URLDecoder.decode(decoderUrl);
    }

}
