// Stand-in for Minecraft's PendingUpdateManager (class_7202): numbers the client's block uses; the server
// acknowledges them by number.
package net.minecraft;

public class class_7202 {
    private int sequence, acknowledged;

    /** Starts a new block use and returns its sequence number. */
    public int next() { return ++sequence; }

    /** getSequence(): the number of the block use in progress. */
    public int method_41942() { return sequence; }

    /** The server acknowledged every use up to {@code seq}. */
    public void acknowledge(int seq) { acknowledged = Math.max(acknowledged, seq); }

    public int acknowledged() { return acknowledged; }
}
