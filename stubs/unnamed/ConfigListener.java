package unnamed;

/**
 * Stand-in for the online config service's listener.
 */
public interface ConfigListener {
	void onDataReceived();
}
