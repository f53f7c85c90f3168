package com.hs.weimob.media;

import android.os.Environment;

import java.io.File;

/**
 * The voice clips kept in the sound folder (the recorder writes them there).
 */
public class SoundRecorder {

	public static String getSoundDir() {
		return Environment.getExternalStorageDirectory() + "/weimob/sound/";
	}

	/** Deletes the clip of this name, if there is one. */
	public void deleteFile(String name) {
		if (name != null) {
			new File(getSoundDir() + name).delete();
		}
	}
}
