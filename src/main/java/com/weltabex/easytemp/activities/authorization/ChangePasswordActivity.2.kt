package com.weltabex.easytemp.activities.authorization

/**
 * Intent extra key for passing change-password configuration to ChangePasswordActivity.
 */
const val EXTRA_CONFIG_CHANGE_PASSWORD = "com.weltabex.syoseasy.CONFIG_CHANGE_PASSWORD"
