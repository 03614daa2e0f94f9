// Stand-in for the Go node behind libgojni: one node per process, whose network is this process.
// It does not sign: the signing keys are accepted and unused.
package go;

import java.security.*;
import java.security.spec.*;
import java.util.*;
import javax.crypto.Cipher;
import javax.crypto.spec.*;
import obnenor.SignalHandler;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.*;

final class Node {
	private static final String DEFAULT = "/obnenor/2/default/proto";
	private static final Provider BC = new BouncyCastleProvider();
	private static final HexFormat HEX = HexFormat.of();
	private static SignalHandler handler;
	private static Node node;
	private final String id, address;
	private final int minPeers;
	private boolean started;
	private final Map<String, Boolean> peers = new HashMap<>();
	private final Set<String> relay = new HashSet<>();
	private final List<JSONObject> filters = new ArrayList<>(), kept = new ArrayList<>();

	private Node(JSONObject config) throws Exception {
		id = sha256(config.has("nodeKey") ? HEX.parseHex(config.getString("nodeKey")) : UUID.randomUUID().toString().getBytes());
		address = "/ip4/" + config.optString("host", "0.0.0.0") + "/tcp/" + config.optInt("port", 60000) + "/p2p/" + id;
		minPeers = config.optInt("minPeersToPublish");
	}

	static void setHandler(SignalHandler h) { handler = h; }

	static synchronized String call(String n, String a, String b, String c, String d, String e, long t) {
		try {
			Object result = switch (n) {
				case "defaultPubsubTopic" -> DEFAULT;
				case "pubsubTopic" -> "/obnenor/2/" + a + "/" + b;
				case "contentTopic" -> "/" + a + "/" + t + "/" + b + "/" + c;
				case "isStarted" -> node != null && node.started;
				case "newNode" -> {
					if (node != null) throw new Exception("a node exists already");
					node = new Node(a.isEmpty() ? new JSONObject() : new JSONObject(a));
					yield true;
				}
				default -> {
					if (node == null) throw new Exception("node not created");
					yield node.answer(n, a, b, c, e);
				}
			};
			return new JSONObject().put("result", result).toString();
		} catch (Exception x) {
			return new JSONObject().put("error", "" + x.getMessage()).toString();
		}
	}

	// Lightpush checks its peer, then publishes as relay.
	private Object answer(String n, String a, String b, String c, String e) throws Exception {
		switch (n) {
			case "start": started = true; break;
			case "stop": node = null; break;
			case "peerID": return id;
			case "listenAddresses": return List.of(address);
			case "addPeer": peers.putIfAbsent(peer(a), false); return peer(a);
			case "connect": peers.put(peer(a), true); break;
			case "connectPeerID": case "disconnect":
				if (peers.replace(a, n.equals("connectPeerID")) == null) throw new Exception("unknown peer " + a);
				break;
			case "peers": return peers;
			case "peerCnt": return Collections.frequency(peers.values(), true);
			case "relayEnoughPeers": return Collections.frequency(peers.values(), true) >= minPeers;
			case "relaySubscribe": relay.add(topic(a)); break;
			case "relayUnsubscribe": relay.remove(topic(a)); break;
			case "filterSubscribe": served(b.isEmpty() ? b : peer(b)); filters.add(new JSONObject(a)); break;
			case "filterUnsubscribe": served(""); filters.removeIf(new JSONObject(a)::similar); break;
			case "storeQuery":
				served(b);
				JSONObject query = new JSONObject(a);
				return Map.of("messages", kept.stream().filter(m -> selects(query, m)).map(m -> m.get("message")).toList());
			case "lightpushPublish": served(c);
			case "relayPublish": return publish(new JSONObject(a), b);
			case "lightpushPublishEncodeSymmetric": case "lightpushPublishEncodeAsymmetric": served(e);
			case "relayPublishEncodeSymmetric": case "relayPublishEncodeAsymmetric":
				JSONObject message = new JSONObject(a);
				byte[] payload = Base64.getDecoder().decode(message.getString("payload"));
				return publish(message.put("payload", crypt(true, n.endsWith("Asymmetric"), c, payload)).put("version", 1), b);
			case "decodeSymmetric": case "decodeAsymmetric":
				return Map.of("data", crypt(false, n.endsWith("Asymmetric"), b, HEX.parseHex(a)));
		}
		return true;
	}

	private static String peer(String address) throws Exception {
		int i = address.indexOf("/p2p/");
		if (i < 0) throw new Exception("no /p2p/ in " + address);
		return address.substring(i + 5);
	}

	private void served(String peerID) throws Exception {
		if (peerID.isEmpty() ? !peers.containsValue(true) : !peers.getOrDefault(peerID, false))
			throw new Exception("no connected peer");
	}

	private static String topic(String topic) {
		return topic.isEmpty() ? DEFAULT : topic;
	}

	private static boolean selects(JSONObject filter, JSONObject event) {
		String topic = event.getString("pubsubTopic");
		JSONArray content = filter.optJSONArray("contentFilters");
		return topic(filter.optString("pubsubTopic", topic)).equals(topic)
				&& (content == null || content.toList().contains(event.getJSONObject("message").optString("contentTopic")));
	}

	private String publish(JSONObject message, String pubsubTopic) throws Exception {
		String topic = topic(pubsubTopic), id = "0x" + sha256((topic + message).getBytes());
		JSONObject event = new JSONObject().put("messageId", id).put("pubsubTopic", topic).put("message", message);
		kept.add(event);
		if (handler != null && (relay.contains(topic) || filters.stream().anyMatch(f -> selects(f, event))))
			handler.handleSignal(new JSONObject().put("type", "message").put("event", event).toString());
		return id;
	}

	// A sealed payload: a 12-byte nonce (unused by ECIES), then the cipher text; answers base64.
	private static String crypt(boolean seal, boolean asymmetric, String keyHex, byte[] in) throws Exception {
		byte[] key = HEX.parseHex(keyHex), nonce = Arrays.copyOf(in, 12);
		if (seal) new SecureRandom().nextBytes(nonce);
		int mode = seal ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
		Cipher cipher = Cipher.getInstance(asymmetric ? "ECIES" : "AES/GCM/NoPadding", BC);
		KeyFactory keys = KeyFactory.getInstance("EC", BC);
		if (!asymmetric) cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
		else cipher.init(mode, seal ? keys.generatePublic(new X509EncodedKeySpec(key)) : keys.generatePrivate(new PKCS8EncodedKeySpec(key)));
		byte[] out = seal ? org.bouncycastle.util.Arrays.concatenate(nonce, cipher.doFinal(in)) : cipher.doFinal(in, 12, in.length - 12);
		return Base64.getEncoder().encodeToString(out);
	}

	private static String sha256(byte[] bytes) throws Exception {
		return HEX.formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
	}
}
