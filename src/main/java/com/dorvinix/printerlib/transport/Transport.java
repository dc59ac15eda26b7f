/*
 * Defines the operations every printer link provides: connecting and disconnecting, sending bytes,
 * reading replies with or without an expected length, and getting or setting a read timeout.
 */
package com.dorvinix.printerlib.transport;

public abstract class Transport {
    public int status = 0;

    public abstract int send(byte[] data);

    public abstract int receiveExpected(byte[] result, int expectedSize);

    public abstract void setTimeout(int milliseconds);

    public abstract boolean connect();

    public abstract int getTimeout();

    public abstract boolean isConnected();

    public abstract int receive(byte[] buffer);

    public abstract boolean disconnect();
}
