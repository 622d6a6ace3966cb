package com.sellavia.beaconhistory;

/**
 * What an advertisement tells of the device's history.
 */
public enum PacketType {
    /** records that no phone has read yet */
    newDataAvailable,
    /** everything was read */
    noNewData,
    /** not a frame of a device with a history */
    unknown
}
