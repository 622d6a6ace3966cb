package com.sellavia.beacon;

class ByteUtils {

	private final static char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
	
	/**
	 * Transform signed byte array to unsigned int array
	 * 
	 * @param arr byte array
	 * @return unsigned value of input byte array
	 */
	
	public static int[] toUnsignedIntArray(byte[] arr) {
		if (arr == null) return null;
		int[] res = new int[arr.length];
		for (int i = 0; i < arr.length; i++)
			res[i] = arr[i] & 0x000000FF;
		return res;
	}
	
	public static String arrayToHexString(byte[] bytes) {
		return arrayToHexString(bytes, 0, bytes.length);
	}

	public static String arrayToHexString(byte[] bytes, int offset, int length) {
		if (bytes == null) return null;
		// offset + length must not exceed bytes.length; a length of 0 yields an empty string.
		char[] hexChars = new char[length * 2];
		for (int j = offset; j < offset + length; j++) {
			int v = bytes[j] & 0xFF;
			hexChars[(j - offset) * 2] = HEX_ARRAY[v >>> 4];
			hexChars[(j - offset) * 2 + 1] = HEX_ARRAY[v & 0x0F];
		}
		return new String(hexChars);
	}

	/**
	 * CRC-8 with polynomial 0x31 and initial value 0xFF, high bit first, with no reflection or
	 * final XOR. An empty array returns 0xFF.
	 */
	public static byte crc8(byte []array) {
		byte crc = (byte) 0xff;
		int polynomial = 0x31;

		for (byte b : array) {
			crc ^= b;
			for (int index = 0; index < 8; index++) {
				int shifted = crc << 1;
				// the top bit is tested before the shift
				if ((crc & 0x80) == 0x80) shifted ^= polynomial;
				crc = (byte) shifted;
			}
		}
		return crc;
	}
}
