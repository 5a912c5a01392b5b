/*
 * Fills an A with a = "123", serializes it with FastJsonUtil.toJson and prints the resulting JSON
 * text.
 */
package com.zalbera.test;

import com.zalbera.service.utils.json.FastJsonUtil;

public class TestFastJson {

    private static final String TAG = TestFastJson.class.getSimpleName();

    public static void main(String[] args) {
        A a = new A();
        a.a = "123";
        String content = FastJsonUtil.toJson(a);
        System.out.println(content);
    }
}
