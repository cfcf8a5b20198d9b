/*
 * Mutable holder whose fields are public; any field left unset is sent as null.
 */
package com.obretor.util;

/**
 * A message for the target app, sent as com.obretor.action.MESSAGE.
 */
public class BroadcastMessage {
    public String target;
    public String message;
    public String addition;
}
