package com.zaldaro.utils;

/**
 * Simple utility methods.
 */
public class Util {
	private final static char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

	/**
	 * Converts array of <code>byte</code> to a String, representing
	 * corresponding array of HEX digits, without any separator.
	 * 
	 * @param bytes
	 *            input array of <code>byte</code>
	 * @return <code>String</code> of HEX digits
	 */
	public static String arrayToHexString(byte[] bytes) {
		return arrayToHexString(bytes, 0, bytes.length);
	}

	/**
	 * Converts array of <code>byte</code> to a String, representing
	 * corresponding array of HEX digits, without any separator.
	 * 
	 * @param bytes
	 *            input array of <code>byte</code>
	 * @param offset
	 *            start offset
	 * @param length
	 *            number of bytes to take from the offset
	 * @return <code>String</code> of HEX digits
	 */
	public static String arrayToHexString(byte[] bytes, int offset, int length) {
		if (bytes == null) {
			return null;
		}
		// Two hex digits per byte, so {0x0A, 0xFF} gives "0AFF"; offset + length must stay within
		// the array.
		char[] hexChars = new char[length * 2];
		int v;
		int j = 0;
		for (int i = offset; i < offset+length; i++) {
			// Masking maps negative bytes to 128..255; without it v >>> 4 on a negative int would
			// index far past HEX_ARRAY.
			v = bytes[i] & 0xFF;
			hexChars[j * 2] = HEX_ARRAY[v >>> 4];
			hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
			j++;
		}
		return new String(hexChars);
	}
	
	/**
	 * Encrypts data using encryptionKey.
	 * 
	 * @param data
	 * @param encryptionKey 
	 * @return encrypted data
	 */
	public static byte[] encryptData(byte[] data, byte[] encryptionKey) {
		return SpeckLib.encryptData(data, encryptionKey);
	}

	/**
	 * Decrypts data using encryptionKey.
	 * 
	 * @param data
	 * @param encryptionKey
	 * @return decrypted data
	 */
	public static byte[] decryptData(byte[] data, byte[] encryptionKey) {
		return SpeckLib.decryptData(data, encryptionKey);
	}

  /**
   * Converts input <code>String</code> MAC address, consisting of colon delimited HEX digits
   * to an equivalent array of <code>byte</code> in reversed order.
   *
   * @param str input <code>String</code> MAC address
   * @return array of <code>byte</code>
   */
  static byte[] macToArray(String str) {
    String[] bytes = str.split(":");
    byte[] result = new byte[bytes.length];

    for (int i=0; i<bytes.length; i++) {
      // Stores parts back to front, so "AA:BB:CC" gives {0xCC, 0xBB, 0xAA}. A non-hex part throws
      // NumberFormatException.
      result[bytes.length-i-1] = Integer.decode("0x" + bytes[i]).byteValue();
    }

    return result;
  }

  /**
   * CRC8 calculation of the input byte array
   * (polynomial 0x31, initial value 0xFF)
   *
   * @param source input byte array
   * @return calculated CRC
   */
  static byte crc8(byte[] source) {
    byte[] crc = new byte[1];

    // An empty source returns this initial 0xFF.
    crc[0] = (byte) 0xFF;

    for (byte c : source) {
      crc[0] = (byte) (crc[0] ^ c);
      for (int i = 0; i < 8; i++) {
        // the high bit is tested before the shift
        int shifted = crc[0] << 1;
        if ((crc[0] & 0x80) == 0x80) {
          shifted ^= 0x31;
        }
        // The cast keeps only the low eight bits of the shifted value.
        crc[0] = (byte) shifted;
      }
    }
    return crc[0];
  }

  /**
   * Conversion utility from byte array to unsigned int array
	 * 
   * @param source input byte array
   */
  public static int[] toUnsignedIntArray(byte[] source) {
	  if (source == null)
		  return null;
	  int length = source.length;
	  int[] result = new int[length];
	  for(int i = 0; i < source.length; i++) {
		  result[i] = 0xFF & source[i];
	  }
	  return result;
  }

  /**
   * Converts array of <code>int</code> to a String, representing
   * corresponding array of HEX digits, without any separator.
   * 
   * @param numbers
   *            input array of <code>int</code>
   * @param offset
   *            start offset
   * @param length
   *            number of values to take from the offset
   * @return <code>String</code> of HEX digits
   */
  public static String arrayToHexString(int[] numbers, int offset, int length) {
    if (numbers == null) {
      return null;
  }
  char[] hexChars = new char[length * 2];
  int v;
  for (int j = 0; j < length; j++) {
    // Values must lie in 0..255, as toUnsignedIntArray produces; larger or negative ones index
    // outside HEX_ARRAY.
    v = numbers[offset + j];
    hexChars[j * 2] = HEX_ARRAY[v >>> 4];
    hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
  }
  return new String(hexChars);
}
}
