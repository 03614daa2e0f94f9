// Stand-in for the Go binding runtime; it loads stubs/gojni.c.
package go;

public abstract class Seq {
	static { System.loadLibrary("gojni"); }

	public static void touch() {}

	public interface Proxy { int incRefnum(); }

	// The stand-in's Go objects live as long as the process, so nothing is counted.
	public static void incGoRef(int refnum, Object proxy) {}

	public static void trackGoRef(int refnum, Object proxy) {}
}
