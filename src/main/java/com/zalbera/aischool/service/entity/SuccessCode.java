/*
 * Lists the result codes that count as success, and tests a code string against them.
 */
package com.zalbera.aischool.service.entity;

/**
 * 表示业务成功的结果码
 */
public enum SuccessCode {
    ok("200");

    private final String code;

    private SuccessCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Compares each constant's code with equals, so a null argument returns false.
     */
    public static boolean contain(String code) {
        for (SuccessCode successCode : values()) {
            if (successCode.code.equals(code)) {
                return true;
            }
        }
        return false;
    }
}
