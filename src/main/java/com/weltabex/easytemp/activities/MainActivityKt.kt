/*
 * Shared intent extra keys and a request code; the deeplink screen passes a store id under
 * EXTRA_ALARM_STORE_ID.
 */
package com.weltabex.easytemp.activities

const val EXTRA_ALARM_STORE_ID = "com.weltabex.easytemp.ALARM_STORE_ID"

const val REQUEST_SELECT_STORE = 101

const val EXTRA_SENSORS_TYPES = "com.weltabex.easytemp.SENSORS_TYPES"
const val EXTRA_SENSORS_TYPE  = "com.weltabex.easytemp.SENSORS_TYPE"
