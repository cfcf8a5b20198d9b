/*
 * Table-driven state machine for one push connection. The constructor records a list of (from,
 * event, to, action) transitions. dispatch finds the rows matching the current state and the
 * incoming event, switches state, and runs the row's action, which forwards to the listener.
 * Registration and login each run through send, receive and done. After that, the connection
 * leaves CONNECTED_IDLE for either an outgoing request or an incoming one, and returns to it when
 * the exchange is done.
 */
package com.obretor.push.model;

import com.obretor.notify.PushHelper;
import java.util.Vector;

/**
 * 连接状态机，负责连接入、连接出、建立连接请求
 */
public final class ConnectionStateMachine {
	
	/**
	 * Shared counter that StateEvent reads and increments while its constants are initialised.
	 */
	static int 					idSeed		= 10000;
	
	private ConnectionState 	state;
	/**
	 * Scanned in insertion order by dispatch. One state can appear with several events, e.g.
	 * CONNECTED_IDLE with both SEND and RECEIVE.
	 */
	private Vector<Transition> 	transitions = new Vector<Transition>();
	ConnectionListener 			listener;
	
	/**
	 * Builds the fixed transition table, with one fresh handler object per row bound to this
	 * machine. Those handlers read listener when they run, so it must be non-null before any event
	 * is dispatched. Finishing registration calls onRegistered, while every other completion row
	 * calls onRequestDone.
	 */
	public ConnectionStateMachine(ConnectionListener listener, ConnectionState initialState) {
		//构造状态转换规则
		this.listener = listener;
		this.state = initialState;
		
		//0. 未注册
		//发送注册包
		addTransition(ConnectionState.UNREGISTERED, StateEvent.SEND, ConnectionState.SEND_REGISTER_PENDING, newSendAction());
		//1. 发送注册包，等待回调
		addTransition(ConnectionState.SEND_REGISTER_PENDING, StateEvent.RECEIVE, ConnectionState.RECEIVE_REGISTER_RESPONSE_PENDING, newReceiveAction());
		//2. 收到注册回包，等待回调
		addTransition(ConnectionState.RECEIVE_REGISTER_RESPONSE_PENDING, StateEvent.REQUEST_DONE, ConnectionState.REGISTERED, new RegisteredHandler(this));
		//3. 已注册
		//发送登录包
		addTransition(ConnectionState.REGISTERED, StateEvent.SEND, ConnectionState.SEND_LOGIN_PENDING, newSendAction());
		//4. 发送登录包，等待回调
		//登录接收处理与注册接收一样
		addTransition(ConnectionState.SEND_LOGIN_PENDING, StateEvent.RECEIVE, ConnectionState.RECEIVE_LOGIN_RESPONSE_PENDING, newReceiveAction());
		//5. 收到登录回包，等待回调
		//登录结束
		addTransition(ConnectionState.RECEIVE_LOGIN_RESPONSE_PENDING, StateEvent.REQUEST_DONE, ConnectionState.CONNECTED_IDLE, newRequestDoneAction());
		//6. 已连接，等待发送或请求
		//准备发送请求
		addTransition(ConnectionState.CONNECTED_IDLE, StateEvent.SEND, ConnectionState.SEND_REQUEST_PENDING, newSendAction());
		//7. 正在发送请求，等待回调
		//发送请求完毕，开始接收服务器回包
		addTransition(ConnectionState.SEND_REQUEST_PENDING, StateEvent.RECEIVE, ConnectionState.RECEIVE_RESPONSE_PENDING, newReceiveAction());
		//8. 正在接收请求响应包，等待回调
		//响应包接收完毕
		addTransition(ConnectionState.RECEIVE_RESPONSE_PENDING, StateEvent.REQUEST_DONE, ConnectionState.CONNECTED_IDLE, newRequestDoneAction());
		//8.1 正在接收请求响应包，有请求要发送
		addTransition(ConnectionState.RECEIVE_RESPONSE_PENDING, StateEvent.SEND, ConnectionState.RESPONSE_PENDING_GOT_REQUEST, newSendAction());
		//8.2 有请求要发送时接收，回到接收响应包状态
		addTransition(ConnectionState.RESPONSE_PENDING_GOT_REQUEST, StateEvent.RECEIVE, ConnectionState.RECEIVE_RESPONSE_PENDING, newReceiveAction());
		//9. 等待接收请求
		addTransition(ConnectionState.CONNECTED_IDLE, StateEvent.RECEIVE, ConnectionState.RECEIVE_REQUEST_PENDING, newReceiveAction());
		//10. 正在接收请求
		//请求接收完毕回调
		addTransition(ConnectionState.RECEIVE_REQUEST_PENDING, StateEvent.REQUEST_DONE, ConnectionState.CONNECTED_IDLE, newRequestDoneAction());
		//10.1 正在接收请求，需要发送响应
		addTransition(ConnectionState.RECEIVE_REQUEST_PENDING, StateEvent.SEND, ConnectionState.SEND_RESPONSE_PENDING, newSendAction());
		//11. 正在发送响应
		//响应发送完毕，回到已连接空闲状态
		addTransition(ConnectionState.SEND_RESPONSE_PENDING, StateEvent.REQUEST_DONE, ConnectionState.CONNECTED_IDLE, newRequestDoneAction());
	}

	private void addTransition(ConnectionState from, StateEvent event, ConnectionState to, StateAction action) {
		transitions.add(new Transition(this, from, event, to, action));
	}
	
	private StateAction newReceiveAction() {
		return new ReceiveHandler(this);
	}
	
	private StateAction newSendAction() {
		return new SendHandler(this);
	}
	
	private StateAction newRequestDoneAction() {
		return new RequestDoneHandler(this);
	}
	
	/**
	 * An event with no row for the current state is ignored without any error. For example, in
	 * CONNECTED_IDLE a RECEIVE moves to RECEIVE_REQUEST_PENDING and calls onReceive(arg), while a
	 * REQUEST_DONE in that state does nothing.
	 */
	public final void dispatch(StateEvent event, Object arg) {
		for (int i = 0; i < transitions.size(); i++) {
			Transition t = transitions.elementAt(i);
			if (state == t.from && event == t.event) {
				PushHelper.log("obretor", "New state:" + t.to + " Old state:" + state);
				// State is updated before the action runs, so a listener that dispatches again
				// from inside its callback sees the new state. The scan also continues after a
				// match, so the table must not have a later row leaving the just-entered state on
				// the same event; the current table has none.
				state = t.to;
				t.action.handle(arg);
			}
		}
	}
}
