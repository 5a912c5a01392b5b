/*
 * Empty public class with no members or behavior.
 */
package com.zalbera.voiceevaluation.logic;

public class Test {

}
