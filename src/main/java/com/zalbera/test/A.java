/*
 * Plain class with one public string field, used as a JSON test object.
 */
package com.zalbera.test;

public class A {

    public String a;

    public A(String a) {

    }

    public A() {

    }
}
