/*
 * Holds one device reading as a map from TelemetryProperty to a value of any type. fillFromFrame
 * fills it from a locally decoded frame object, and fromServerResponse fills it from a server
 * message. Both paths record the protocol class and protocol id for the kind of device they found,
 * plus identifiers and sensor values. A key that a source doesn't supply stays absent, so the
 * typed get returns null for it. getId and getUniqString build identity strings from the
 * namespace, instance and MAC entries.
 */
package com.sellavia.beacon;

import com.zaldaro.utils.BatteryFrame;
import com.zaldaro.utils.BeaconFrame;
import com.zaldaro.utils.BeaconFrameV2;
import com.zaldaro.utils.DongleFrame;
import com.zaldaro.utils.NodeFrame;
import com.zaldaro.utils.RepeaterFrame;
import com.sellavia.beacon.Messages.Frame;
import com.sellavia.beacon.Messages.ProtocolType;

import java.util.HashMap;

/**
 * Being a plain HashMap, a Telemetry is not synchronized, and each value's type depends on which
 * branch put it.
 */
public class Telemetry extends HashMap<TelemetryProperty, Object> {

    public Telemetry() {
        super();
    }

    /**
     * Copies the entries, not the values: arrays, frames and lists stored in it are shared with
     * the other Telemetry.
     */
    public Telemetry(Telemetry other) {
        super(other);
    }

    /**
     * The cast is unchecked, because T is erased and nothing is verified here. A value of the
     * wrong type throws ClassCastException only where the caller uses it, for example when a
     * Boolean entry is assigned to a String variable.
     */
    public <T> T get(TelemetryProperty key) {
        Object val = super.get(key);
        return val == null ? null : (T) val;
    }

    /**
     * Returns the protocol class recorded by either fill path, such as SellaviaProtocol.class, or
     * null if neither has run.
     */
    public Class getProtocol() {
        return this.get(TelemetryProperty.protocol);
    }

    public ProtocolType getProtocolId() {
        return this.get(TelemetryProperty.protocolId);
    }

    /**
     * Concatenates namespace and instance with no separator, so namespace "ab12" and instance
     * "0001" give "ab120001", and ("ab","c1") and ("abc","1") both give "abc1". A missing entry
     * appears as the text "null". The namespace entry must be a String or absent, because the
     * forced String type throws ClassCastException otherwise. The instance value is cast to Object
     * so that String.valueOf(Object) is chosen rather than the char[] overload, which would try to
     * cast the value to char[].
     */
    public String getId() {
        return this.<String>get(TelemetryProperty.namespace_id) + String.valueOf((Object) this.get(TelemetryProperty.instance_id));
    }

    /**
     * Puts the MAC first, so MAC "M", namespace "N" and instance "I" give "MNI".
     * fromServerResponse sets macAddress, but fillFromFrame does not.
     */
    public String getUniqString() {
        return String.valueOf((Object) this.get(TelemetryProperty.macAddress)) + getId();
    }

    /**
     * Dispatches on the concrete frame class, and the first matching instanceof branch wins. A
     * null or unrecognised object leaves the map untouched. Each branch only puts, never removes,
     * so filling one Telemetry from two different frame kinds leaves keys from the first kind that
     * the second doesn't overwrite.
     */
    public void fillFromFrame(Object frameObj) {

        if (frameObj == null)
            return;

        // Records SYOS_BEACON with SellaviaProtocol.class, the same id that
        // SellaviaProtocol.getProtoId returns. This is the only branch that stores average,
        // minimum and maximum temperature and the four temperature ranges.
        if (frameObj instanceof BeaconFrame) {
            BeaconFrame frame = (BeaconFrame) frameObj;
            this.put(TelemetryProperty.protocol, SellaviaProtocol.class);
            this.put(TelemetryProperty.protocolId, ProtocolType.SYOS_BEACON);
            this.put(TelemetryProperty.frameMarker, frame.getDescriptor().getFrameMarker());
            this.put(TelemetryProperty.rawFrame, frame);
            this.put(TelemetryProperty.namespace_id, frame.getNamespaceId());
            this.put(TelemetryProperty.instance_id, frame.getInstanceId());
            this.put(TelemetryProperty.isHistoryRead, frame.isHistoryRead());
            this.put(TelemetryProperty.isEncrypted, frame.isEncrypted());
            this.put(TelemetryProperty.crc, frame.getCrc());
            this.put(TelemetryProperty.rawData, frame.getRawData());
            this.put(TelemetryProperty.fwVersion, frame.getFirmwareVersion());
            this.put(TelemetryProperty.batteryLevel, frame.getBatteryLevel());
            this.put(TelemetryProperty.openingCount, frame.getOpeningCount());
            this.put(TelemetryProperty.temperature, frame.getTemperature());
            this.put(TelemetryProperty.avgTemperature, frame.getTemperatureAvg());
            this.put(TelemetryProperty.minTemperature, frame.getTemperatureMin());
            this.put(TelemetryProperty.maxTemperature, frame.getTemperatureMax());
            this.put(TelemetryProperty.tempRange1, frame.getTempRange1());
            this.put(TelemetryProperty.tempRange2, frame.getTempRange2());
            this.put(TelemetryProperty.tempRange3, frame.getTempRange3());
            this.put(TelemetryProperty.tempRange4, frame.getTempRange4());
            this.put(TelemetryProperty.sequence, frame.getSequenceNumber());
            this.put(TelemetryProperty.wasEncrypted, frame.getDescriptor().wasEncrypted());
        } else if (frameObj instanceof BeaconFrameV2) {
            BeaconFrameV2 frame = (BeaconFrameV2) frameObj;
            this.put(TelemetryProperty.protocol, SellaviaV2Protocol.class);
            this.put(TelemetryProperty.frameMarker, frame.getDescriptor().getFrameMarker());
            this.put(TelemetryProperty.protocolId, ProtocolType.SYOS_BEACON_V2);
            this.put(TelemetryProperty.rawFrame, frame);
            this.put(TelemetryProperty.namespace_id, frame.getNamespaceId());
            this.put(TelemetryProperty.instance_id, frame.getInstanceId());
            this.put(TelemetryProperty.isHistoryRead, frame.isHistoryRead());
            this.put(TelemetryProperty.isEncrypted, frame.isEncrypted());
            this.put(TelemetryProperty.crc, frame.getCrc());
            this.put(TelemetryProperty.rawData, frame.getRawData());
            this.put(TelemetryProperty.fwVersion, frame.getFirmwareVersion());
            this.put(TelemetryProperty.hasSBDNotifications, frame.hasSBDNotifications());
            // These four readings are put only when the frame reports them, so a missing reading
            // leaves the key absent rather than holding a default. A value from an earlier fill of
            // the same Telemetry stays in place.
            if (frame.hasOpeningCount()) this.put(TelemetryProperty.openingCount, frame.getOpeningCount());
            if (frame.hasTemperature()) this.put(TelemetryProperty.temperature, frame.getTemperature());
            if (frame.hasBatteryLevel()) this.put(TelemetryProperty.batteryLevel, frame.getBatteryLevel());
            if (frame.hasHumidity()) this.put(TelemetryProperty.humidity, frame.getHumidity());
            this.put(TelemetryProperty.sequence, frame.getSequenceNumber());
            this.put(TelemetryProperty.wasEncrypted, frame.getDescriptor().wasEncrypted());
        } else if (frameObj instanceof RepeaterFrame) {
            RepeaterFrame frame = (RepeaterFrame) frameObj;
            this.put(TelemetryProperty.protocol, RepeaterProtocol.class);
            this.put(TelemetryProperty.protocolId, ProtocolType.SYOS_REPEATER);
            this.put(TelemetryProperty.frameMarker, frame.getDescriptor().getFrameMarker());
            this.put(TelemetryProperty.rawFrame, frame);
            this.put(TelemetryProperty.namespace_id, frame.getNamespaceId());
            this.put(TelemetryProperty.instance_id, frame.getInstanceId());
            this.put(TelemetryProperty.isEncrypted, frame.isEncrypted());
            this.put(TelemetryProperty.isHistoryRead, frame.isHistoryRead());
            this.put(TelemetryProperty.crc, frame.getCrc());
            this.put(TelemetryProperty.rawData, frame.getRawData());
            this.put(TelemetryProperty.fwVersion, frame.getFirmwareVersion());
            this.put(TelemetryProperty.batteryLevel, frame.getBatteryLevel());
            this.put(TelemetryProperty.sequence, frame.getSequenceNumber());
            this.put(TelemetryProperty.wasEncrypted, frame.getDescriptor().wasEncrypted());
            this.put(TelemetryProperty.repeatedBeacons, frame.getBeacons());
        } else if (frameObj instanceof NodeFrame) {
            NodeFrame frame = (NodeFrame) frameObj;
            this.put(TelemetryProperty.protocol, NodeProtocol.class);
            this.put(TelemetryProperty.protocolId, ProtocolType.SYOS_NODE);
            this.put(TelemetryProperty.frameMarker, frame.getDescriptor().getFrameMarker());
            this.put(TelemetryProperty.rawFrame, frame);
            this.put(TelemetryProperty.namespace_id, frame.getNamespaceId());
            this.put(TelemetryProperty.instance_id, frame.getInstanceId());
            this.put(TelemetryProperty.isHistoryRead, frame.isHistoryRead());
            this.put(TelemetryProperty.isEncrypted, frame.isEncrypted());
            this.put(TelemetryProperty.crc, frame.getCrc());
            this.put(TelemetryProperty.rawData, frame.getRawData());
            this.put(TelemetryProperty.fwVersion, frame.getFirmwareVersion());
            // The node's getBatteryVoltage value goes under batteryLevel, so a reader must check
            // protocolId to know which quantity that key holds.
            this.put(TelemetryProperty.batteryLevel, frame.getBatteryVoltage());
            this.put(TelemetryProperty.openingCount, frame.getOpeningCount());
            this.put(TelemetryProperty.temperature, frame.getTemperature());
            this.put(TelemetryProperty.extVoltage, frame.getExtVoltage());
            this.put(TelemetryProperty.isLoraJoined, frame.isLoraJoined());
            this.put(TelemetryProperty.loraRssi, frame.getLoraRssi());
            this.put(TelemetryProperty.rssiChart, frame.getRssiChart());
            this.put(TelemetryProperty.loraSnr, frame.getLoraSnr());
            this.put(TelemetryProperty.powerState, frame.getPowerState());
            this.put(TelemetryProperty.sequence, frame.getSequenceNumber());
            this.put(TelemetryProperty.wasEncrypted, frame.getDescriptor().wasEncrypted());
        } else if (frameObj instanceof DongleFrame) {
            DongleFrame frame = (DongleFrame) frameObj;
            this.put(TelemetryProperty.protocol, DongleProtocol.class);
            this.put(TelemetryProperty.protocolId, ProtocolType.SYOS_DONGLE);
            this.put(TelemetryProperty.frameMarker, frame.getDescriptor().getFrameMarker());
            this.put(TelemetryProperty.rawFrame, frame);
            this.put(TelemetryProperty.namespace_id, frame.getNamespaceId());
            this.put(TelemetryProperty.instance_id, frame.getInstanceId());
            this.put(TelemetryProperty.isHistoryRead, frame.isHistoryRead());
            this.put(TelemetryProperty.isEncrypted, frame.isEncrypted());
            this.put(TelemetryProperty.crc, frame.getCrc());
            this.put(TelemetryProperty.rawData, frame.getRawData());
            this.put(TelemetryProperty.fwVersion, frame.getFirmwareVersion());
            this.put(TelemetryProperty.isLowTemperatureAlarm, frame.isLowTemperatureAlarm());
            this.put(TelemetryProperty.isHighTemperatureAlarm, frame.isHighTemperatureAlarm());
            this.put(TelemetryProperty.isLowVoltageAlarm, frame.isLowVoltageAlarm());
            this.put(TelemetryProperty.isHighVoltageAlarm, frame.isHighVoltageAlarm());
            this.put(TelemetryProperty.isSensorErrorAlarm, frame.isSensorErrorAlarm());
            this.put(TelemetryProperty.isOpenDoorAlarm, frame.isOpenDoorAlarm());
            this.put(TelemetryProperty.isProlongedCompressorUseAlarm, frame.isProlongedCompressorUseAlarm());
            this.put(TelemetryProperty.isDefrostStatus, frame.isDefrostStatus());
            this.put(TelemetryProperty.isCompressorStatus, frame.isCompressorStatus());
            this.put(TelemetryProperty.isOpenDoorStatus, frame.isOpenDoorStatus());
            this.put(TelemetryProperty.isExternalPowerSupplyStatus, frame.isExternalPowerSupplyStatus());
            this.put(TelemetryProperty.setPointTemperature, frame.getSetPointTemperature());
            this.put(TelemetryProperty.activeSetPoint, frame.getActiveSetPoint());
            this.put(TelemetryProperty.temperatureDifferential, frame.getTemperatureDifferential());
            this.put(TelemetryProperty.defrostInterval, frame.getDefrostInterval());
            this.put(TelemetryProperty.defrostDuration, frame.getDefrostDuration());
            this.put(TelemetryProperty.delayFirstDefrostAfterPowerOn, frame.getDelayFirstDefrostAfterPowerOn());
            this.put(TelemetryProperty.defrostEndTemperature, frame.getDefrostEndTemperature());
            this.put(TelemetryProperty.currentEvaporatorTemperature, frame.getCurrentEvaporatorTemperature());
            this.put(TelemetryProperty.compressorDelayAfterDefrost, frame.getCompressorDelayAfterDefrost());
            this.put(TelemetryProperty.sequence, frame.getSequenceNumber());
            this.put(TelemetryProperty.wasEncrypted, frame.getDescriptor().wasEncrypted());
        } else if (frameObj instanceof BatteryFrame) {
            BatteryFrame frame = (BatteryFrame) frameObj;
            this.put(TelemetryProperty.protocol, BatteryProtocol.class);
            this.put(TelemetryProperty.frameMarker, frame.getDescriptor().getFrameMarker());
            this.put(TelemetryProperty.protocolId, ProtocolType.SYOS_BATTERY);
            this.put(TelemetryProperty.rawFrame, frame);
            this.put(TelemetryProperty.namespace_id, frame.getNamespaceId());
            this.put(TelemetryProperty.instance_id, frame.getInstanceId());
            this.put(TelemetryProperty.isHistoryRead, frame.isHistoryRead());
            this.put(TelemetryProperty.isEncrypted, frame.isEncrypted());
            this.put(TelemetryProperty.crc, frame.getCrc());
            this.put(TelemetryProperty.rawData, frame.getRawData());
            this.put(TelemetryProperty.fwVersion, frame.getFirmwareVersion());
            this.put(TelemetryProperty.batteryLevel, frame.getBatteryLevel());
            this.put(TelemetryProperty.sequence, frame.getSequenceNumber());
        }
    }

    /**
     * Builds a fresh Telemetry from a server message instead of a decoded frame. A null message
     * throws NullPointerException at the first call on it.
     */
    public static Telemetry fromServerResponse(Frame serverFrame) {
        Telemetry result = new Telemetry();

        // The message needs a frame header and at least one of the three payload kinds; otherwise
        // an empty map comes back, not null.
        if (!(serverFrame.hasPayload() || serverFrame.hasNodePayload() || serverFrame.hasDonglePayload())
            || !serverFrame.hasFrameHeader()) {
            return result;
        }

        // Header fields are shared by all three payload kinds, so they are copied before the
        // payload branch is chosen.
        result.put(TelemetryProperty.macAddress, serverFrame.getFrameHeader().getMacAddress());
        result.put(TelemetryProperty.namespace_id, serverFrame.getFrameHeader().getNamespaceID());
        result.put(TelemetryProperty.instance_id, serverFrame.getFrameHeader().getInstanceID());
        result.put(TelemetryProperty.isEncrypted, serverFrame.getFrameHeader().getIsEncrypted());

        // If several payloads are present, the beacon payload wins over the node payload, and the
        // node payload wins over the dongle payload.
        if (serverFrame.hasPayload()) {
            result.put(TelemetryProperty.protocol, SellaviaProtocol.class);
            result.put(TelemetryProperty.protocolId, ProtocolType.SYOS_BEACON);
            result.put(TelemetryProperty.batteryLevel, serverFrame.getPayload().getBatteryLevel());
            result.put(TelemetryProperty.temperature, serverFrame.getPayload().getTemperature());
            result.put(TelemetryProperty.avgTemperature, serverFrame.getPayload().getTemperatureAvg());
            result.put(TelemetryProperty.minTemperature, serverFrame.getPayload().getTemperatureMin());
            result.put(TelemetryProperty.maxTemperature, serverFrame.getPayload().getTemperatureMax());
            result.put(TelemetryProperty.openingCount, serverFrame.getPayload().getOpeningCount());
            result.put(TelemetryProperty.sequence, serverFrame.getPayload().getSequenceNumber());


            // Each range is taken only if enough ranges exist. Unlike fillFromFrame, a missing
            // range is stored as an explicit null, so containsKey is true while get returns null.
            // For example, with two ranges tempRange1 and tempRange2 hold values and tempRange3
            // and tempRange4 hold null.
            result.put(TelemetryProperty.tempRange1, serverFrame.getPayload().getRangeCount() >= 1 ?
                    serverFrame.getPayload().getRange(0).getValue() : null);
            result.put(TelemetryProperty.tempRange2, serverFrame.getPayload().getRangeCount() >= 2 ?
                    serverFrame.getPayload().getRange(1).getValue() : null);
            result.put(TelemetryProperty.tempRange3, serverFrame.getPayload().getRangeCount() >= 3 ?
                    serverFrame.getPayload().getRange(2).getValue() : null);
            result.put(TelemetryProperty.tempRange4, serverFrame.getPayload().getRangeCount() >= 4 ?
                    serverFrame.getPayload().getRange(3).getValue() : null);
        } else if (serverFrame.hasNodePayload()) {
            result.put(TelemetryProperty.protocol, NodeProtocol.class);
            result.put(TelemetryProperty.protocolId, ProtocolType.SYOS_NODE);
            // As in the frame path, the node's voltage value is stored under batteryLevel.
            result.put(TelemetryProperty.batteryLevel, serverFrame.getNodePayload().getBatteryVoltage());
            result.put(TelemetryProperty.openingCount, serverFrame.getNodePayload().getOpeningCount());
            result.put(TelemetryProperty.temperature, serverFrame.getNodePayload().getTemperature());
            result.put(TelemetryProperty.extVoltage, serverFrame.getNodePayload().getExtVoltage());
            result.put(TelemetryProperty.isLoraJoined, serverFrame.getNodePayload().getIsLoraJoined());
            result.put(TelemetryProperty.loraRssi, serverFrame.getNodePayload().getLoraRssi());
            // Reads exactly indices 0 to 4, so the message must carry at least five chart entries;
            // any extra entries are ignored.
            result.put(TelemetryProperty.rssiChart, new int[]{
                    serverFrame.getNodePayload().getRssiChart(0),
                    serverFrame.getNodePayload().getRssiChart(1),
                    serverFrame.getNodePayload().getRssiChart(2),
                    serverFrame.getNodePayload().getRssiChart(3),
                    serverFrame.getNodePayload().getRssiChart(4)
            });
            result.put(TelemetryProperty.loraSnr, serverFrame.getNodePayload().getLoraSnr());
            // The byte cast keeps only the low 8 bits before NodeFrame.PowerState.fromRaw maps
            // them, so 258 is read as 2. The stored value is a NodeFrame.PowerState.
            result.put(TelemetryProperty.powerState, NodeFrame.PowerState.fromRaw((byte) serverFrame.getNodePayload().getPowerState()));
            result.put(TelemetryProperty.sequence, serverFrame.getNodePayload().getSequenceNumber());
        } else if (serverFrame.hasDonglePayload()) {
            result.put(TelemetryProperty.protocol, DongleProtocol.class);
            result.put(TelemetryProperty.protocolId, ProtocolType.SYOS_DONGLE);
            result.put(TelemetryProperty.isLowTemperatureAlarm, serverFrame.getDonglePayload().getIsLowTemperatureAlarm());
            result.put(TelemetryProperty.isHighTemperatureAlarm, serverFrame.getDonglePayload().getIsHighTemperatureAlarm());
            result.put(TelemetryProperty.isLowVoltageAlarm, serverFrame.getDonglePayload().getIsLowVoltageAlarm());
            result.put(TelemetryProperty.isHighVoltageAlarm, serverFrame.getDonglePayload().getIsHighVoltageAlarm());
            result.put(TelemetryProperty.isSensorErrorAlarm, serverFrame.getDonglePayload().getIsSensorErrorAlarm());
            result.put(TelemetryProperty.isOpenDoorAlarm, serverFrame.getDonglePayload().getIsOpenDoorAlarm());
            result.put(TelemetryProperty.isProlongedCompressorUseAlarm, serverFrame.getDonglePayload().getIsProlongedCompressorUseAlarm());
            result.put(TelemetryProperty.isDefrostStatus, serverFrame.getDonglePayload().getIsDefrostStatus());
            result.put(TelemetryProperty.isCompressorStatus, serverFrame.getDonglePayload().getIsCompressorStatus());
            result.put(TelemetryProperty.isOpenDoorStatus, serverFrame.getDonglePayload().getIsOpenDoorStatus());
            result.put(TelemetryProperty.isExternalPowerSupplyStatus, serverFrame.getDonglePayload().getIsExternalPowerSupplyStatus());
            result.put(TelemetryProperty.setPointTemperature, serverFrame.getDonglePayload().getSetPointTemperature());
            result.put(TelemetryProperty.activeSetPoint, serverFrame.getDonglePayload().getActiveSetPoint());
            result.put(TelemetryProperty.temperatureDifferential, serverFrame.getDonglePayload().getTemperatureDifferential());
            result.put(TelemetryProperty.defrostInterval, serverFrame.getDonglePayload().getDefrostInterval());
            result.put(TelemetryProperty.defrostDuration, serverFrame.getDonglePayload().getDefrostDuration());
            result.put(TelemetryProperty.delayFirstDefrostAfterPowerOn, serverFrame.getDonglePayload().getDelayFirstDefrostAfterPowerOn());
            result.put(TelemetryProperty.defrostEndTemperature, serverFrame.getDonglePayload().getDefrostEndTemperature());
            result.put(TelemetryProperty.currentEvaporatorTemperature, serverFrame.getDonglePayload().getCurrentEvaporatorTemperature());
            result.put(TelemetryProperty.compressorDelayAfterDefrost, serverFrame.getDonglePayload().getCompressorDelayAfterDefrost());
            result.put(TelemetryProperty.sequence, serverFrame.getDonglePayload().getSequenceNumber());
        }

        // Fields the server message doesn't carry, such as rawFrame, crc, frameMarker or
        // wasEncrypted, are never set here, so get returns null for them.
        return result;
    }
}
