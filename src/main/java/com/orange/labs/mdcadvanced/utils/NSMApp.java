package com.orange.labs.mdcadvanced.utils;

/**
 * Bytes of one uid summed over the network statistics buckets.
 */
public class NSMApp {
    public final int id;
    private long rx;
    private long tx;

    public NSMApp(int id) {
        this.id = id;
    }

    public long getRx() {
        return rx;
    }

    public long getTx() {
        return tx;
    }

    public void addBytesRx(long bytes) {
        rx += bytes;
    }

    public void addBytesTx(long bytes) {
        tx += bytes;
    }
}
