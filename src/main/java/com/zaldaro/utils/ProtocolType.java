/*
 * Identifies a frame's protocol by comparing three of its marker bit fields against each
 * protocol's marker in a fixed order. It returns the first match, or null when none matches.
 */
package com.zaldaro.utils;

public enum ProtocolType {
    SYOS_BEACON,

    SYOS_BEACON_V2,

    SYOS_REPEATER,

    SYOS_NODE,
    SYOS_DONGLE,
    SYOS_BATTERY;

    /**
     * Reads buffer[0], [1] and [3], so the buffer needs at least four bytes. 0xB3 passes the same
     * masked tests that NodeFrameParser applies.
     */
    public static ProtocolType valueOf(byte[] buffer) {
        if (checkDataMarker(buffer, BeaconFrame.FRAME_MARKER)) {
            return SYOS_BEACON;
        }
        if (checkDataMarker(buffer, BeaconFrameV2.FRAME_MARKER)) {
            return SYOS_BEACON_V2;
        }
        if (checkDataMarker(buffer, RepeaterFrame.FRAME_MARKER)) {
            return SYOS_REPEATER;
        }
        if (checkDataMarker(buffer, 0xB3)) {
            return SYOS_NODE;
        }
        if (checkDataMarker(buffer, DongleFrame.FRAME_MARKER)) {
            return SYOS_DONGLE;
        }
        if (checkDataMarker(buffer, BatteryFrame.FRAME_MARKER)) {
            return SYOS_BATTERY;
        }
        return null;
    }

    private static boolean checkDataMarker(byte[] buffer, int[] marker) {
        boolean matched = false;
        for (int candidate : marker) {
            if (checkDataMarker(buffer, candidate)) {
                matched = true;
                break;
            }
        }
        return matched;
    }

    /**
     * One int carries all three fields: bits 0–1 for byte 0, bits 2–5 for byte 1 and bits 6–7 for
     * byte 3.
     */
    private static boolean checkDataMarker(byte[] buffer, int marker) {
        return (buffer[0] & 0x3) == (marker & 0x3) &&
                ((buffer[1] & 0x3C) == (marker & 0x3C)) &&
                ((buffer[3] & 0xC0) == (marker & 0xC0));
    }
}
