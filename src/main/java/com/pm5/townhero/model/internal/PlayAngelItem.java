/*
 * Pairs a member number with a memo string, nothing more.
 */
package com.pm5.townhero.model.internal;

public class PlayAngelItem {
    public String memNo;
    public String memo;
}
