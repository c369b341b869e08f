/*
 * Static helpers that read unsigned values out of raw byte arrays: a bit field from one byte, a
 * big-endian unsigned int from up to four bytes, and a string from a slice of bytes. When a guard
 * catches a bad range, the helper returns -1, 0 or an empty string instead of throwing.
 */
package com.philips.bluray.security.online;

/**
 * @brief Static class helper to treat raw byte arrays
 */
public class BytesHelper {

	/**
	 * @brief Extract an int value from a byte
	 * @param b : the input byte
	 * @param nInitialbit : initial bit in byte to begin int value extraction (0 = first bit of byte)
	 * @param nNbBit : indicate how many bits to read starting from nInitialbit
	 * @return int value
	 */
	public static int extractBitsFromByte (byte b, int nInitialbit, int nNbBit) {
		// The byte is widened without sign first, so the later right shift pulls in zeros and
		// never sign bits.
		int nval = unsignedByteToInt(b);
		if (nInitialbit < 0) {
			return -1;
		}
		else if ((nInitialbit + nNbBit) > 8) {
			return -1;
		}	
		// Bit 0 is the most significant bit. Example: b=0xB4 (10110100), nInitialbit=2, nNbBit=3:
		// shifting left by 2 gives 0x2D0, masking gives 0xD0, and shifting right by 5 gives 6
		// (binary 110).
		nval <<= nInitialbit;
		// The mask drops the bits pushed above bit 7, so they do not come back in the right shift.
		nval &= 0xff;
		nval >>= (8 - nNbBit);				
		return nval;
	}

	/**
	 * @brief return a String from a raw array of bytes
	 * @param data : data to convert into String
	 * @param uOffset : begin of keeping data in the array
	 * @param uLength : length of the data
	 * @return String
	 */
	public static String acciiByteArrToStr(byte[] data, int uOffset, int uLength) {
		String sValue = "";		
		if (data == null) {
			return sValue;
		}
		// A slice that reaches past the end of the array yields the empty string rather than an
		// exception.
		if ((uOffset + uLength) > data.length) {
			return sValue;
		}	
		sValue = new String(data, uOffset, uLength);
		return sValue;
	}

	/**
	 * @brief Convert an unsigned byte to an int value
	 * @param b : byte value to convert
	 * @return int value
	 */
	public static int unsignedByteToInt(byte b) {
	    // Masking undoes sign extension. For example, (byte)0xF0, which is -16, becomes 240.
	    return (int) b & 0xFF;
	}

	/**
	 * @brief Convert raw array to a 32 bits int unsigned value (int is signed in Java)
	 * @param data : data to convert
	 * @param uStartOffset : begin to convert
	 * @param uLength : size to convert
	 * @return int unsigned value
	 */
	public static int unsignedByteArrToInt(byte[] data, int uStartOffset, int uLength) {
		int sValue = 0;
		
		if (data == null) {
			return sValue;
		}
		/*
		 * This API is not meant for more than 4 bytes data, the result would not fit
		 * */
		if (uLength > 4) {
			return -1;
		}
		int nPosOffset = 0;
		// Bytes are read big-endian, so the last byte gets shift 0. Example: {0x01,0x02} gives
		// 0x02 + (0x01<<8) = 258. With four bytes and the top bit set, the result is negative as a
		// Java int.
		for (int i = uLength - 1; i >= 0; i--) {
			int nTmpVal = unsignedByteToInt(data[uStartOffset + i]);
			sValue += nTmpVal << (8 * nPosOffset);
			nPosOffset++;
		}
		return sValue;
	}

}
