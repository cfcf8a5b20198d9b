/*
 * Mutable holder; code defaults to 0 and the strings stay null until set.
 */
package com.obretor.util;

/**
 * The result of a command, sent to its target app as com.obretor.action.RESULT.
 */
public class ResultMessage {
    public String command;
    public String target;
    public String extra;
    public int code;
    public String error;
}
