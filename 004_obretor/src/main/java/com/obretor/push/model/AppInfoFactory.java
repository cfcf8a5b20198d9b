/*
 * Supplies new AppInfo instances, so generic list decoding can create the right entry type.
 */
package com.obretor.push.model;

final class AppInfoFactory implements ModelFactory {

	@Override
	public final HostEntry create() {
		return new AppInfo();
	}
}
