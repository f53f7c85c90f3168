package com.hs.weimob.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Plays one voice clip at a time (a URL or a file path). isPlaying() is the position of the row
 * being played, -1 when idle. The end or a failure of the clip is reported on the main thread,
 * with the row's position.
 */
public class SoundPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	public interface SoundPlayCallback {
		void onOver(int position);

		void onError(int position);
	}

	private static SoundPlayer instance;

	private MediaPlayer player;
	private int position = -1;
	private SoundPlayCallback callback;

	private SoundPlayer() {
	}

	public static synchronized SoundPlayer getInstance(Context context) {
		if (instance == null) {
			instance = new SoundPlayer();
		}
		return instance;
	}

	public int isPlaying() {
		return position;
	}

	public void play(int position, String url, SoundPlayCallback callback) {
		stop();
		this.position = position;
		this.callback = callback;
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			player.setDataSource(url);
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			finish(false);
		}
	}

	public void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
		position = -1;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		finish(true);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		finish(false);
		return true;
	}

	private void finish(boolean over) {
		int played = position;
		stop();
		if (over) {
			callback.onOver(played);
		} else {
			callback.onError(played);
		}
	}
}
