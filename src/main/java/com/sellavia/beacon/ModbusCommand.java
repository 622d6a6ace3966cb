/*
 * Builds and parses one register frame. It holds id 0x02, a length byte, the operation (READ 1 or
 * WRITE 2), the 16-bit address high byte first, a register count of 1, then any value bytes. Reads
 * carry no value and length 6; writes set length to the value bytes plus 4. Writing 5 to
 * SET_POINT_1 yields {0x02, 0x06, 0x02, 0x60, 0x0B, 0x01, 0x00, 0x05}, and the byte-array
 * constructor turns that back into address 0x600B and value {0x00, 0x05}.
 */
package com.sellavia.beacon;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;

public class ModbusCommand {

    public static final int READ = 0b00000001;
    public static final int WRITE = 0b00000010;

    public static final int ACTIVE_SET_POINT_NUMBER = 0x6008;
    public static final int SET_POINT_TURBO = 0x600A;
    public static final int SET_POINT_ECO = 0x6009;
    public static final int SET_POINT_1 = 0x600B;
    public static final int SET_POINT_2 = 0x600C;
    public static final int SET_POINT_3 = 0x600D;
    public static final int ECO_MODE_ON_OFF = 0x7002;

    public static final int TURBO_CYCLE_START_STOP = 0x7008;
    public static final int SP1_MODE_ON_OFF = 0x7003;
    public static final int SP2_MODE_ON_OFF = 0x7004;
    public static final int SP3_MODE_ON_OFF = 0x7005;

    public static final int DIFFERENTIAL_ECO_MODE = 0x6018;
    public static final int DIFFERENTIAL_NORM_MODE = 0x6017;
    public static final int DIFFERENTIAL_TURBO_MODE = 0x2816;

    public static final int DEFROST_INTERVAL = 0x601b;
    public static final int DEFROST_DURATION = 0x601d;
    public static final int DEFROST_STOP_TEMPERATURE = 0x601e;
    public static final int DELAY_FIRST_DEFROST_AFTER_POWER_ON = 0x601c;
    public static final int COMPRESSOR_DELAY_AFTER_DEFROST = 0x601f;

    /**
     * With source retention these annotations only mark which ints are meant; they are dropped
     * from the class file and check nothing.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MODBUS_OP {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface MODBUS_COMMAND {
    }

    private final byte id = 0x02;
    private byte length = 6;
    private byte operation;
    private int address;
    private byte regNumber = 1;
    private byte[] value;

    public ModbusCommand(@MODBUS_COMMAND int address) {
        this.address = address;
        operation = READ;
    }

    public ModbusCommand(@MODBUS_COMMAND int address, byte[] value) {
        this.address = address;
        operation = WRITE;
        this.value = value;
        length = (byte) (value.length + 4);
    }

    public ModbusCommand(byte[] msg) {
        // A frame shorter than 6 bytes or with another id is left unparsed, with address 0,
        // operation 0 and value null.
        if (msg.length < 6 || msg[0] != id) {
            return;
        }

        length = msg[1];
        operation = msg[2];
        // Masking with 255 undoes sign extension of each byte, so {0x80, 0x01} becomes 0x8001
        // rather than a negative int.
        address = (msg[3] & 255) << 8 | (msg[4] & 255);
        regNumber = msg[5];

        if (msg.length == 6) {
            return;
        }

        int valueLength = length - 4;
        // The declared length decides how many value bytes are copied. A length below 4, or one
        // claiming more bytes than the frame holds, leaves value null, while extra trailing bytes
        // are ignored.
        if (valueLength < 0 || valueLength > msg.length - 6) {
            return;
        }

        value = new byte[valueLength];
        System.arraycopy(msg, 6, value, 0, value.length);
    }

    public byte[] getMessage() {
        byte[] msg;

        // Any operation other than READ is encoded as a write, so value must be set for it.
        if (operation == READ) {
            msg = new byte[6];
        } else {
            msg = new byte[6 + value.length];
        }

        int i = 0;
        msg[i++] = id;
        msg[i++] = length;
        msg[i++] = operation;
        msg[i++] = (byte) ((address >> 8) & 0xFF); // start address high
        msg[i++] = (byte) (address & 0xFF); // start address low
        msg[i++] = regNumber;

        if (operation == WRITE) {
            for (byte b : value) {
                msg[i++] = b;
            }
        }

        return msg;
    }

    public @MODBUS_COMMAND int getCommand() {
        return address;
    }

    public boolean isCommand(@MODBUS_COMMAND int cmd) {
        return address == cmd;
    }

    public byte[] getValue() {
        return value;
    }

    /**
     * Reads the first two bytes as a signed big-endian short, so {0xFF, 0x38} gives -200; fewer
     * than two bytes throw BufferUnderflowException.
     */
    public int getIntValue() {
        return convertByteArrayToInt(value);
    }

    public void setValue(byte[] value) {
        this.value = value;
        length = (byte) (value.length + 4);
    }

    /**
     * One 16-bit register, big-endian two's complement: 5 gives {0x00, 0x05}, 200 gives {0x00, 0xC8}.
     */
    public static byte[] convertIntToByteArray(int value) {
        // Values outside the short range keep only their low 16 bits: 70000 (0x11170) becomes
        // {0x11, 0x70}, which reads back as 4464.
        return ByteBuffer.allocate(2).putShort((short) value).array();
    }

    public static int convertByteArrayToInt(byte[] value) {
        ByteBuffer bb = ByteBuffer.wrap(value);
        return bb.getShort();
    }
}
