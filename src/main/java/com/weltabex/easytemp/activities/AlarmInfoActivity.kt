package com.weltabex.easytemp.activities

/**
 * Intent extra keys, prefixed with the package name to stay unique.
 */
const val EXTRA_SENSORS_IS_DOOR = "com.weltabex.easytemp.SENSORS_IS_DOOR"
const val EXTRA_ALARM_ID = "com.weltabex.easytemp.ALARM_ID"
