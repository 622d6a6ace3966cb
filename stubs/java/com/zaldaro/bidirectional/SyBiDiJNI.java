package com.zaldaro.bidirectional;

import java.util.Arrays;

/**
 * Stand-in for the native bidirectional (SyBiDi) engine, which isn't in the tree: a plain
 * session over the link that the callback writes to. Packets are one kind byte and the rest:
 * HELLO (0x01, type, nonce) is answered by HELLO_ACK (0x81); DATA (0x02, payload) by DATA_ACK
 * (0x82). A packet not answered within the barrier time is sent again while attempts are left,
 * then the operation ends with SBD_RET_CODE_TIMEOUT.
 */
public class SyBiDiJNI {
    private static final byte HELLO = 0x01, DATA = 0x02, ACK = (byte) 0x80;
    private static final long TIMER = 1;

    private SyBiDiCallback callback;
    private byte[] pending;
    private int attemptsLeft;
    private int attempts;
    private long barrierMs;

    public void sybidiInitConnection(int type, int attempts, byte nonce, int transport, int barrierTimeoutMs, SyBiDiCallback callback) {
        this.callback = callback;
        this.attempts = Math.max(1, attempts);
        this.barrierMs = barrierTimeoutMs;
        send(new byte[]{HELLO, (byte) type, nonce});
    }

    public void sybidiSendData(byte[] data, boolean formatted, boolean last) throws ContextNotInitiatedException {
        check();
        byte[] packet = new byte[data.length + 1];
        packet[0] = DATA;
        System.arraycopy(data, 0, packet, 1, data.length);
        send(packet);
    }

    public void sybidiReceivedData(byte[] data) throws ContextNotInitiatedException {
        check();
        if (data.length == 0) return;
        if (data[0] == DATA) {
            callback.receivedData(Arrays.copyOfRange(data, 1, data.length), true);
            callback.sendData(new byte[]{(byte) (DATA | ACK)});
        } else if (pending != null && data[0] == (byte) (pending[0] | ACK)) {
            byte kind = pending[0];
            pending = null;
            if (kind == HELLO) callback.handshakeStatus(StatusCode.SBD_RET_CODE_OK);
            else callback.sendStatus(StatusCode.SBD_RET_CODE_OK);
            callback.onReadySendData();
        }
    }

    public void timerComplete() throws ContextNotInitiatedException {
        check();
        if (pending == null) return;
        if (--attemptsLeft > 0) {
            callback.sendData(pending);
            callback.invokeAfterDelay(TIMER, barrierMs);
            return;
        }
        byte kind = pending[0];
        pending = null;
        if (kind == HELLO) callback.handshakeStatus(StatusCode.SBD_RET_CODE_TIMEOUT);
        else callback.sendStatus(StatusCode.SBD_RET_CODE_TIMEOUT);
        callback.onReadySendData();
    }

    public void sybidiDisconnect() throws ContextNotInitiatedException {
        check();
        pending = null;
        callback = null;
    }

    private void send(byte[] packet) {
        pending = packet;
        attemptsLeft = attempts;
        callback.sendData(packet);
        callback.invokeAfterDelay(TIMER, barrierMs);
    }

    private void check() throws ContextNotInitiatedException {
        if (callback == null) throw new ContextNotInitiatedException();
    }
}
