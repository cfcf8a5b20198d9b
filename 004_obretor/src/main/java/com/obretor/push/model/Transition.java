/*
 * One row of the state table. The machine argument is accepted but not kept, and dispatch reads
 * the fields directly.
 */
package com.obretor.push.model;

final class Transition {
	ConnectionState 	from;
	StateEvent 			event;
	ConnectionState 	to;
	StateAction			action;
	
	public Transition(ConnectionStateMachine stateMachine, ConnectionState from, StateEvent event, ConnectionState to, StateAction action) {
		this.from = from;
		this.event = event;
		this.to = to;
		this.action = action;
	}
}
