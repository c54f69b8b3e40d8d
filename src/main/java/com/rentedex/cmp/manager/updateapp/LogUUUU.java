/*
 * Holds a static showT(String) method whose body does nothing.
 */
package com.rentedex.cmp.manager.updateapp;

public class LogUUUU {

    public static void showT(String text) {
    }

}
