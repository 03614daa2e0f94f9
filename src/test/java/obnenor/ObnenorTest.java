/*
 * Tests the static Obnenor calls by parsing the JSON each one returns, where success carries
 * "result" and failure carries "error". Before each test the node is stopped and a handler is
 * installed that collects each signal's "event" object into a per-test list. A fresh node is then
 * created that needs one connected peer to publish. The tests drive peers, relay, filter,
 * lightpush, store and symmetric or asymmetric encoding, and check delivered signals by their
 * index in that list.
 */
package obnenor;

import static obnenor.Obnenor.*;
import static org.junit.Assert.*;

import java.security.*;
import java.util.*;
import org.json.*;
import org.junit.*;

public class ObnenorTest {
	/**
	 * PEER's peer ID is "p", the text after /p2p/. FILTER selects pubsub topic "t" and content
	 * topic "c".
	 */
	private static final String PEER = "/ip4/127.0.0.1/tcp/1/p2p/p", FILTER = "{\"pubsubTopic\":\"t\",\"contentFilters\":[\"c\"]}";
	private static final HexFormat HEX = HexFormat.of();
	private final List<JSONObject> events = new ArrayList<>();

	@Before public void node() {
		// Stopping first lets newNode succeed, because creating a node while one exists gives an
		// error.
		stop();
		setMobileSignalHandler(event -> events.add(new JSONObject(event).getJSONObject("event")));
		newNode("{\"minPeersToPublish\":1}");
	}

	/**
	 * JSONObject.get throws when the key is absent, so ok on an error answer fails the test, and
	 * error on a success answer fails it the same way.
	 */
	private static Object ok(String answer) {
		return new JSONObject(answer).get("result");
	}

	private static String error(String answer) {
		return new JSONObject(answer).getString("error");
	}

	private static String message(String contentTopic) {
		return "{\"payload\":\"aGk=\",\"contentTopic\":\"" + contentTopic + "\"}";
	}

	/**
	 * Base64-decodes the payload of the event at this index and hex-encodes it, the form the
	 * decode calls take.
	 */
	private String payloadHex(int event) {
		return HEX.formatHex(Base64.getDecoder().decode(events.get(event).getJSONObject("message").getString("payload")));
	}

	@Test public void filterArgumentComparesTopics() {
		FilterArgument a = new FilterArgument(), b = new FilterArgument();
		a.setTopic("t");
		assertNotEquals(a, b);
		b.setTopic("t");
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
		assertEquals("FilterArgument{Topic:t,}", b.toString());
	}

	@Test public void topicNames() {
		assertEquals("/obnenor/2/default/proto", ok(defaultPubsubTopic()));
		assertEquals("/obnenor/2/chat/1", ok(pubsubTopic("chat", "1")));
		assertEquals("/chat/1/room/proto", ok(contentTopic("chat", 1, "room", "proto")));
	}

	@Test public void lifecycle() {
		start();
		assertEquals(true, ok(isStarted()));
		error(newNode(""));
		stop();
		assertEquals(false, ok(isStarted()));
		assertEquals("node not created", error(peerID()));
		error(newNode("[]"));
		String config = "{\"nodeKey\":\"01\",\"port\":1}";
		newNode(config);
		Object id = ok(peerID());
		stop();
		newNode(config);
		assertEquals("[\"/ip4/0.0.0.0/tcp/1/p2p/" + id + "\"]", ok(listenAddresses()).toString());
	}

	@Test public void peers() {
		assertEquals("p", ok(addPeer(PEER, "")));
		// The peer is only added, not connected, so one required peer is not met.
		assertEquals(false, ok(relayEnoughPeers("")));
		connectPeerID("p", 1);
		assertEquals(1, ok(peerCnt()));
		assertEquals(true, ok(relayEnoughPeers("")));
		disconnect("p");
		// Disconnect keeps the peer known but marks it false.
		assertEquals("{\"p\":false}", ok(Obnenor.peers()).toString());
		error(connectPeerID("q", 1));
		error(addPeer("/ip4/127.0.0.1/tcp/1", ""));
	}

	@Test public void relaySignalsUntilUnsubscribed() {
		relaySubscribe("");
		// The signalled messageId must match the ID that publish returned, and an empty topic
		// means the default pubsub topic.
		assertEquals(ok(relayPublish(message("c"), "", 0)), events.get(0).get("messageId"));
		assertEquals("/obnenor/2/default/proto", events.get(0).get("pubsubTopic"));
		relayUnsubscribe("");
		// Publishing still succeeds after unsubscribing, but it adds no event.
		ok(relayPublish(message("c"), "", 0));
		assertEquals(1, events.size());
		error(relayPublish("c", "", 0));
	}

	@Test public void filterWithLightpush() {
		// Without a connected peer the subscription is refused.
		error(filterSubscribe(FILTER, "", 0));
		connect(PEER, 0);
		filterSubscribe(FILTER, PEER, 0);
		ok(lightpushPublish(message("c"), "t", "p", 0));
		// Content "d" and the default topic on the next line do not match FILTER, so only the
		// first publish signals.
		ok(lightpushPublish(message("d"), "t", "", 0));
		ok(lightpushPublish(message("c"), "", "", 0));
		filterUnsubscribe(FILTER, 0);
		ok(lightpushPublish(message("c"), "t", "", 0));
		assertEquals(1, events.size());
		error(lightpushPublish(message("c"), "t", "q", 0));
	}

	@Test public void storeSelectsKeptMessages() {
		connect(PEER, 0);
		relayPublish(message("c"), "t", 0);
		relayPublish(message("d"), "t", 0);
		// An empty query returns every kept message in publish order, so index 1 is "d".
		JSONArray all = ((JSONObject) ok(storeQuery("{}", "", 0))).getJSONArray("messages");
		assertEquals("d", all.getJSONObject(1).get("contentTopic"));
		assertEquals(1, ((JSONObject) ok(storeQuery(FILTER, "p", 0))).getJSONArray("messages").length());
	}

	@Test public void encryptedRoundTripsThroughSubscription() throws Exception {
		// The key is 32 bytes of 0x11 in hex. The expected decode answer wraps the original base64
		// payload.
		String key = "11".repeat(32), data = "{\"result\":{\"data\":\"aGk=\"}}";
		connect(PEER, 0);
		relaySubscribe("");
		ok(relayPublishEncodeSymmetric(message("c"), "", key, "", 0));
		assertEquals(data, decodeSymmetric(payloadHex(0), key));
		error(decodeSymmetric(payloadHex(0), "22".repeat(32)));
		// Java encodes EC public keys as X.509 and private keys as PKCS#8. The second collected
		// event, index 1, is this lightpush message on the relayed default topic.
		KeyPair pair = KeyPairGenerator.getInstance("EC").generateKeyPair();
		ok(lightpushPublishEncodeAsymmetric(message("c"), "", HEX.formatHex(pair.getPublic().getEncoded()), "", "p", 0));
		assertEquals(data, decodeAsymmetric(payloadHex(1), HEX.formatHex(pair.getPrivate().getEncoded())));
	}
}
