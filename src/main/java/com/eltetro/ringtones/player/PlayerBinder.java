/*
 * Binder that holds one BasePlayer and returns it unchanged from getService.
 */
package com.eltetro.ringtones.player;

import android.os.Binder;

class PlayerBinder extends Binder {
	private final BasePlayer service;

	PlayerBinder(final BasePlayer service) {
		this.service = service;
	}

	BasePlayer getService() {
		return service;
	}
}
