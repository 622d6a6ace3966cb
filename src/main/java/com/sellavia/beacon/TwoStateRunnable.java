/*
 * Callback contract with one method for success and one for a failure with its exception.
 */
package com.sellavia.beacon;

public interface TwoStateRunnable {

    void success();
    void error(Exception e);

}
