package com.weltabex.easytemp.activities

/**
 * Intent extra keys, prefixed with the app package, for a thing's instance id, namespace id and
 * data.
 */
const val EXTRA_THING_INSTANCE_ID = "com.weltabex.easytemp.THING_INSTANCE_ID"
const val EXTRA_THING_NAMESPACE_ID = "com.weltabex.easytemp.THING_NAMESPACE_ID"
const val EXTRA_THING_DATA = "com.weltabex.easytemp.THING_DATA"
