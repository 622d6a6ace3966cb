/*
 * Process-wide mutable holder for the sign-in session, phone number and e-mail, which
 * clearAuthData resets together.
 */
package com.weltabex.easytemp.utils

object DataManager {
    var session: String? = null
    var phoneNumberData: String? = null
    var emailData: String? = null

    fun clearAuthData() {
        session = null
        phoneNumberData = null
        emailData = null
    }
}
