package obnenor;

/**
 * Callback that go-waku invokes with each event as a JSON string; register it through
 * Obnenor.setMobileSignalHandler.
 */
public interface SignalHandler {
	
	void handleSignal(String jsonEvent);
	
}
