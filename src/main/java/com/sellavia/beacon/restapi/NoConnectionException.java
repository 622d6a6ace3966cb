/*
 * Checked exception for a missing connection, with a default offline message.
 */
package com.sellavia.beacon.restapi;

public class NoConnectionException extends Exception {

	public NoConnectionException(String detailMessage) {
		super(detailMessage);
	}

	public NoConnectionException() {
		super("The Internet connection appears to be offline");
	}
	
}
