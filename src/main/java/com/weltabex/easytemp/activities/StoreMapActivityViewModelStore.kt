/*
 * Supplies the given activity's view-model store each time it is invoked.
 */
package com.weltabex.easytemp.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class StoreMapActivityViewModelStore(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
