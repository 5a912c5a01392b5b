package com.zalbera.service.encrypt;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 描述：进行hash处理工具类
 */
public class HashProcessUtil {

    /** sha_256 */
    private static final String SHA_256 = "SHA-256";
    /**
     * 得到hash处理后的信息
     * @param deviceid
     * deviceid
     * @param clientKey
     * 客户端Key
     * @return 返回SHA-256摘要的十六进制字符串
     */
    public static String getHashInfo(String deviceid,String clientKey){
        // Plain concatenation with no separator: a null deviceid appends the text "null", and
        // ("ab","c") hashes the same as ("a","bc").
        StringBuilder infoBuilder = new StringBuilder();
        infoBuilder.append(deviceid);
        infoBuilder.append(clientKey);
        String xDeviceHash = toHexString(SHA256Encrypt(infoBuilder.toString()));
        // Only reached when the digest bytes came back non-null, since a null array fails inside
        // toHexString first; the result is never null.
        if(xDeviceHash == null){
            xDeviceHash = "";
        }
        return xDeviceHash;
    }

    /**
     * 得到密码hash处理后的信息
     * @param pswd
     * 密码
     * @return 返回SHA-256摘要的十六进制字符串
     */
    public static String getPwdHashInfo(String pswd){
        // A null pswd throws NullPointerException in SHA256Encrypt; it is not mapped to "".
        String pwdHash = toHexString(SHA256Encrypt(pswd));
        if(pwdHash == null){
            pwdHash = "";
        }
        return pwdHash;
    }

    /**
     * 将字节数组转换为小写十六进制字符串
     */
    private static String toHexString(byte[] b) {
        // The capacity is only a hint; SHA-256 gives 32 bytes, so the result is 64 characters.
        StringBuilder encodeResult = new StringBuilder(32);
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF keeps negative bytes from sign-extending, e.g. byte -1 becomes
            // "ff" rather than "ffffffff".
            String temp = Integer.toHexString(b[i] & 0xFF);
            // Pads single-digit values so every byte takes two characters, e.g. 0x0a becomes "0a".
            if (temp.length() < 2) {
                encodeResult.append("0");
            }
            encodeResult.append(temp);
        }
        return encodeResult.toString();
    }

    /**
     * 采用SHA-256对str加密，并返回二进制数组的byte字节
     * 
     * @param str
     * @return
     */
    private static byte[] SHA256Encrypt(String str) {
        MessageDigest messageDigest = null;
        byte[] byteArray = null;
        try {
            messageDigest = MessageDigest.getInstance(SHA_256);
            // getBytes() uses the platform default charset, so non-ASCII input can hash
            // differently on devices with different defaults.
            messageDigest.update(str.getBytes());
            byteArray = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return byteArray;
    }

}
