/*
 * Base for SDK events posted on the default EventBus, either plainly or as sticky.
 */
package com.sellavia.beacon;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;

class BaseEvent implements Serializable {
    public void post() {
        EventBus.getDefault().post(this);
    }

    void postSticky() {
        EventBus.getDefault().postSticky(this);
    }
}
