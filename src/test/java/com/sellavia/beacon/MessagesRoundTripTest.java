/*
 * Builds a server reply with the protobuf builders, turns it into bytes, and parses it back as a
 * receiver would. The parsed frames then go through Telemetry.fromServerResponse. One frame
 * carries a beacon payload and the other a node payload, so both kinds of conversion are
 * exercised. The tests also check that a submessage set to 0 is still present after the round trip
 * while an unset one is not, and that a frame with a header but no payload gives empty telemetry.
 */
package com.sellavia.beacon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaldaro.utils.NodeFrame;

import org.junit.Test;

/**
 * The server's reply, written with the schema and read back as the UDP path reads it.
 */
public class MessagesRoundTripTest {

    /**
     * Both frames share this header. The telemetry id joins the namespace and instance ids, so
     * "1A2B" plus "3C4D5E" gives the "1A2B3C4D5E" checked below.
     */
    private static Messages.FrameDescriptor header() {
        return Messages.FrameDescriptor.newBuilder().setMacAddress("C4:7F:51:0A:12:3B")
                .setNamespaceID("1A2B").setInstanceID("3C4D5E").setIsEncrypted(true).build();
    }

    @Test
    public void decodedFramesOfTheReplyBecomeTelemetry() throws Exception {
        // Two lastDeviceCommandId entries are added: one whose value is explicitly 0 and one left
        // empty. This is what lets the presence checks below tell them apart.
        Messages.UdpResponse sent = Messages.UdpResponse.newBuilder()
                .setSequence(41).setCode(Messages.ServerResponse.OK).setNextTransmitDelay(45000)
                .addFrame(Messages.Frame.newBuilder().setFrameHeader(header())
                        .setPayload(Messages.FramePayload.newBuilder().setBatteryLevel(3030).setTemperature(-2.5f)
                                .setOpeningCount(5).setSequenceNumber(9)
                                .addRange(Messages.TemperatureRange.newBuilder().setValue(1))
                                .addRange(Messages.TemperatureRange.newBuilder().setValue(2))))
                .addFrame(Messages.Frame.newBuilder().setFrameHeader(header())
                        .setNodePayload(Messages.NodePayload.newBuilder().setBatteryVoltage(2430).setPowerState(1)
                                .addRssiChart(1).addRssiChart(2).addRssiChart(3).addRssiChart(4).addRssiChart(200)))
                .addFwUpdate(7).addFwUpdate(0)
                .addLastDeviceCommandId(Messages.DeviceCommandId.newBuilder().setValue(0))
                .addLastDeviceCommandId(Messages.DeviceCommandId.newBuilder())
                .build();

        // Going through bytes means field presence is checked as the wire format keeps it, not as
        // the builder held it.
        Messages.UdpResponse received = Messages.UdpResponse.parseFrom(sent.toByteArray());
        assertEquals(41, received.getSequence());
        assertEquals(45000, received.getNextTransmitDelay());
        // an id of 0 is still a command waiting; an unset one is none
        assertTrue(received.getLastDeviceCommandId(0).hasValue());
        assertFalse(received.getLastDeviceCommandId(1).hasValue());

        // The frame with a beacon payload is read as the SYOS_BEACON protocol.
        Telemetry beacon = Telemetry.fromServerResponse(received.getFrame(0));
        assertEquals(Messages.ProtocolType.SYOS_BEACON, beacon.getProtocolId());
        assertEquals("1A2B3C4D5E", beacon.getId());
        assertEquals(Boolean.TRUE, beacon.get(TelemetryProperty.isEncrypted));
        assertEquals(-2.5f, beacon.<Float>get(TelemetryProperty.temperature), 1e-6);
        // Two ranges were added, with values 1 and 2, so tempRange2 reads 2.
        assertEquals(Integer.valueOf(2), beacon.get(TelemetryProperty.tempRange2));
        // tempRange3 is present as a key but maps to null, so a missing third range shows up as an
        // empty slot rather than as an absent key.
        assertTrue(beacon.containsKey(TelemetryProperty.tempRange3));
        assertNull(beacon.get(TelemetryProperty.tempRange3));

        // The frame with a node payload is read as NodeProtocol instead.
        Telemetry node = Telemetry.fromServerResponse(received.getFrame(1));
        assertEquals(NodeProtocol.class, node.getProtocol());
        // The powerState value 1 that was sent is read back as EXTERNAL.
        assertEquals(NodeFrame.PowerState.EXTERNAL, node.get(TelemetryProperty.powerState));
        // The RSSI chart comes back as an int array in the order it was sent, with 200 kept as it
        // is.
        assertArrayEquals(new int[]{1, 2, 3, 4, 200}, node.get(TelemetryProperty.rssiChart));
    }

    @Test
    public void aFrameWithoutHeaderOrPayloadGivesNoTelemetry() throws Exception {
        // This frame has a header but neither kind of payload, and it is round-tripped through
        // bytes before conversion.
        Messages.Frame noPayload = Messages.Frame.parseFrom(Messages.Frame.newBuilder().setFrameHeader(header()).build().toByteArray());
        assertTrue(Telemetry.fromServerResponse(noPayload).isEmpty());
    }
}
