/*
 * Callback with a single method that receives a String value.
 */
package com.pm5.townhero.listener;

public interface StringCallback {
    void onText(String text);
}
