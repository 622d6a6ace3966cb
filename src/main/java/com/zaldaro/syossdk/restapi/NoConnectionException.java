/*
 * Checked exception for a missing network connection, with a default offline message.
 */
package com.zaldaro.syossdk.restapi;

public class NoConnectionException extends Exception {

    public NoConnectionException(String message) {
        super(message);
    }

    public NoConnectionException() {
        super("The Internet connection appears to be offline");
    }
}
