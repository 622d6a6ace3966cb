/*
 * Serializable event base whose post and postSticky do nothing here.
 */
package com.zaldaro.syossdk;

import java.io.Serializable;

class BaseEvent implements Serializable {

    public void post() {}

    void postSticky() {}
}
