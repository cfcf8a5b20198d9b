/*
 * Events passed to dispatch.
 */
package com.obretor.push.model;

public enum StateEvent {
	SEND,
	RECEIVE,
	REQUEST_DONE;
	
	/**
	 * Ids come from the shared seed in declaration order, so SEND is 10000, RECEIVE 10001 and
	 * REQUEST_DONE 10002. fromId returns null for any other value.
	 */
	private final int id = ConnectionStateMachine.idSeed++;
	
	public static StateEvent fromId(int id) {
		for (StateEvent e : StateEvent.values())
			if (id == e.id)
				return e;
		
		return null;
	}
	
	public final int getId() {
		return id;
	}
}
