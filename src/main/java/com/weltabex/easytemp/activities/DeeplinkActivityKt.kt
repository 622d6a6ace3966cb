/*
 * Intent extra key carrying the rewritten deeplink URI to opened screens.
 */
package com.weltabex.easytemp.activities

const val EXTRA_DEEPLINK_STRING = "com.weltabex.syos.easy.DEEPLINK_STRING"
