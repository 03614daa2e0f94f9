package obnenor;

import go.Seq;

public abstract class Obnenor {
    static {
        // Seq must be initialized before _init runs, since native setup depends on the binding
        // runtime.
        Seq.touch();
        _init();
    }
    
    private Obnenor() {} // uninstantiable
    
    // touch is called from other bound packages to initialize this package
    public static void touch() {}
    
    private static native void _init();
    
    /**
     * Wraps a Go-implemented SignalHandler so Go can hand one back to Java; calls route to the Go
     * object by refnum.
     */
    private static final class proxySignalHandler implements Seq.Proxy, SignalHandler {
        private final int refnum;
        
        @Override
        public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxySignalHandler(int refnum) {
            this.refnum = refnum;
            // Ties the Go reference to this proxy's lifetime, same as the public classes.
            Seq.trackGoRef(refnum, this);
        }
        
        public native void handleSignal(String jsonEvent);
    }
    
    // Makes a new Waku node given a JSON string containing configuration options.
    public static native String newNode(String jsonConfig);
    
    // Starts the go-waku node.
    public static native String start();
    
    // Stops the go-waku node.
    public static native String stop();
    
    // Sets the handler that receives events sent by go-waku.
    public static native void setMobileSignalHandler(SignalHandler handler);
    
    // Obtains the waku's peer ID.
    public static native String peerID();
    
    // Obtains the number of peers known by the go-waku node.
    public static native String peerCnt();
    
    // Obtains the listening addresses of the go-waku node.
    public static native String listenAddresses();
    
    // Obtains the hostnames and ports associated with the waku peer connections.
    public static native String peers();
    
    // Adds an additional peer in the go-waku service
    public static native String addPeer(String peerAddress, String protocolID);
    
    // Return if waku node is running or not.
    public static native String isStarted();
    
    // Connects to a peer using its complete multiaddress.
    public static native String connect(String peerMultiAddress, long connectTimeoutSeconds);
    
    // Connects to a peer using its peerID.
    public static native String connectPeerID(String peerID, long connectTimeoutSeconds);
    
    // Disconnects an established connection to a peer
    public static native String disconnect(String peerID);
    
    // Determines if there are enough peers to fulfill a certain topic.
    public static native String relayEnoughPeers(String topic);
    
    // Subscribes to a list of specific contentFilters on a pubsubTopic.
    public static native String filterSubscribe(String filterJSON, String peerAddress, long msTimeout);
    
    // Remove subscription for specific content filters
    public static native String filterUnsubscribe(String filterJSON, long msTimeout);
    
    // Subscribes to a specific pubsubTopic to receive relayed messages.
    public static native String relaySubscribe(String topic);
    
    // Unsubscribes to a specific pubsubTopic so the node no longer receive relayed messages.
    public static native String relayUnsubscribe(String topic);
    
    // Publishes a message to a specific topic using relay protocol.
    public static native String relayPublish(String messageJSON, String topic, long msTimeout);
    
    // Publishes an asymmetric-encoded message to a specific topic using relay protocol.
    public static native String relayPublishEncodeAsymmetric(String message, String topic, String optionalPubKey, String optionalSigningKey, long msTimeout);
    
    // Publishes a symmetric-encoded message to a specific topic using relay protocol.
    public static native String relayPublishEncodeSymmetric(String message, String topic, String optionalSymmetricKey, String optionalSigningKey, long msTimeout);
    
    // Publishes a message to a specific topic using lightpush protocol.
    public static native String lightpushPublish(String messageJSON, String topic, String peerID, long msTimeout);
    
    // Publishes an asymmetric-encoded message to a specific topic using lightpush protocol.
    public static native String lightpushPublishEncodeAsymmetric(String message, String topic, String optionalPubKey, String optionalSigningKey, String peerID, long msTimeout);
    
    // Publishes a symmetric-encoded message to a specific topic using the lightpush protocol.
    public static native String lightpushPublishEncodeSymmetric(String message, String topic, String optionalSymmetricKey, String optionalSigningKey, String peerID, long msTimeout);
    
    // Queries historic messages contentFilters and paged request.
    public static native String storeQuery(String storeRequestJSON, String peerID, long msTimeout);
    
    // Decodes the payload of a message encoded with an asymmetric key.
    public static native String decodeAsymmetric(String cipherTextHex, String privateKeyHex);
    
    // Decodes the payload of a message encoded with a symmetric key.
    public static native String decodeSymmetric(String cipherTextHex, String symmetricKeyHex);
    
    /**
     * Returns a String rather than throwing; results and failures from the native calls in this
     * class come back as strings for the caller to parse.
     */
    public static native String defaultPubsubTopic();
    
    // Returns a pubsub topic given an applicationName and version
    public static native String pubsubTopic(String applicationName, String applicationVersion);
    
    /**
     * applicationVersion is a long here but a String in pubsubTopic, so callers pass numbers
     * differently to each.
     */
    public static native String contentTopic(String applicationName, long applicationVersion, String contentTopicName, String encoding);
}
