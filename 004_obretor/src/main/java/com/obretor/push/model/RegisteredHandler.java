/*
 * Action for the row that finishes registration. It ignores the argument and calls the listener's
 * onRegistered.
 */
package com.obretor.push.model;

final class RegisteredHandler implements StateAction {

	private ConnectionStateMachine 	stateMachine;
	
	RegisteredHandler(ConnectionStateMachine stateMachine) {
		this.stateMachine = stateMachine;
	}

	@Override
	public final void handle(Object arg) {
		stateMachine.listener.onRegistered();
	}
}
