/*
 * A function object returning the activity's ViewModelStore, read from the activity on each call.
 */
package com.weltabex.easytemp.activities.details

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
