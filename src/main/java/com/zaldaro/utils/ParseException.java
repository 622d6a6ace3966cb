package com.zaldaro.utils;

/**
 * A frame that does not follow its layout.
 */
public class ParseException extends Exception {
    public ParseException(String message) {
        super(message);
    }
}
