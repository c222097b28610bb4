/*
 * Carries out requests that native code sends through NativeBridge. It writes audio into the
 * shared AudioPlayer's track, stores per-category strings in SharedPreferences, turns the
 * accelerometer on and off and reads it, and handles commands that reach the UI by posting codes
 * to MainActivity.messageHandler. Every method reads MainActivity's static fields, so onCreate
 * must have set audioPlayer and instance before native code calls in.
 */
package com.android.org.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;

import unnamed.AudioPlayer;

public class NativeCallbacks {

	public static void unmuteAudio() {
		MainActivity.audioPlayer.muted = false;
	}
	
	/**
	 * While muted, without a track or not playing, the samples are dropped but size is still
	 * returned, so the caller treats the whole buffer as consumed.
	 */
	public static int writeAudio(short[] pcm, int size) {
		AudioPlayer audio = MainActivity.audioPlayer;
		if (!audio.muted && audio.track != null && audio.track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) return audio.track.write(pcm, 0, size);
		return size;
	}

	/**
	 * In the G-Sensor category only the key G-State acts: "true" turns sensing on and any other
	 * value turns it off. Other categories write the string to a private preferences file named
	 * after the category. Always returns 1.
	 */
	public static int setValue(String category, String key, String value) {
		if (category.equalsIgnoreCase("G-Sensor")) {
			if (MainActivity.instance!=null) {
				if (key.equalsIgnoreCase("G-State")) {
					if (value.equalsIgnoreCase("true")) {
						MainActivity.instance.resumeSensing();
					} else {
						MainActivity.instance.pauseSensing();
					}
				}
			}
		} else {
			SharedPreferences settings = MainActivity.instance.getSharedPreferences(category, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(key, value);
			// commit writes to storage before returning.
			editor.commit();
		}
		return 1;
	}

	/**
	 * While muted, writeAudio drops samples but the track keeps playing.
	 */
	public static void muteAudio() {
		MainActivity.audioPlayer.muted = true;
	}

	/**
	 * Returns 1 once the new track plays, and 0 for a format other than 16 or 8 bits, for channels
	 * other than 1 or 2, or when the track fails. Any previous track is stopped and released
	 * first and dropped, even if the call then returns 0.
	 */
	public static int startAudioTrack(int samplerate, int channels, int format,int buf_size) {
		AudioPlayer audio = MainActivity.audioPlayer;
		if (audio.track != null) {
			audio.track.stop();
			audio.track.release();
			audio.track = null;
		}
		
		int encodeFormat;
		if (format == 16) encodeFormat = AudioFormat.ENCODING_PCM_16BIT;
		else if (format == 8) encodeFormat = AudioFormat.ENCODING_PCM_8BIT;
		else return 0;

		int channelFormat;
		if (channels == 2) channelFormat = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		else if (channels == 1) channelFormat = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		else return 0;

		// If the requested size is below the platform minimum, the minimum is used and the
		// notification period is the minimum divided by format*2*channels/8. For example, a
		// 4096-byte minimum with 16-bit stereo gives 4096 / 8 = 512. Otherwise the requested size
		// is used with a period of 4096.
		int bufsize = AudioTrack.getMinBufferSize(samplerate, channelFormat, encodeFormat);
		int notificationPeriod;
		if (buf_size < bufsize) {
			notificationPeriod = bufsize / (format * 2 * channels / 8);
		} else {
			notificationPeriod = 4096;
			bufsize = buf_size;
		}
		
		audio.track = new AudioTrack(AudioManager.STREAM_MUSIC, samplerate, channelFormat, encodeFormat, bufsize, AudioTrack.MODE_STREAM);
		audio.track.setPlaybackPositionUpdateListener(audio.listener);
		audio.track.setPositionNotificationPeriod(notificationPeriod);
		
		// Checked before play, which throws on a track that is not initialized.
		if (audio.track.getState() != AudioTrack.STATE_INITIALIZED) {
			audio.track.release();
			audio.track = null;
			return 0;
		}

		audio.track.play();
		return 1;
	}

	public static void stopAudio() {
		AudioPlayer audio = MainActivity.audioPlayer;
		// Also safe to call with no track; the field simply stays null.
		if (audio.track != null) { audio.track.stop(); audio.track.release(); }
		audio.track = null;
	}

	/**
	 * Commands are matched case-insensitively. more, showkeypad and hidekeypad post messages 4, 6
	 * and 5. exit finishes the activity. scoreboard, feedback, rating and any other command do
	 * nothing. Always returns 1.
	 */
	public static int handleCommand(String command) {
		if (command.equalsIgnoreCase("scoreboard")) {
		}else if (command.equalsIgnoreCase("more")) {
			if (MainActivity.messageHandler != null) MainActivity.messageHandler.sendEmptyMessageDelayed(4, 0);
			
		}else if (command.equalsIgnoreCase("feedback")
				|| command.equalsIgnoreCase("rating")) {
			
		}else if (command.equalsIgnoreCase("showkeypad")) {
			if (MainActivity.messageHandler != null) MainActivity.messageHandler.sendEmptyMessageDelayed(6, 0);
			
		}else if (command.equalsIgnoreCase("hidekeypad")) {
			if (MainActivity.messageHandler != null) MainActivity.messageHandler.sendEmptyMessageDelayed(5, 0);
			
		}else if (command.equalsIgnoreCase("exit")) {
			MainActivity.instance.finish();
		}

		return 1;
	}

	public static void sendGameEvent(int ev, int arg1, int arg2, int arg3) {
		// Dropped while no GameView exists.
		if (MainActivity.gameView != null) {
			MainActivity.gameView.handleEvent(ev, arg1, arg2, arg3);
		}
	}

	/**
	 * G-Sensor keys G-X, G-Y and G-Z return the latest reading through Float.toString, for example
	 * "9.81". An unknown key or no activity gives an empty string. Other categories return the
	 * stored string, or an empty string when it is absent.
	 */
	public static String getValue(String category, String key) {
		String retVal = "";
		if (category.equalsIgnoreCase("G-Sensor")) {
			if (MainActivity.instance!=null) {
				if (key.equalsIgnoreCase("G-X")) {
					retVal = Float.toString(MainActivity.accelX);
				}else if (key.equalsIgnoreCase("G-Y")) {
					retVal = Float.toString(MainActivity.accelY);
				}else if (key.equalsIgnoreCase("G-Z")) {
					retVal = Float.toString(MainActivity.accelZ);
				}
			}
		} else {
			SharedPreferences settings = MainActivity.instance.getSharedPreferences(category, Context.MODE_PRIVATE);
			retVal = settings.getString(key, "");
		}
		return retVal;
	}

	/**
	 * sound "true" unmutes and "false" mutes. ads "true" or "false" shows or hides the banner
	 * through messages 2 or 1. url opens the value with ACTION_VIEW. score and anything else do
	 * nothing. Always returns 1.
	 */
	public static int handleSettings(String category, String value) {
		if (category.equalsIgnoreCase("score")) {

		} else if (category.equalsIgnoreCase("sound")) {
			if (value.equalsIgnoreCase("true")) MainActivity.audioPlayer.muted = false;
			else if (value.equalsIgnoreCase("false")) MainActivity.audioPlayer.muted = true;

		} else if (category.equalsIgnoreCase("ads")) {
			if (value.equalsIgnoreCase("true")) {
				if (MainActivity.messageHandler != null) MainActivity.messageHandler.sendEmptyMessageDelayed(2, 0);
			} else if (value.equalsIgnoreCase("false")) {
				if (MainActivity.messageHandler != null) MainActivity.messageHandler.sendEmptyMessageDelayed(1, 0);
			}

		}else if (category.equalsIgnoreCase("url")) {
			Uri uri = Uri.parse(value);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			MainActivity.instance.startActivity(it);
		}

		return 1;
	}
}
