package com.zaldaro.bidirectional;

/**
 * Stand-in for the callbacks of the native bidirectional (SyBiDi) engine, which isn't in the tree.
 */
public interface SyBiDiCallback {
    void sendData(byte[] data);

    boolean receivedData(byte[] data, boolean formatted);

    void handshakeStatus(StatusCode status);

    void initiativeStatusUpdated(boolean initiative);

    void onReadySendData();

    void sendStatus(StatusCode status);

    void invokeAfterDelay(long timer, long ms);

    void fatalError(StatusCode status);
}
