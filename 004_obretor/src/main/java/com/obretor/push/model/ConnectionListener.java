/*
 * Callbacks that the state machine's action handlers call as transitions fire. Each callback is
 * passed the argument given to dispatch.
 */
package com.obretor.push.model;

public interface ConnectionListener {
	void onRegistered();
	void onSend(Object request);
	void onReceive(Object request);
	void onRequestDone(Object request);
}
