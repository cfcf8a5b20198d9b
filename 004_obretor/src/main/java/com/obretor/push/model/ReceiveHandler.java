/*
 * Action for RECEIVE rows. It forwards dispatch's argument to the listener's onReceive, reading
 * the machine's listener at call time.
 */
package com.obretor.push.model;

final class ReceiveHandler implements StateAction {

	private ConnectionStateMachine 	stateMachine;
	
	ReceiveHandler(ConnectionStateMachine stateMachine) {
		this.stateMachine = stateMachine;
	}

	@Override
	public final void handle(Object arg) {
		stateMachine.listener.onReceive(arg);
	}
}
