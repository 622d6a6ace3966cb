/*
 * Callback pair: success with no value, or error with its exception.
 */
package com.zaldaro.syossdk;

public interface TwoStateRunnable {
    void success();
    void error(Exception error);
}
