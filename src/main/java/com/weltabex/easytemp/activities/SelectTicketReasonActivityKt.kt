/*
 * Defines the intent extra key passed when opening TicketCommentActivity.
 */
package com.weltabex.easytemp.activities

const val EXTRA_SKIP_SGM: String = "com.weltabex.easytemp.SKIP_SGM"
