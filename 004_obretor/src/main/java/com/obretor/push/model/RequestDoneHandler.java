/*
 * Action for REQUEST_DONE rows after login and after each request or response exchange. It passes
 * the argument on to onRequestDone.
 */
package com.obretor.push.model;

final class RequestDoneHandler implements StateAction {

	private ConnectionStateMachine 	stateMachine;
	
	RequestDoneHandler(ConnectionStateMachine stateMachine) {
		this.stateMachine = stateMachine;
	}

	@Override
	public final void handle(Object arg) {
		stateMachine.listener.onRequestDone(arg);
	}
}
