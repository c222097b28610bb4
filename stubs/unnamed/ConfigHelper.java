package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the online config service. Parameters are kept in a SharedPreferences file of its
 * own. There is no config server here: updateConfig fetches nothing and, later on the main
 * looper, tells the listener that data arrived.
 */
public class ConfigHelper {

	private static ConfigListener listener = null;

	public static void updateConfig(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) listener.onDataReceived();
			}
		});
	}

	public static void setConfigListener(ConfigListener configListener) {
		listener = configListener;
	}

	public static String getConfigParam(Context context, String key) {
		return context.getSharedPreferences("online_config", Context.MODE_PRIVATE).getString(key, "");
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}
}
