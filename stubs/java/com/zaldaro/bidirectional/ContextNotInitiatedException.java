package com.zaldaro.bidirectional;

/**
 * Stand-in for the native bidirectional (SyBiDi) engine's error: a call before the session was
 * started.
 */
public class ContextNotInitiatedException extends Exception {
    public ContextNotInitiatedException() {
        super("The SyBiDi session is not started");
    }
}
