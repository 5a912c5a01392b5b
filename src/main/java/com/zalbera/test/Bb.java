/*
 * Package-private abstract class with no members or behavior.
 */
package com.zalbera.test;

abstract class Bb {

}
