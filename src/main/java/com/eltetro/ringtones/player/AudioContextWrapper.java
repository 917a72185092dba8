/*
 * Routes requests for the audio service to the application context and every other system service
 * to the wrapped context; wrap builds the wrapper.
 */
package com.eltetro.ringtones.player;

import android.content.Context;
import android.content.ContextWrapper;

public class AudioContextWrapper extends ContextWrapper {

	AudioContextWrapper(final Context context) {
		super(context);
	}

	public static ContextWrapper wrap(final Context context) {
		return new AudioContextWrapper(context);
	}

	@Override
	public Object getSystemService(final String name) {
		if (Context.AUDIO_SERVICE.equals(name)) {
			return getApplicationContext().getSystemService(name);
		}

		return super.getSystemService(name);
	}
}
