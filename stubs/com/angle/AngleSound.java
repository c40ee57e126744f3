// Stand-in for the com.angle engine, which can't be had: only the members this game calls.
package com.angle;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/** A short sound from a raw resource, played through SoundPool. */
public class AngleSound extends AngleObject {
	private final SoundPool mPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	private final int mSoundId;

	public AngleSound(Context context, int rawId) {
		mSoundId = mPool.load(context, rawId, 1);
	}

	public void play() {
		mPool.play(mSoundId, 1, 1, 1, 0, 1);
	}
}
