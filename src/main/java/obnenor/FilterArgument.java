/*
 * Wraps a native object holding one topic string behind a Java proxy; both constructors register
 * the reference number with Seq, incRefnum bumps it when the proxy is handed back, and equals,
 * hashCode and toString read the topic through the native getter.
 */
package obnenor;

import go.Seq;

import java.util.Arrays;

public final class FilterArgument implements Seq.Proxy {
    
    static {
        // Loading this class first forces the obnenor package (and its native init) to run.
        Obnenor.touch();
    }
    
    private final int refnum;
    
    @Override
    public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * Adopts a reference number for an existing native object.
     */
    FilterArgument(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }
    
    public FilterArgument() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    
    public final native String getTopic();
    
    public final native void setTopic(String v);
    
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof FilterArgument)) {
            return false;
        }
        FilterArgument that = (FilterArgument)o;
        String thisTopic = getTopic();
        String thatTopic = that.getTopic();
        //noinspection SimplifiableIfStatement
        if (thisTopic == null) {
            if (thatTopic != null)
                return false;
        } else if (!thisTopic.equals(thatTopic))
            return false;
        return true;
    }
    
    @Override public int hashCode() {
        // Hashes the topic alone, consistent with equals; a null topic gives 31.
        return Arrays.hashCode(new Object[] {getTopic()});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("FilterArgument").append("{");
        // Topic "a" prints as FilterArgument{Topic:a,}, keeping the trailing comma.
        b.append("Topic:").append(getTopic()).append(",");
        return b.append("}").toString();
    }
}
