/*
 * Action for SEND rows. It hands dispatch's argument to the listener's onSend.
 */
package com.obretor.push.model;

final class SendHandler implements StateAction {

	private ConnectionStateMachine 	stateMachine;
	
	SendHandler(ConnectionStateMachine stateMachine) {
		this.stateMachine = stateMachine;
	}

	@Override
	public final void handle(Object arg) {
		stateMachine.listener.onSend(arg);
	}
}
