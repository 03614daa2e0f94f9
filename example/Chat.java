/*
 * Creates a node, starts it and subscribes to relay, then publishes one base64 payload under a
 * built content topic, printing every answer and signal, and stops.
 */
import static obnenor.Obnenor.*;

public class Chat {
	public static void main(String[] args) {
		setMobileSignalHandler(System.out::println);
		// The string concatenation evaluates left to right, so newNode, start and relaySubscribe
		// run in that order before anything prints.
		System.out.println(newNode("") + start() + relaySubscribe(""));
		String topic = new org.json.JSONObject(contentTopic("chat", 1, "room", "proto")).getString("result");
		System.out.println(relayPublish("{\"payload\":\"aGk=\",\"contentTopic\":\"" + topic + "\"}", "", 0));
		stop();
	}
}
