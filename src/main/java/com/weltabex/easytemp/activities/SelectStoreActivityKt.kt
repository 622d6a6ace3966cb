/*
 * Intent extra keys for the store id and name returned by store selection.
 */
package com.weltabex.easytemp.activities

const val RESULT_STORE_ID = "com.weltabex.easytemp.RESULT_STORE_ID"
const val RESULT_STORE_NAME = "com.weltabex.easytemp.RESULT_STORE_NAME"
