/*
 * Shared sound state read and changed elsewhere: the current track, a mute flag, and a listener
 * that, once set on a track, turns each periodic notification into a NativeBridge call.
 */
package unnamed;

import android.media.AudioTrack;

import com.android.org.app.NativeBridge;

/**
 * The game's sound track. NativeCallbacks starts, writes and stops it.
 */
public class AudioPlayer {

	public boolean muted = false;
	public AudioTrack track = null;

	/**
	 * Each periodic notification asks the native game for more sound, which it writes back
	 * through writeAudio.
	 */
	public AudioTrack.OnPlaybackPositionUpdateListener listener = new AudioTrack.OnPlaybackPositionUpdateListener() {
		public void onMarkerReached(AudioTrack t) {
		}
		public void onPeriodicNotification(AudioTrack t) {
			NativeBridge.C();
		}
	};
}
