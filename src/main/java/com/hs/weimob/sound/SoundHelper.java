package com.hs.weimob.sound;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.hs.weimob.R;

/**
 * Plays a notification sound as the notification settings try it out: type 1 standard, 2 harp,
 * 3 popcorn (raw type_1..type_3, the same sounds the notifications use), with a short vibration.
 */
public class SoundHelper {

	private static final int[] SOUNDS = { R.raw.type_1, R.raw.type_2, R.raw.type_3 };
	private static final long[] VIBRATE = { 0, 100, 200, 300 };

	private static SoundHelper instance;

	private Context context;
	private MediaPlayer player;

	private SoundHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized SoundHelper getInstance(Context context) {
		if (instance == null) {
			instance = new SoundHelper(context);
		}
		return instance;
	}

	public void play(int type) {
		if (player != null) {
			player.release();
		}
		player = MediaPlayer.create(context, SOUNDS[type - 1]);
		if (player != null) {
			player.start();
		}
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATE, -1);
	}
}
