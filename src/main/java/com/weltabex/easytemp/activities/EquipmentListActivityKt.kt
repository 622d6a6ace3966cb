/*
 * Intent extra key for the alarm type the equipment list opens with.
 */
package com.weltabex.easytemp.activities

const val EXTRA_EQUIPMENT_ALARM_TYPE = "com.weltabex.syoseasy.EQUIPMENT_ALARM_TYPE"
