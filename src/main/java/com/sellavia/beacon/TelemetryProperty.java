package com.sellavia.beacon;

/**
 * The keys of a beacon's Telemetry. A reading that Messages.FramePayload carries has a proto id:
 * the number of its field there, and the bit that it clears in the payload's telemetryPresence.
 */
public enum TelemetryProperty {
    // what a scan record gives
    macAddress,
    rssi,
    smoothRssi,
    distance,
    rawScanRecord,
    fullPacket,
    packetNum,
    totalPacketCount,
    protocol,
    protocolId,
    encryptionManager,
    name,
    // the frame's header
    frameMarker,
    rawFrame,
    rawData,
    namespace_id,
    instance_id,
    fwVersion,
    crc,
    isEncrypted,
    wasEncrypted,
    isServerDecrypted,
    isHistoryRead,
    hasSBDNotifications,
    // beacon readings
    batteryLevel(1),
    temperature(2),
    avgTemperature(3),
    minTemperature(4),
    maxTemperature(5),
    openingCount(6),
    sequence(7),
    tempRange1(8),
    tempRange2(8),
    tempRange3(8),
    tempRange4(8),
    humidity(9),
    // repeater
    repeatedBeacons,
    // node
    extVoltage,
    isLoraJoined,
    loraRssi,
    loraSnr,
    rssiChart,
    powerState,
    // dongle
    isLowTemperatureAlarm,
    isHighTemperatureAlarm,
    isLowVoltageAlarm,
    isHighVoltageAlarm,
    isSensorErrorAlarm,
    isOpenDoorAlarm,
    isProlongedCompressorUseAlarm,
    isDefrostStatus,
    isCompressorStatus,
    isOpenDoorStatus,
    isExternalPowerSupplyStatus,
    setPointTemperature,
    activeSetPoint,
    temperatureDifferential,
    defrostInterval,
    defrostDuration,
    delayFirstDefrostAfterPowerOn,
    defrostEndTemperature,
    currentEvaporatorTemperature,
    compressorDelayAfterDefrost;

    private final Integer protoId;

    TelemetryProperty() {
        this(null);
    }

    TelemetryProperty(Integer protoId) {
        this.protoId = protoId;
    }

    public Integer getProtoId() {
        return protoId;
    }
}
