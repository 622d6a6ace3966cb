/*
 * Function object that, when invoked, asks the given MainActivity to select a client.
 */
package com.weltabex.easytemp.activities

class SelectClientAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.selectClient()
    }
}
