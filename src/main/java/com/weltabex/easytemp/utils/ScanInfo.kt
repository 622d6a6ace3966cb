/*
 * Parses a 14-character uppercase hexadecimal scan code into a pid, a namespace id and an instance
 * id, and sorts it by pid into sensor, fridge or thing.
 */
package com.weltabex.easytemp.utils

import kotlin.ranges.IntRange
import kotlin.text.Regex

class ScanInfo(scanData: String) {

    var pid: String = ""
        private set
    var namespaceId: String = ""
        private set
    var instanceId: String = ""
        private set

    private var isCorrect = false

    init {
        //  expected format: 4-char pid, 4-char namespace id, 6-char instance id
        if (scanData.matches(Regex("^[A-F0-9]{14}$"))) {
            // Only these four pids are kept, and any other pid leaves pid empty, which makes the
            // scan incorrect.
            when (val pidTemp = scanData.substring(IntRange(0, 3))) {
                "0001", "0005", "0100", "0101" -> pid = pidTemp
                else -> {}
            }

            namespaceId = scanData.substring(IntRange(4, 7))

            val instanceIdTemp = scanData.substring(8)
            if (instanceIdTemp.length == 6) {
                instanceId = instanceIdTemp
            }

            // Input that fails the regex, lowercase hex included, leaves every field empty and
            // isCorrect false; "0005ABCD123456" gives pid 0005, namespace ABCD and instance
            // 123456.
            isCorrect = pid.isNotEmpty() && namespaceId.isNotEmpty() && instanceId.isNotEmpty()
        }
    }

    fun isSensor(): Boolean {
        return pid == "0001" || pid == "0005"
    }

    fun isFridge(): Boolean {
        return pid == "0100"
    }

    fun isThing(): Boolean {
        return pid == "0101"
    }

    fun isCorrectScan(): Boolean {
        return isCorrect
    }

}
