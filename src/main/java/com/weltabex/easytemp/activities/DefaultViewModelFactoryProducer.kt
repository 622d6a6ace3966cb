/*
 * Hands out the activity's default ViewModel factory through a no-argument function, reading it
 * fresh on each call.
 */
package com.weltabex.easytemp.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultViewModelFactoryProducer(private val activity: ComponentActivity) :
    Function0<ViewModelProvider.Factory> {
    override operator fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
