/*
 * Maps reserved raw temperature values to error codes. Each constant pairs a code compared against
 * the low 15 bits of a value (CheckHPValue) with one compared against the low 8 bits
 * (CheckLPValue); a value matching no constant yields NO_ERROR.
 */
package com.sellavia.beacon;

public enum TemperatureErrorCode {
    NO_ERROR(0, 0),
    MODBUS_ABOVE_ERROR(0x7FF, 0x7F),        // "Above" temperature error via Modbus
    MODBUS_BELOW_ERROR(0x7FE, 0x7E),        // "Below" temperature error via Modbus
    MODBUS_NA_ERROR(0x7FD, 0x7D);           // temperature N/A via Modbus


    private int hpCode;
    private int lpCode;

    TemperatureErrorCode(int hp, int lp) {
        hpCode = hp;
        lpCode = lp;
    }

    public int getHpCode() {
        return hpCode;
    }

    public int getLpCode() {
        return lpCode;
    }

    /**
     * Upper bits are ignored: 0x87FF masks to 0x7FF and returns MODBUS_ABOVE_ERROR.
     */
    public static TemperatureErrorCode CheckHPValue(int value) {
        for (TemperatureErrorCode tErrorCode : TemperatureErrorCode.values()) {
            if ((value & 0x7FFF) == tErrorCode.getHpCode()) {
                return tErrorCode;
            }
        }
        return TemperatureErrorCode.NO_ERROR;
    }

    /**
     * Only the low byte counts, so 0x17E gives MODBUS_BELOW_ERROR.
     */
    public static TemperatureErrorCode CheckLPValue(int value) {
        for (TemperatureErrorCode tErrorCode : TemperatureErrorCode.values()) {
            if ((value & 0xFF) == tErrorCode.getLpCode()) {
                return tErrorCode;
            }
        }
        return TemperatureErrorCode.NO_ERROR;
    }

}
