/*
 * Intent extra keys for the client id and icon address returned by client selection.
 */
package com.weltabex.easytemp.activities

const val RESULT_CLIENT_ID = "com.weltabex.easytemp.RESULT_CLIENT_ID"
const val RESULT_CLIENT_ICON_ADDRESS = "com.weltabex.easytemp.RESULT_CLIENT_ICON_ADDRESS"
