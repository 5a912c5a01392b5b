/*
 * Subclass of A whose only constructor takes a string argument.
 */
package com.zalbera.test;

public class B extends A{


    public B(String a) {
    }
}
