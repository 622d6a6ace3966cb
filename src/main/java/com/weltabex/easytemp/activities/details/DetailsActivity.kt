package com.weltabex.easytemp.activities.details

/**
 * The push extras use the com.weltabex.syoseasy prefix, unlike the sensors extra below.
 */
const val EXTRA_PUSH_STORE_ID = "com.weltabex.syoseasy.PUSH_STORE_ID"
const val EXTRA_PUSH_TYPE = "com.weltabex.syoseasy.PUSH_TYPE"

const val EXTRA_SENSORS_IS_DOOR = "com.weltabex.easytemp.SENSORS_IS_DOOR"
