/*
 * Work that dispatch runs after switching state. It receives dispatch's argument unchanged.
 */
package com.obretor.push.model;

interface StateAction {
	void handle(Object arg);
}
