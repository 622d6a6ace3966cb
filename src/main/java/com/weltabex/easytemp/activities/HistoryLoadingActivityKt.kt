/*
 * Intent extra keys for the history loading screen; scanning passes a sensor's namespace and
 * instance ids.
 */
package com.weltabex.easytemp.activities

const val EXTRA_IS_FROM_DEVICE_PAGE = "com.weltabex.syoseasy.IS_FROM_DEVICE_PAGE"

const val EXTRA_BEACON_NAMESPACE_ID = "com.weltabex.syoseasy.BEACON_NAMESPACE_ID"
const val EXTRA_BEACON_INSTANCE_ID = "com.weltabex.syoseasy.BEACON_INSTANCE_ID"
