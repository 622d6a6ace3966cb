/*
 * Builds 24-byte frames by hand and checks that the beacon, dongle, node and beacon-v2 parsers
 * read them back. frame() writes a 4-byte header, then a 2-byte namespace id, a 3-byte instance id
 * and a 15-byte payload. The header holds the marker bits, the encrypted flag, the firmware bits
 * and a CRC. For an encrypted frame, the CRC and the payload are encrypted together as one 16-byte
 * block. KEYS holds the frames' key for namespace 1A2B and is reset before each test, so parsers
 * given it can decrypt, while a manager holding another key leaves the frame encrypted.
 */
package com.zaldaro.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * The parsers on 24-byte frames laid out as SyosDescriptor and the frame classes describe them.
 */
public class FrameParsersTest {
    private static final String MAC = "C4:7F:51:0A:12:3B";
    private static final byte[] KEY = "0123456789abcdef".getBytes();

    /** A frame: the header with the given marker and flags, namespace 0x1A2B, instance 0x3C4D5E. */
    private static byte[] frame(int marker, boolean encrypted, int firmware, byte[] payload) {
        // XORs the CRC-8 of the MAC's bytes with the CRC-8 of the payload, so the check depends on
        // both the device address and the payload.
        byte crc = (byte) (Util.crc8(Util.macToArray(MAC)) ^ Util.crc8(payload));
        byte[] body = payload;
        if (encrypted) {
            // The CRC in byte 0 and the 15 payload bytes fill one cipher block; after encryption,
            // byte 0 goes into the header's CRC slot and the other 15 bytes become the body.
            byte[] block = new byte[16];
            block[0] = crc;
            System.arraycopy(payload, 0, block, 1, 15);
            block = Util.encryptData(block, KEY);
            crc = block[0];
            body = Arrays.copyOfRange(block, 1, 16);
        }
        ByteBuffer b = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        // Byte 0 holds the marker bits 0-1, 0x04 for encrypted, and firmware bits 6-9 in the high
        // nibble; for firmware 300, (300 >> 2) & 0xF0 = 0x40.
        b.put((byte) ((marker & 0x03) | (encrypted ? 0x04 : 0) | ((firmware >> 2) & 0xF0)));
        b.put((byte) (marker & 0x3C));
        b.put(crc);
        // Byte 3 holds the marker bits 6-7 and firmware bits 0-5; for marker 0xA3 and firmware 300
        // this is 0x80 | 0x2C = 0xAC.
        b.put((byte) ((marker & 0xC0) | (firmware & 0x3F)));
        // Little-endian namespace, then the instance written low byte first, so 0x3C4D5E reads
        // back as "3C4D5E".
        b.putShort((short) 0x1A2B).put((byte) 0x5E).put((byte) 0x4D).put((byte) 0x3C);
        return b.put(body).array();
    }

    /**
     * The anonymous subclass only supplies getUserId, which returns 0.
     */
    private static final StaticKeyEncryptionManager KEYS = new StaticKeyEncryptionManager("1A2B", KEY) {
        @Override
        public long getUserId() {
            return 0;
        }
    };

    @Before
    public void useTheFramesKey() {
        // Stores the frames' key under 1A2B again, so every test starts from the same key.
        KEYS.setKey("1A2B", KEY);
    }

    /**
     * Returns a new array with the same 15 bytes on each call, so the decrypted raw data can be
     * compared against a fresh copy.
     */
    private static byte[] beaconPayload() {
        // battery (3030 - 1630) / 8, opening count 5 with temperature -2.5 (-50 in 12 bits),
        // avg/min/max 21.0/19.5/22.0, ranges 1..4, sequence 9
        return ByteBuffer.allocate(15).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 175).putInt(5 << 12 | (-50 & 0xFFF)).put((byte) 2).put((byte) -1).put((byte) 4)
                .put(new byte[]{0x01, 0x20, 0x00, 0x03, 0x40, 0x00}).put((byte) 9).array();
    }

    @Test
    public void beaconFrameParsesPlainAndEncrypted() throws Exception {
        // Firmware 300 needs bits from both byte 0 and byte 3 of the header, so reading back 300
        // checks that the two parts are combined.
        BeaconFrame plain = new BeaconFrameParser(null).parse(frame(0xA3, false, 300, beaconPayload()), MAC);
        assertEquals("1A2B", plain.getNamespaceId());
        assertEquals("3C4D5E", plain.getInstanceId());
        assertEquals(300, plain.getFirmwareVersion());
        assertEquals(3030, plain.getBatteryLevel());
        assertEquals(5, plain.getOpeningCount());
        assertEquals(-2.5f, plain.getTemperature(), 1e-4);
        assertEquals(19.5f, plain.getTemperatureMin(), 1e-4);
        assertEquals(2, plain.getTempRange2());
        assertEquals(4, plain.getTempRange4());
        assertEquals(9, plain.getSequenceNumber());

        // After decryption the frame reports itself as not encrypted, while its descriptor records
        // that it was, and its raw data equals the plain payload.
        BeaconFrame decrypted = new BeaconFrameParser(KEYS).parse(frame(0xA3, true, 300, beaconPayload()), MAC);
        assertFalse(decrypted.isEncrypted());
        assertTrue(decrypted.getDescriptor().wasEncrypted());
        assertEquals(-2.5f, decrypted.getTemperature(), 1e-4);
        assertArrayEquals(beaconPayload(), decrypted.getRawData());
    }

    @Test
    public void encryptedFrameWithoutItsKeyStaysEncrypted() throws Exception {
        EncryptionManager otherKey = new StaticKeyEncryptionManager("1A2B", "fedcba9876543210".getBytes()) {
            @Override
            public long getUserId() {
                return 0;
            }
        };
        byte[] payload = new byte[15];
        payload[0] = 0x01;
        // The parser is given a manager holding a different key for the same namespace.
        DongleFrame frame = new DongleFrameParser(otherKey).parse(frame(0xA4, true, 1, payload), MAC);
        assertTrue(frame.isEncrypted());
        assertFalse(frame.isLowTemperatureAlarm());
    }

    @Test
    public void dongleAndNodeFramesDecodeTheirFields() throws Exception {
        // Per the assertions below, 0x2A carries active set point 2 in its high nibble, the short
        // -185 reads as -18.5 and -360 reads as -18.0, and 77 in the last byte is the sequence
        // number.
        byte[] dongle = ByteBuffer.allocate(15).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 0x22).put((byte) (0x0A | 2 << 4)).putShort((short) -185).put((byte) 20)
                .put((byte) 6).put((byte) 30).put((byte) 90).putShort((short) 80).putShort((short) -360)
                .put((byte) 4).put((byte) 0).put((byte) 77).array();
        // Encrypted with KEYS, so this also exercises the decrypting path of the dongle parser.
        DongleFrame d = new DongleFrameParser(KEYS).parse(frame(0xA4, true, 1, dongle), MAC);
        assertTrue(d.isHighTemperatureAlarm() && d.isOpenDoorAlarm() && !d.isLowVoltageAlarm());
        assertTrue(d.isCompressorStatus() && d.isExternalPowerSupplyStatus() && !d.isDefrostStatus());
        assertEquals(2, d.getActiveSetPoint());
        assertEquals(-18.5f, d.getSetPointTemperature(), 1e-4);
        assertEquals(-18.0f, d.getCurrentEvaporatorTemperature(), 1e-4);
        assertEquals(77, d.getSequenceNumber());

        // Per the assertions below, 400 in the low 12 bits reads as 20.0, 120 as 12000 external
        // voltage, flag byte 0x03 as joined with external power, -97 as the RSSI, and 200 stays
        // 200 in the chart, read as unsigned.
        byte[] node = ByteBuffer.allocate(15).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 100).putInt(3 << 12 | 400).put((byte) 120).put((byte) (0x01 | 1 << 1))
                .put((byte) -97).put((byte) -6).put(new byte[]{1, 2, 3, 4, (byte) 200}).put((byte) 12).array();
        NodeFrame n = new NodeFrameParser(null).parse(frame(0xB3, false, 7, node), MAC);
        assertEquals(20.0f, n.getTemperature(), 1e-4);
        assertEquals(12000, n.getExtVoltage());
        assertTrue(n.isLoraJoined());
        assertEquals(NodeFrame.PowerState.EXTERNAL, n.getPowerState());
        assertEquals(-97, n.getLoraRssi());
        assertArrayEquals(new int[]{1, 2, 3, 4, 200}, n.getRssiChart());
    }

    @Test
    public void beaconV2ReportsOnlyTheReadingsItsFlagsName() throws Exception {
        // Flag byte 0x8A names exactly three readings; per the assertions, 90 reads as 4.5 and 91
        // as 45.5.
        byte[] v2 = ByteBuffer.allocate(15).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) (0x02 | 0x08 | 0x80)).put((byte) 0).putShort((short) 90).putInt(0).put((byte) 91)
                .put(new byte[5]).put((byte) 3).array();
        BeaconFrameV2 f = new BeaconFrameV2Parser(null).parse(frame(0xD1, false, 2, v2), MAC);
        assertEquals(0xD1, f.getDescriptor().getFrameMarker());
        assertTrue(f.hasTemperature() && f.hasHumidity() && f.hasSBDNotifications());
        assertFalse(f.hasBatteryLevel() || f.hasOpeningCount());
        assertEquals(4.5f, f.getTemperature(), 1e-4);
        assertEquals(45.5f, f.getHumidity(), 1e-4);
        // ProtocolType picks the type from the frame bytes alone, here from marker 0xD1.
        assertEquals(ProtocolType.SYOS_BEACON_V2, ProtocolType.valueOf(frame(0xD1, false, 2, v2)));
    }

    @Test
    public void malformedFramesAreRejected() {
        byte[] good = frame(0xA3, false, 1, beaconPayload());
        byte[] badCrc = good.clone();
        // Flipping one bit of the last payload byte no longer matches the CRC.
        badCrc[23] ^= 0x01;
        assertThrows(ParseException.class, () -> new BeaconFrameParser(null).parse(badCrc, MAC));
        // A valid beacon frame with marker 0xA3 is rejected by the dongle parser, and a frame cut
        // to 20 bytes is rejected by the battery parser.
        assertThrows(ParseException.class, () -> new DongleFrameParser(null).parse(good, MAC));
        assertThrows(ParseException.class, () -> new BatteryFrameParser(null).parse(Arrays.copyOf(good, 20), MAC));
        // Raw power state 3 maps to no PowerState, so fromRaw returns null.
        assertNull(NodeFrame.PowerState.fromRaw((byte) 3));
    }
}
