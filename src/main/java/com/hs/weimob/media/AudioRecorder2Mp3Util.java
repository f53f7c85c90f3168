/*
 * Captures microphone audio as raw 16 kHz mono 16-bit PCM on a background thread, then encodes it
 * into a 32 kbit/s constant-bitrate mp3 with the jump3r LAME port. startRecording() opens the
 * recorder and starts a thread that copies its buffers into the raw file while a volatile flag
 * stays set. stopRecordingAndConvertFile() clears the flag, waits for that thread, releases the
 * recorder and encodes on the calling thread, so it blocks until the mp3 is written. Calls must
 * alternate: a second start, or a stop without a start, returns false.
 */
package com.hs.weimob.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.VbrMode;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records the microphone (16 kHz, mono, 16-bit PCM) into the raw file from startRecording() until
 * stopRecordingAndConvertFile(), which then encodes the raw file into the mp3 file (32 kbit/s,
 * with the pure-Java LAME port jump3r) before it returns.
 */
public class AudioRecorder2Mp3Util {

	static final int SAMPLE_RATE = 16000;
	static final int BIT_RATE = 32;

	private String rawPath;
	private String mp3Path;
	private AudioRecord audioRecord;
	private Thread recordThread;
	/**
	 * Written by the calling thread and read by the record thread, so it is volatile.
	 */
	private volatile boolean isRecording;

	public AudioRecorder2Mp3Util(Context context, String rawPath, String mp3Path) {
		this.rawPath = rawPath;
		this.mp3Path = mp3Path;
	}

	public boolean startRecording() {
		if (isRecording) {
			return false;
		}
		new File(rawPath).getParentFile().mkdirs();
		// The record thread reads chunks of the minimum buffer size the device reports for this
		// format.
		final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		audioRecord.startRecording();
		isRecording = true;
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[bufferSize];
				try {
					OutputStream out = new BufferedOutputStream(new FileOutputStream(rawPath));
					while (isRecording) {
						int read = audioRecord.read(buffer, 0, buffer.length);
						// Negative values from read are error codes, so only positive counts are
						// written.
						if (read > 0) {
							out.write(buffer, 0, read);
						}
					}
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		recordThread.start();
		return true;
	}

	public boolean stopRecordingAndConvertFile() {
		if (!isRecording) {
			return false;
		}
		isRecording = false;
		try {
			// Joining first lets the thread finish its last read and close the raw file before the
			// recorder is stopped and the file is encoded.
			recordThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		audioRecord.stop();
		audioRecord.release();
		audioRecord = null;
		try {
			encode(new File(rawPath), new File(mp3Path));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Encodes a file of 16-bit little-endian mono PCM at SAMPLE_RATE into an mp3 file. */
	static void encode(File raw, File mp3) throws IOException {
		Lame lame = new Lame();
		GainAnalysis ga = new GainAnalysis();
		BitStream bs = new BitStream();
		Presets p = new Presets();
		QuantizePVT qupvt = new QuantizePVT();
		Quantize qu = new Quantize();
		VBRTag vbr = new VBRTag();
		Version ver = new Version();
		ID3Tag id3 = new ID3Tag();
		Reservoir rv = new Reservoir();
		Takehiro tak = new Takehiro();
		MPGLib mpg = new MPGLib();
		Interface intf = new Interface();
		Common common = new Common();
		// The jump3r encoder is made of separate module objects, which are linked to one another
		// here before lame_init is called.
		lame.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
		bs.setModules(ga, mpg, ver, vbr);
		id3.setModules(bs, ver);
		p.setModules(lame);
		qu.setModules(bs, rv, qupvt, tak);
		qupvt.setModules(tak, rv, lame.enc.psy);
		rv.setModules(bs);
		tak.setModules(qupvt);
		vbr.setModules(lame, bs, ver);
		mpg.setModules(intf, common);
		intf.setModules(vbr, common);

		LameGlobalFlags gfp = lame.lame_init();
		gfp.num_channels = 1;
		gfp.in_samplerate = SAMPLE_RATE;
		gfp.out_samplerate = SAMPLE_RATE;
		gfp.mode = MPEGMode.MONO;
		gfp.VBR = VbrMode.vbr_off;
		gfp.brate = BIT_RATE;
		gfp.quality = 5;
		id3.id3tag_init(gfp);
		gfp.write_id3tag_automatic = false;
		lame.lame_init_params(gfp);

		InputStream in = new BufferedInputStream(new FileInputStream(raw));
		OutputStream out = new BufferedOutputStream(new FileOutputStream(mp3));
		try {
			byte[] pcm = new byte[4096];
			int[] samples = new int[pcm.length / 2];
			// Sized by LAME's worst-case rule of 1.25 times the sample count plus 7200 bytes: 2048
			// samples give 2560 + 7200 = 9760 bytes.
			byte[] mp3buf = new byte[(int) (1.25 * samples.length) + 7200];
			int count;
			// At least two bytes, one sample, are needed. readFully fills all 4096 bytes except at
			// the end of the file, where an odd trailing byte is dropped.
			while ((count = readFully(in, pcm)) > 1) {
				int n = count / 2;
				for (int i = 0; i < n; i++) {
					// Little-endian bytes become a signed 16-bit sample, shifted into the top of
					// an int for the int encoder: bytes 0x34, 0x12 give 0x1234, then 0x12340000.
					samples[i] = ((pcm[2 * i + 1] << 8) | (pcm[2 * i] & 0xff)) << 16;
				}
				out.write(mp3buf, 0, lame.lame_encode_buffer_int(gfp, samples, samples, n, mp3buf, 0, mp3buf.length));
			}
			// Flushing writes out the frames still held inside the encoder.
			out.write(mp3buf, 0, lame.lame_encode_flush(gfp, mp3buf, 0, mp3buf.length));
		} finally {
			lame.lame_close(gfp);
			in.close();
			out.close();
		}
	}

	private static int readFully(InputStream in, byte[] buffer) throws IOException {
		int total = 0, read;
		while (total < buffer.length && (read = in.read(buffer, total, buffer.length - total)) > 0) {
			total += read;
		}
		return total;
	}
}
