/* Stand-in for the Go half of libgojni: Obnenor's calls go on to go.Node. */
#include <jni.h>
#include <stdlib.h>

typedef jstring S;
typedef jlong J;
#define STR "Ljava/lang/String;"
static jclass node;
static jobject *topics;
static jint count;

JNIEXPORT void JNICALL Java_obnenor_Obnenor__1init(JNIEnv *e, jclass k) {
	node = (*e)->NewGlobalRef(e, (*e)->FindClass(e, "go/Node"));
}

static S call(JNIEnv *e, const char *name, S a, S b, S c, S d, S f, J t) {
	jmethodID m = (*e)->GetStaticMethodID(e, node, "call", "(" STR STR STR STR STR STR "J)" STR);
	return (*e)->CallStaticObjectMethod(e, node, m, (*e)->NewStringUTF(e, name), a, b, c, d, f, t);
}

#define P(...) __VA_ARGS__
#define F(n, params, ...) JNIEXPORT S JNICALL Java_obnenor_Obnenor_##n(JNIEnv *e, jclass k P params) \
	{ return call(e, #n, __VA_ARGS__); }
#define F0(n) F(n, (), 0, 0, 0, 0, 0, 0)
#define F1(n) F(n, (, S a), a, 0, 0, 0, 0, 0)
#define F2(n) F(n, (, S a, S b), a, b, 0, 0, 0, 0)
#define F1T(n) F(n, (, S a, J t), a, 0, 0, 0, 0, t)
#define F2T(n) F(n, (, S a, S b, J t), a, b, 0, 0, 0, t)
#define F3T(n) F(n, (, S a, S b, S c, J t), a, b, c, 0, 0, t)
#define F4T(n) F(n, (, S a, S b, S c, S d, J t), a, b, c, d, 0, t)
#define F5T(n) F(n, (, S a, S b, S c, S d, S f, J t), a, b, c, d, f, t)

F1(newNode) F0(start) F0(stop) F0(peerID) F0(peerCnt) F0(listenAddresses) F0(peers)
F2(addPeer) F0(isStarted) F1T(connect) F1T(connectPeerID) F1(disconnect) F1(relayEnoughPeers)
F2T(filterSubscribe) F1T(filterUnsubscribe) F1(relaySubscribe) F1(relayUnsubscribe)
F2T(relayPublish) F4T(relayPublishEncodeAsymmetric) F4T(relayPublishEncodeSymmetric)
F3T(lightpushPublish) F5T(lightpushPublishEncodeAsymmetric) F5T(lightpushPublishEncodeSymmetric)
F2T(storeQuery) F2(decodeAsymmetric) F2(decodeSymmetric) F0(defaultPubsubTopic) F2(pubsubTopic)
F(contentTopic, (, S a, J t, S b, S c), a, b, c, 0, 0, t)

JNIEXPORT void JNICALL Java_obnenor_Obnenor_setMobileSignalHandler(JNIEnv *e, jclass k, jobject h) {
	(*e)->CallStaticVoidMethod(e, node, (*e)->GetStaticMethodID(e, node, "setHandler", "(Lobnenor/SignalHandler;)V"), h);
}

JNIEXPORT jint JNICALL Java_obnenor_FilterArgument__1_1New(JNIEnv *e, jclass k) {
	topics = realloc(topics, (count + 1) * sizeof *topics);
	topics[count] = (*e)->NewGlobalRef(e, (*e)->NewStringUTF(e, ""));
	return count++;
}

static jobject *topic(JNIEnv *e, jobject o) {
	return &topics[(*e)->GetIntField(e, o, (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), "refnum", "I"))];
}

JNIEXPORT S JNICALL Java_obnenor_FilterArgument_getTopic(JNIEnv *e, jobject o) {
	return *topic(e, o);
}

JNIEXPORT void JNICALL Java_obnenor_FilterArgument_setTopic(JNIEnv *e, jobject o, S v) {
	(*e)->DeleteGlobalRef(e, *topic(e, o));
	*topic(e, o) = (*e)->NewGlobalRef(e, v);
}
