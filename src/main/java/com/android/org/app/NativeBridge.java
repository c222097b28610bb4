/*
 * Loading the class loads the appLibrary native library, so NativeBridge must be in use (G in
 * MainActivity.onCreate) before any native method can run. Each static Java method forwards its
 * arguments unchanged to the NativeCallbacks method of the same name and returns its result.
 */
package com.android.org.app;

/**
 * Entry points between Java and the native game library. The static
 * non-native methods are called back from native code.
 */
public class NativeBridge {
	String libraryName = "gamecore.so";
	static {
		// Throws UnsatisfiedLinkError during class initialization if the library cannot be found.
		System.loadLibrary("appLibrary");
	}
	public static native int G(int api_level, int width, int height, Object bitmap, Object bridge);
	public static int writeAudio(short[] pcmbuf, int size) {
		return NativeCallbacks.writeAudio(pcmbuf, size);
	}
	public static int handleSettings(String category, String value) {
		return NativeCallbacks.handleSettings(category, value);
	}
	public static void muteAudio() {
		NativeCallbacks.muteAudio();
	}
	public static void stopAudio() {
		NativeCallbacks.stopAudio();
	}
	public static int startAudioTrack(int samplerate, int channels, int format, int buf_size) {
		return NativeCallbacks.startAudioTrack(samplerate, channels, format, buf_size);
	}
	public static void sendGameEvent(int event, int arg1, int arg2, int arg3) {
		NativeCallbacks.sendGameEvent(event, arg1, arg2, arg3);
	}
	public static void unmuteAudio() {
		NativeCallbacks.unmuteAudio();
	}
	public static int handleCommand(String command) {
		return NativeCallbacks.handleCommand(command);
	}
	public static String getValue(String category, String key) {
		return NativeCallbacks.getValue(category, key);
	}
	public static int setValue(String category, String key, String value) {
		return NativeCallbacks.setValue(category, key, value);
	}
	/**
	 * MainActivity passes 1 to 3 for touches, 4 for keypad keys and 5 to 7 for lifecycle changes
	 * as type.
	 */
	public static native int M(int type, int arg1, int arg2);
	public static native void C();
}
