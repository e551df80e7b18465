/*
 * Converts between raw device byte buffers, hex text and display strings. Readers take a byte
 * array and an offset and decode fixed-width integers, little-endian in most methods and
 * big-endian in those with Moto in their names, then render them as decimal, hex, binary, float or
 * time text. The set methods write values back in either order, and the hex-string parsers decode
 * text whose byte pairs are stored little-endian. Hex dump and hex view helpers lay out rows for
 * display, and convertToDouble and convertStringToDouble turn shown values such as "1Ah",
 * durations and dates back into numbers. All members are static and no mutable state is shared;
 * callers must pass offsets with enough bytes left, or the array access throws.
 */
package town.dataserver.tools;

import com.ibm.ts.citi.logging.LoggerCommand;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DataFormat {

	/**
	 * Radix passed by convertToDouble when the text ends in "h"; BASE_TEN is used for all other
	 * text.
	 */
	public static final int BASE_HEX = 16;
	public static final int BASE_TEN = 10;

	/**
	 * Size of the four-character code that getFirmwareFromLinkLevel builds from its alphabet
	 * lookups.
	 */
	public static final int FIRMWARE_LENGTH = 4;

	/* get byte as string, i.e. "FE" */
	public static byte getByteFromString(String hexString, int i2CReadData) {
		// Takes the two hex digits starting at index i2CReadData, so the string must reach index
		// i2CReadData + 1. The pair then goes through the single-string overload, so "FE" gives
		// -2.
		char[] chars = new char[2];
		chars[0] = hexString.charAt(i2CReadData);
		chars[1] = hexString.charAt(i2CReadData + 1);
		return getByteFromString(new String(chars));
	}

	public static short getShortFromHexString(String shortAsString) {
		char[] chars = new char[4];
		// Pads on the right, then swaps the byte pairs so the digits read little-endian: "3412"
		// gives 0x1234, and "34" becomes "3400", i.e. 0x0034. Parsing as int before the cast lets
		// "FFFF" become -1 instead of throwing.
		while (shortAsString.length() < 4) {
			shortAsString = shortAsString + "0";
		}
		chars[0] = shortAsString.charAt(2);
		chars[1] = shortAsString.charAt(3);
		chars[2] = shortAsString.charAt(0);
		chars[3] = shortAsString.charAt(1);
		return (short) Integer.parseInt(new String(chars), 16);
	}

	/**
	 * Pads on the right to eight digits, then reverses the four byte pairs: "78563412" gives
	 * 0x12345678 and "FF" becomes "FF000000", which reads as 255. Parsing as a long before the int
	 * cast turns "FFFFFFFF" into -1 instead of throwing, and digits past the eighth are ignored.
	 */
	public static int getIntegerFromHexString(String intAsString) {
		char[] chars = new char[8];
		while (intAsString.length() < 8) {
			intAsString = intAsString + "0";
		}
		chars[0] = intAsString.charAt(6);
		chars[1] = intAsString.charAt(7);
		chars[2] = intAsString.charAt(4);
		chars[3] = intAsString.charAt(5);
		chars[4] = intAsString.charAt(2);
		chars[5] = intAsString.charAt(3);
		chars[6] = intAsString.charAt(0);
		chars[7] = intAsString.charAt(1);
		return (int) Long.parseLong(new String(chars), 16);
	}

	public static long getLongFromHexString(String longAsString) {
		while (longAsString.length() < 16) {
			longAsString = longAsString + "0";
		}
		long lower = getIntegerFromHexString(longAsString.substring(8, 16));
		long higher = getIntegerFromHexString(longAsString.substring(0, 8));
		// The first eight digits are the low half, the last eight the high half.
		return lower << 32 | (higher & 0xFFFFFFFFL);
	}

	public static BigInteger getBigInteger(byte[] bytes, int offset, int length) {

		int x = length - 1;
		byte[] twelfthPart = new byte[8];
		// Every length lands right-aligned. Under 8 bytes the top bytes stay zero, so the result is
		// unsigned: 01 00 00 80 gives 2147483649.
		int z = 8 - length; // starting point in twelvthPart

		// Walks the source from its last byte to its first, so bytes[offset] lands in index 7 and
		// the little-endian input ends up in the big-endian order BigInteger expects. A length
		// above 8 makes z negative and throws.
		while (x >= 0) {
			twelfthPart[z] = bytes[offset + x];
			x--;
			z++;
		}
		return new BigInteger(twelfthPart);

	}
	
	public static BigInteger getBigIntegerMoto(byte[] bytes, int offset, int length) {

		int x = length - 1;
		byte[] twelfthPart = new byte[8];
		// The big-endian bytes are copied right-aligned from index 7 backward, so lengths under 8
		// read as unsigned. length must not exceed 8.
		int z = 7; // starting point in twelvthPart

		// Both indexes count down, so the bytes keep their order and only shift to the right end:
		// 01 00 with length 2 gives 256.
		while (x >= 0) {
			twelfthPart[z] = bytes[offset + x];
			x--;
			z--;
		}
		return new BigInteger(twelfthPart);

	}

	/**
	 * Masks off sign extension, so bytes read 0 to 255: (byte) 0xFE gives 254.
	 */
	public static int getByteValueAsInt(byte value) {
		return value & 255;
	}

	/**
	 * Reads two little-endian bytes as an unsigned value from 0 to 65535: 34 12 gives 0x1234,
	 * which is 4660. Each byte is masked after widening, so a negative low byte can't set the high
	 * bits.
	 */
	public static int getShortValueAsInt(byte[] bytes, int offset) {
		int value;
		value = (bytes[offset + 1] << 8 & 0xFF00) + (bytes[offset] & 0xFF);

		return value;
	}

	/**
	 * Little-endian 32-bit read. The masked fields don't overlap, so adding them equals OR-ing
	 * them. The top byte keeps its sign: 00 00 00 80 gives Integer.MIN_VALUE, and FF 00 00 00
	 * gives 255.
	 */
	public static int getValueAsInt(byte[] bytes, int offset) {
		int value;
		value = (bytes[offset + 3] << 24 & 0xFF000000)
				+ (bytes[offset + 2] << 16 & 0xFF0000)
				+ (bytes[offset + 1] << 8 & 0xFF00) + (bytes[offset] & 0xFF);
		return value;
	}
	
	/**
	 * Big-endian counterpart of getValueAsInt: 12 34 56 78 gives 0x12345678.
	 */
	public static int getValueAsIntMoto(byte[] bytes, int offset) {
		int value;
		value = (bytes[offset + 0] << 24 & 0xFF000000)
				+ (bytes[offset + 1] << 16 & 0xFF0000)
				+ (bytes[offset + 2] << 8 & 0xFF00) + (bytes[offset + 3] & 0xFF);
		return value;
	}
	
	/**
	 * Big-endian unsigned 16-bit read: 12 34 gives 4660 and FF FF gives 65535, never a negative
	 * number.
	 */
	public static int getValueAsShortMoto(byte[] bytes, int offset) {
		int value;
		value = (bytes[offset + 0] << 8 & 0xFF00) + (bytes[offset + 1] & 0xFF);
		return value;
	}

	public static long getValueAsLong(byte[] bytes, int offset) {
		long value = 0L;
		int x;
		byte[] twelfthPart = new byte[8];

		// Reverses the eight little-endian bytes into big-endian order. Because all eight are
		// filled, BigInteger sees the full two's-complement value and longValue returns the same
		// 64 bits, so eight FF bytes give -1.
		x = 7;
		int z = 0;
		while (x >= 0) {
			twelfthPart[z] = bytes[offset + x];
			x--;
			z++;
		}

		BigInteger bigInt = new BigInteger(twelfthPart);
		value = bigInt.longValue();
		return value;
	}
	
	/**
	 * Copies eight bytes unchanged because they are already big-endian; offset + 7 must be inside
	 * the array.
	 */
	public static long getValueAsLongMoto(byte[] bytes, int offset) {
		long value = 0L;
		byte[] twelfthPart = new byte[8];

		for(int i=0;i<twelfthPart.length;i++) {
			twelfthPart[i] = bytes[offset + i];
		}
		
		BigInteger bigInt = new BigInteger(twelfthPart);
		value = bigInt.longValue();
		return value;
	}

	public static int getValueAsIntFromHex(byte[] bytes, int offset) {
		int value = 0;

		// Starts one byte before offset, so offset must be at least 1. The four little-endian
		// bytes are then integer-divided by 10: E8 03 00 00 (1000) gives 100, and 1009 also gives
		// 100.
		int x = offset - 1;
		value = (bytes[x + 3] << 24 & 0xFF000000)
				+ (bytes[x + 2] << 16 & 0xFF0000)
				+ (bytes[x + 1] << 8 & 0xFF00) + (bytes[x] & 0xFF);

		value = value / 10;

		return value;
	}

	/**
	 * The same unsigned little-endian 16-bit read as getShortValueAsInt, widened to float: 39 30
	 * gives 12345.0.
	 */
	public static float getValueAsShortFloat(byte[] bytes, int offset) {
		float value = 0.0F;
		value = (bytes[offset + 1] << 8 & 0xFF00) + (bytes[offset] & 0xFF);

		return value;
	}

	/**
	 * Reinterprets the little-endian 32 bits as an IEEE 754 float, so 00 00 80 3F gives 1.0.
	 */
	public static float getValueAsFloat(byte[] bytes, int offset) {
		int intbits = getValueAsInt(bytes, offset);
		return Float.intBitsToFloat(intbits);
	}

	/**
	 * Reads only four bytes and widens the float, so precision stays that of a float.
	 */
	public static double getValueAsDouble(byte[] bytes, int offset) {
		int intbits = getValueAsInt(bytes, offset);
		return (double) Float.intBitsToFloat(intbits);
	}

	public static String getUCHAR(byte[] bytes, int offset) {
		// Unsigned, so 0xFF gives "255".
		return Integer.toString(bytes[offset] & 0xFF);
	}

	public static String getUSHORT(byte[] bytes, int offset,
			int numberBytesReturned) {
		int value = 0;

		// Only counts of 2 and 4 are decoded; any other count leaves value at 0 and returns "0".
		// With 4 the result is signed, with 2 it is unsigned.
		if (numberBytesReturned == 4) {
			value = getValueAsInt(bytes, offset);
		} else if (numberBytesReturned == 2) {
			value = getShortValueAsInt(bytes, offset);
		}

		return Integer.toString(value);
	}
	
	public static String getMOTOVARINT(byte[] bytes, int offset, int length) {
		byte twelfthPart[] = new byte[8];
		
		// Right-aligns the big-endian bytes in an eight-byte buffer, so shorter fields read
		// unsigned: 01 00 gives "256". If length is above 8, i starts negative; if it is 0 or
		// less, i starts at 8 or more. In both cases nothing is copied and the result is "0".
		for(int i=twelfthPart.length-length;i<twelfthPart.length && i>=0;i++) {
			twelfthPart[i] = bytes[offset++];
		}
		
		return String.valueOf(getValueAsLongMoto(twelfthPart, 0));
	}
	
	public static String getMOTOVARHEX(byte[] bytes, int offset, int length) {
		StringBuffer strbuf = new StringBuffer();
		for(int i=0;i<length;i++) {
			// Each byte becomes two uppercase hex digits in source order, with a leading zero
			// below 16, so 0A FF gives "0AFF".
			String value = Integer.toHexString(new Byte(bytes[offset+i]).byteValue() & 0xFF);
			if(value.length() == 2) {
			}
			else {
				value = "0" + value;
			}
			strbuf.append(value.toUpperCase());
		}
		return strbuf.toString();
	}

	/**
	 * Four little-endian bytes go through getBigInteger and read unsigned: FF FF FF FF gives
	 * "4294967295", not -1.
	 */
	public static String getULONG(byte[] bytes, int offset) {
		BigInteger value;
		value = getBigInteger(bytes, offset, 4);
		return Long.toString(value.longValue());
	}

	public static String getHEXSHORT(byte[] bytes, int offset,
			int numberBytesReturned, String fieldname) {
		StringBuffer strbuf = new StringBuffer();
		String value;
		int length = numberBytesReturned;
		for (int i = 0; i < length; i++) {
			int intascii = bytes[offset];
			if (intascii < 0) {
				intascii = 256 + intascii;
			}
			value = Integer.toHexString(intascii);

			String hex = formatHexDigits(value, 2, '0');
			// Inserting each byte's digits at the front reverses the order, so the little-endian
			// field shows its most significant byte first: 34 12 gives "1234h". convertToDouble
			// reads that "h" suffix back as base 16.
			strbuf.insert(0, hex);
			offset++;
		}
		return strbuf.toString().toUpperCase() + "h";
	}

	public static String getHEX(byte[] bytes, int offset,
			int numberBytesReturned) {
		// For fewer than 8 bytes the value is unsigned, and formatHexDigits left-pads it to eight
		// lowercase digits: 01 gives "00000001". With 8 bytes and the top bit set, the long is
		// negative; formatHexDigits then strips the leading f digits, so "ffffffff80000000" gives
		// "80000000".
		BigInteger values = getBigInteger(bytes, offset, numberBytesReturned);
		String hexValue = Long.toHexString(values.longValue());
		hexValue = formatHexDigits(hexValue, 8, '0');
		return hexValue;
	}

	/**
	 * Always two lowercase digits: 10 gives "0a".
	 */
	public static String getHEXCHAR(byte value) {
		int valueconv = getByteValueAsInt(value);
		if (valueconv < 16) {
			return "0" + Integer.toHexString(valueconv);
		} else {
			return Integer.toHexString(valueconv);
		}
	}

	public static String getULONGLONG(byte[] bytes, int offset,
			String fieldname) {
		long value;
		value = getValueAsLong(bytes, offset);

		// The field name picks the output. A trimmed name starting with "BIN" gives the 64-bit
		// binary string; any other name gives the decimal of the signed long read little-endian.
		if (fieldname.trim().startsWith("BIN")) {
			return Long.toBinaryString(value);

		} else {
			return String.valueOf(value);
		}

	}

	public static String getULONGLONGHEX(byte[] bytes, int offset) {
		long value;
		value = getValueAsLong(bytes, offset);

		String hexValue = Long.toHexString(value);
		// The result is uppercase, except when the digit run 1BFFFF appears anywhere in the hex
		// text; then it is returned lowercase.
		if (hexValue.toUpperCase().indexOf("1BFFFF") != -1) {
			return hexValue.toLowerCase();
		} else {
			return hexValue.toUpperCase();
		}

	}

	public static String getSHORTFLOAT(byte[] bytes, int offset,
			int numberBytesReturned) {
		float value = 0;
		// Only a 2-byte field is read; other counts give 0. The unsigned value is divided by 100
		// for two decimals: 39 30 (12345) gives "123.45".
		if (numberBytesReturned == 2) {
			value = getValueAsShortFloat(bytes, offset);
		}

		float roundedWithTwoDecimal = (float) (value / 100.0);

		return Float.toString(roundedWithTwoDecimal);
	}

	public static String getFLOAT(byte[] bytes, int offset,
			int numberBytesReturned) {
		float value = 0;
		// Always reads four little-endian bytes as IEEE 754 float bits, as getValueAsFloat does.
		value = getValueAsFloat(bytes, offset);
		return Float.toString(value);
	}

	public static String getDOUBLE(byte[] bytes, int offset) {
		long l;
		Double d;
		l = getValueAsLong(bytes, offset);

		String r = new String();
		// The eight little-endian bytes are taken as IEEE 754 double bits, not as an integer
		// value.
		d = new Double(Double.longBitsToDouble(l));

		// The English locale keeps "." as the decimal separator. With at most five fraction digits
		// and no grouping, 1234567.123456 prints as "1234567.12346".
		NumberFormat formatter = NumberFormat.getInstance(Locale.ENGLISH);
		if (null == formatter) {
			formatter = NumberFormat.getInstance();
		}
		formatter.setMaximumFractionDigits(5);
		formatter.setGroupingUsed(false);
		try {
			r = formatter.format(d);
		} catch (NumberFormatException nfe) {
			System.err.println("Number: " + d + " " + nfe);
			r = "Could not format";
		}

		return r;

	}

	public static String getFixedString(byte[] buffer, int startIndex,
			int length) {
		String value = null;

		// A zero or negative length gives an empty string without touching the buffer.
		if (length > 0) {
			value = new String(buffer, startIndex, length);
		} else {
			value = new String();
		}
		try {
			// Cuts the text at the first NUL char: "AB\0\0" gives "AB". With no NUL, indexOf
			// returns -1 and substring throws; the catch swallows that, so "ABCD" stays whole.
			// Bytes are decoded with the platform default charset.
			if (value.length() != 0)
				value = value.substring(0, value.indexOf(0));
		} catch (Exception e) // value has no null char at end
		{
		}

		return value;

	}

	public static void setVarString(String value, byte[] buffer, int startIndex) {
		// Writes a 4-byte little-endian length prefix, then the string's bytes from startIndex +
		// 4, so the buffer needs room for both. The prefix counts chars, while the copied bytes
		// come from getBytes in the default charset.
		setUnsignedLONG(value.length(), buffer, startIndex);

		for (int i = 0; i < value.length(); i++)
			buffer[startIndex + i + 4] = value
					.getBytes()[i];

	}

	public static void setFixedBinaryData(byte[] buffer, int bufferStart,
			byte[] destArray, int destStart, int length) {
		// buffer is the source and destArray the target. Copying stops early, with no error, once
		// either array runs out, so fewer than length bytes may be copied.
		for (int i = 0; i < length; i++) {
			if ((i + destStart) >= destArray.length)
				return;

			if ((i + bufferStart) >= buffer.length)
				return;

			destArray[destStart + i] = buffer[bufferStart + i];
		}
	}

	public static String getBINARY(byte[] bytes, int offset, int numberBytesReturned) {
		StringBuffer strbuf = new StringBuffer();
		byte[] binaryValue = new byte[numberBytesReturned];
		int len = numberBytesReturned;
		int count = offset;
		for (int i = 0; i < len; i++) {
			binaryValue[i] = bytes[count];
			count++;
		}
		// Output is lowercase two-digit hex with a space after each byte, the last one included:
		// 0A FF 00 gives "0a ff 00 ".
		for (int i = 0; i < binaryValue.length; i++) {
			int value = DataFormat.getByteValueAsInt(binaryValue[i]);
			if (value == 0) {
				strbuf.append("00 ");
			} else {
				if (value < 16) {
					strbuf.append("0");
					strbuf.append(Integer.toHexString(value)).append(" ");
				} else {
					strbuf.append(Integer.toHexString(value)).append(" ");
				}
			}
		}
		return strbuf.toString();
	}

	public static String getVARSTR(byte[] bytes, int offset,
			int numberBytesReturned) {
		String value = new String(bytes, offset, numberBytesReturned);
		try {
			// The text ends at the first NUL. Without one, the thrown exception is caught and the
			// whole decoded field is returned.
			value = value.substring(0, value.indexOf(0));
		} catch (Exception e) // value has no null char at end
		{
		}
		return value;
	}

	public static String getVARBIN(byte[] bytes, int offset,
			int numberBytesReturned) {
		StringBuffer strbuf = new StringBuffer();
		byte[] strbytes = new byte[numberBytesReturned];
		int count = offset;
		for (int i = 0; i < numberBytesReturned; i++) {
			strbytes[i] = bytes[count];
			count++;
		}
		String value;
		int valueconv;
		// Same digits as getBINARY but with no separators: 0A FF gives "0aff".
		for (int z = 0; z < numberBytesReturned; z++) {
			valueconv = getByteValueAsInt(strbytes[z]);
			if (valueconv == 0) {
				strbuf.append("00");
			} else {
				if (valueconv < 16) {
					strbuf.append("0");
					strbuf.append(Integer.toHexString(valueconv));
				} else {
					strbuf.append(Integer.toHexString(valueconv));
				}
			}
		}
		value = strbuf.toString();
		return value;
	}

	public static String getVARINT(byte[] bytes, int offset,
			int numberBytesReturned) {
		byte twelfthPart[] = new byte[8];

		// Copies the bytes into the low end of an eight-byte buffer and leaves the high bytes
		// zero, so a short little-endian field reads unsigned: 01 02 gives "513". More than eight
		// bytes overruns the buffer and throws.
		for (int i = 0; i < numberBytesReturned; i++) {
			twelfthPart[i] = bytes[i + offset];
		}

		return String.valueOf(getValueAsLong(twelfthPart, 0));
	}

	public static String getSHORTMoto(byte[] bytes, int offset) {
		int value;
		// Big-endian unsigned 16-bit value, so FF FF gives "65535".
		value = (bytes[offset] << 8 & 0xFF00) + (bytes[offset + 1] & 0xFF);
		return Integer.toString(value);
	}

	public static String getLONGMoto(byte[] bytes, int offset) {
		int value;
		String valuestr;
		value = (bytes[offset] << 24 & 0xFF000000)
				+ (bytes[offset + 1] << 16 & 0xFF0000)
				+ (bytes[offset + 2] << 8 & 0xFF00) + (bytes[offset + 3] & 0xFF);
		try {
			// Integer.toBinaryString prints the 32 bits without a sign, and parsing them as a long
			// makes the field unsigned: FF FF FF FF gives "4294967295".
			valuestr = Long.valueOf(Integer.toBinaryString(value), 2).toString();
		} catch (NumberFormatException exception) {
			valuestr = "";
		}
		return valuestr;
	}

	public static String getUnsignedLONGMoto(byte[] bytes, int offset,
			int numberBytesReturned) {
		long value = 0L;
		for (int i = 0; i < numberBytesReturned; i++) {
			// Shifts in one big-endian byte at a time: 01 00 00 gives "65536". Up to 7 bytes stay
			// unsigned, 8 bytes with the top bit set give a negative number, and past 8 the
			// earliest bytes shift out.
			value = (value << 8) + (bytes[offset + i] & 0xff);
		}
		return Long.toString(value);
	}

	public static String getSHORTMotoHEX(byte[] bytes, int offset) {
		String strvalue;
		int value;
		value = (bytes[offset] << 8 & 0xFF00);
		value += (bytes[offset + 1] & 0xFF);
		// Left-pads the lowercase hex to four digits: 0x00A gives "000a", 0xAB gives "00ab", 0xABC
		// gives "0abc", and 0x1234 is kept as it is.
		if (Integer.toHexString(value).length() < 2) {
			strvalue = new String("000" + Integer.toHexString(value));
		} else if (Integer.toHexString(value).length() == 2) {
			strvalue = new String("00" + Integer.toHexString(value));
		} else if (Integer.toHexString(value).length() < 4) {
			strvalue = new String("0" + Integer.toHexString(value));
		} else {
			strvalue = Integer.toHexString(value);
		}
		return strvalue;
	}

	/**
	 * Each of the four bytes becomes two lowercase digits in source order, so 12 34 AB CD gives
	 * "1234abcd".
	 */
	public static String getLONGMotoHEX(byte[] bytes, int offset) {
		String strvalue;
		String strvalue1;
		String strvalue2;
		String strvalue3;
		String value;

		// byte 0
		value = Integer.toHexString(getByteValueAsInt(bytes[offset]));
		while (value.length() < 2) {
			value = "0" + value;
		}
		strvalue = value;

		// byte 1
		value = Integer.toHexString(getByteValueAsInt(bytes[offset + 1]));
		while (value.length() < 2) {
			value = "0" + value;
		}
		strvalue1 = value;
		strvalue1 = strvalue + strvalue1;

		// byte 2
		value = Integer.toHexString(getByteValueAsInt(bytes[offset + 2]));
		while (value.length() < 2) {
			value = "0" + value;
		}
		strvalue2 = value;
		strvalue2 = strvalue1 + strvalue2;

		// byte 3
		value = Integer.toHexString(getByteValueAsInt(bytes[offset + 3]));
		while (value.length() < 2) {
			value = "0" + value;
		}
		strvalue3 = value;
		strvalue3 = strvalue2 + strvalue3;
		return strvalue3;
	}

	public static String getULONGLONGMoto(byte[] bytes, int offset) {
		long value;
		// Signed big-endian read, so eight FF bytes give "-1".
		value = getValueAsLongMoto(bytes, offset);
		return Long.toString(value);
	}

	/**
	 * Same scheme as getLONGMotoHEX over eight bytes, giving 16 lowercase digits; offset + 7 must
	 * be in range.
	 */
	public static String getULONGLONGMotoHEX(byte[] bytes, int offset) {
		String strvalue;
		String strvalue1;
		String strvalue2;
		String strvalue3;
		String strvalue4;
		String strvalue5;
		String strvalue6;
		String strvalue7;
		String value;

		// byte 0
		value = Integer.toHexString(getByteValueAsInt(bytes[offset]));
		while (value.length() < 2) {
			value = "0" + value;
		}
		strvalue = value;
		// byte 1
		value = Integer.toHexString(getByteValueAsInt(bytes[offset + 1]));
		while (value.length() < 2) {
			value = "0" + value;
		}
		strvalue1 = value;
		strvalue1 = strvalue + strvalue1;
		// byte 2
		value = Integer.toHexString(getByteValueAsInt(bytes[offset + 2]));
		while (value.length() < 2) {
			value = "0" + value;
		}
		strvalue2 = value;
		strvalue2 = strvalue1 + strvalue2;
		// byte 3
		value = Integer.toHexString(getByteValueAsInt(bytes[offset + 3]));
		while (value.length() < 2) {
			value = "0" + value;
		}
		strvalue3 = value;
		strvalue3 = strvalue2 + strvalue3;
		// byte 4
		value = Integer.toHexString(getByteValueAsInt(bytes[offset + 4]));
		while (value.length() < 2) {
			value = "0" + value;
		}
		strvalue4 = value;
		strvalue4 = strvalue3 + strvalue4;
		// byte 5
		value = Integer.toHexString(getByteValueAsInt(bytes[offset + 5]));
		while (value.length() < 2) {
			value = "0" + value;
		}
		strvalue5 = value;
		strvalue5 = strvalue4 + strvalue5;
		// byte 6
		value = Integer.toHexString(getByteValueAsInt(bytes[offset + 6]));
		while (value.length() < 2) {
			value = "0" + value;
		}
		strvalue6 = value;
		strvalue6 = strvalue5 + strvalue6;
		// byte 7
		value = Integer.toHexString(getByteValueAsInt(bytes[offset + 7]));
		while (value.length() < 2) {
			value = "0" + value;
		}
		strvalue7 = value;
		strvalue7 = strvalue6 + strvalue7;
		return strvalue7;
	}

	private static boolean hasSpaceSeparator(String str) {
		int step = 2;
		int len = str.length();
		// Checks only the even positions from index 2 on. "AB CD" has a space there and returns
		// true, "ABCD" has 'C' and returns false, and strings of two chars or fewer return false.
		for (int i = step; i < len; i += step) {
			if (Character.isSpaceChar(str.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	private static String hexViewOffsetLabel(int i) {
		String displayText = "";
		// Each label starts with a newline and ends with a tab, so the row's hex follows on the
		// same line.
		int maxDigits = 0x100;
		String hex = Integer.toHexString(i).toUpperCase();

		// Pads the hex offset after "0x" to four digits: 0 gives "0x0000", 16 gives "0x0010",
		// 160 gives "0x00A0". From 0x10000 on all its digits are shown.
		if (i == 0) {
			displayText = "\n0x000" + hex + "\t";
		} else if (i < maxDigits) {
			displayText = "\n0x00" + hex + "\t";
		} else if (i < maxDigits * 0x10) {
			displayText = "\n0x0" + hex + "\t";
		} else {
			displayText = "\n0x" + hex + "\t";
		}
		return displayText;
	}

	/*
	 * Formats the hex string into rows for the HexView, each row followed by
	 * the printable text of the binary data.
	 */
	public static String formatHexDataForHexView(byte[] binaryBytes,
			String hexAsString) {
		int bytesDisplayedPerRow = 16;
		int bytesDisplayed = 512;
		int skipWhiteSpaceFromString = 2;
		int rowLength = bytesDisplayedPerRow * 2;
		String hexReuse = hexAsString;
		// Input under 48 chars, that is, less than one spaced row of 16 bytes, comes back as a
		// single line after "0x0000 " with no text column.
		if (hexReuse.length() < bytesDisplayedPerRow * 3) {
			return "0x0000 " + hexReuse.toString();
		}

		boolean hasSeperatorSpaces = hasSpaceSeparator(hexReuse);

		int binaryBytesLen = bytesDisplayed - bytesDisplayedPerRow;
		int binaryBytesStart = bytesDisplayedPerRow;
		// The text column takes bytes from index 16 up to index 512 or the array's end, so it
		// starts at the second row of data. binaryBytes needs at least 16 bytes, or the array size
		// goes negative and throws.
		if (binaryBytes.length < bytesDisplayed) {
			binaryBytesLen = binaryBytes.length - bytesDisplayedPerRow;
		} else {
			binaryBytesLen = bytesDisplayed - bytesDisplayedPerRow;
		}
		byte[] binaryBytesToReuse = new byte[binaryBytesLen];
		int counter = binaryBytesStart;
		for (int i = 0; i < binaryBytesLen; i++) {
			binaryBytesToReuse[i] = binaryBytes[counter];
			counter++;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(binaryBytesToReuse, 0, binaryBytesToReuse.length);
		// Decodes the bytes with the platform default charset.
		StringBuffer binaryText = new StringBuffer(baos.toString());

		char forbidden = '.';
		String displayforbidden = forbidden + "";
		// Every char that isn't a letter, digit or space becomes '.', so control bytes don't break
		// the layout.
		for (int i = 0; i < binaryText.length(); i++) {
			char letter = binaryText.charAt(i);
			if (!Character.isLetterOrDigit(letter) && !Character.isSpaceChar(letter)) {
				binaryText.replace(i, i + 1, displayforbidden);
			}
		}

		StringBuffer bytesAsLetter = new StringBuffer();

		// The reader hands out 32 hex chars per row, which is 16 bytes when there are no
		// separators.
		StringReader stringReader = new StringReader(hexReuse.toUpperCase());
		char[] chars = new char[rowLength];
		String displayText;

		int currentOffset = 0;
		try {
			bytesAsLetter.append("\n");
			int oldBinaryIndex = 0;
			while (stringReader.read(chars, 0, rowLength) > 0) {

				displayText = hexViewOffsetLabel(currentOffset);
				bytesAsLetter.append(displayText);

				for (int i = 0; i < rowLength;) {
					// Spaced input is copied char by char with punctuation dropped and gets no
					// text column. Unspaced input is split into two-digit groups, each followed by
					// a space, with other chars shown as spaces.
					if (hasSeperatorSpaces) {
						char letter = chars[i];
						if (Character.isLetterOrDigit(letter) || Character.isSpaceChar(letter)) {
							bytesAsLetter.append(letter);
						}
						i++;
						continue;
					}
					for (int z = 0; z < skipWhiteSpaceFromString; z++) {
						if (i < rowLength) {
							char letter = chars[i];
							if (Character.isLetterOrDigit(letter) || Character.isSpaceChar(letter)) {
								bytesAsLetter.append(letter);
							} else {
								bytesAsLetter.append(" ");
							}
							i++;
						}
					}
					bytesAsLetter.append(" ");
				}
				if (!hasSeperatorSpaces) {
					int binaryIndexTo = 0;
					if (binaryText.length() < (oldBinaryIndex + bytesDisplayedPerRow)) {
						binaryIndexTo = binaryText.length();
					} else {
						binaryIndexTo = oldBinaryIndex + bytesDisplayedPerRow;
					}
					// rows past the capped text column get no text
					String binaryStringNextBlock = "  " + binaryText.substring(Math.min(oldBinaryIndex, binaryIndexTo), binaryIndexTo);
					bytesAsLetter.append(binaryStringNextBlock);
					oldBinaryIndex += bytesDisplayedPerRow;
				}
				// Blanking the buffer stops a short last row from repeating chars of the row
				// before it, since read fills only what is left.
				for (int index = 0; index < chars.length; index++) {
					chars[index] = ' ';
				}
				// each row shows 16 bytes
				currentOffset += bytesDisplayedPerRow;
			}
			bytesAsLetter.append("\n");
		} catch (IOException io) {
			LoggerCommand.getInstance().execute("SEVERE", "DataFormat", "formatHexDataForHexView()",
					"Cannot read from string");
		}

		return bytesAsLetter.toString();
	}

	public static String formatHexData(String hexAsString) {

		StringBuffer hexStringBuffer = new StringBuffer();
		int bytesDisplayed = 16;

		int skipWhiteSpaceFromString = 2;
		int rowLength = bytesDisplayed * 2;

		StringReader stringReader = new StringReader(hexAsString);

		char[] chars = new char[rowLength];
		int charsRead;
		try {
			while ((charsRead = stringReader.read(chars, 0, rowLength)) > 0) {

				// Each read takes up to 32 chars. The chars are emitted in pairs with a space
				// after each, non-alphanumeric chars become spaces, and the result is uppercased:
				// "0a1b2c" gives "0A 1B 2C ". No line breaks separate the rows, and odd-length
				// input leaves a single digit as the last group.
				int i = 0;
				while (i < charsRead) {
					for (int z = 0; z < skipWhiteSpaceFromString; z++) {
						if (i < charsRead) {
							if (Character.isLetterOrDigit(chars[i])) {
								hexStringBuffer.append(chars[i]);
							} else {
								hexStringBuffer.append(" ");
							}

							i++;
						}
					}

					hexStringBuffer.append(" ");
				}
			}

		} catch (IOException io) {
			System.err.println("Cannot read from string!");
		}
		return hexStringBuffer.toString().toUpperCase();
	}

	public static String getDataAsString(byte[] data, int offset, int length) {
		StringBuffer sb = new StringBuffer();
		Byte b;
		for (int i = 0; i < length; i++) {
			b = new Byte(data[offset + i]);
			sb.append(Integer.toHexString(b.intValue()));
		}
		return sb.toString();
	}

	public static String formatHexDigits(String inputvalue,
			int numberOfDigits, char char2append) {
		String value = inputvalue;
		StringBuffer valueBuf = new StringBuffer();
		// Left-pads with char2append up to numberOfDigits. A longer value shrinks only by dropping
		// leading F or f chars, stopping at the first other char: "1a", 8, '0' gives "0000001a",
		// "ffffffff80000000" gives "80000000", and "12345678ab" stays as it is.
		int i = numberOfDigits - value.length();
		for (; i > 0; i--) {
			valueBuf.append(char2append);
		}
		valueBuf.append(value);
		while (valueBuf.length() > numberOfDigits) {
			if (valueBuf.charAt(0) != 'F' && valueBuf.charAt(0) != 'f') {
				break;
			} else {
				valueBuf.deleteCharAt(0);
			}
		}
		return valueBuf.toString();
	}

	public static String formatIntegerDigits(String inputvalue, int integers) {
		StringBuffer formatbuf = new StringBuffer();
		for (int i = 0; i < integers; i++) {
			formatbuf.append("0");
		}
		// A pattern of n zeros forces at least n integer digits and no fraction: "7" with 3 gives
		// "007". The input is parsed as a Float, so non-numeric text throws NumberFormatException.
		DecimalFormat df = new DecimalFormat(formatbuf.toString());
		return df.format(new Float(inputvalue));
	}

	public static String round(String inputvalue, int decimals) {
		StringBuffer formatbuf = new StringBuffer();
		formatbuf.append("0.");
		// decimals sets the number of fraction digits: "3.14159" with 2 gives "3.14". A 0 builds
		// "0.0", so one fraction digit still shows and "3.14159" gives "3.1". The separator
		// follows the default locale.
		if (decimals != 0) {
			for (int i = 0; i < decimals; i++) {
				formatbuf.append("0");
			}
		} else {
			formatbuf.append("0");
		}
		DecimalFormat df = new DecimalFormat(formatbuf.toString());
		return df.format(new Float(inputvalue));
	}

	public static String formatTemperature(String inputvalue) {
		// Appends the degree sign and C with no space: "21" gives "21°C".
		inputvalue = inputvalue + "\u00B0C";
		return inputvalue;
	}

	public static byte getByteFromString(String value) {
		int converted_value = 0;
		// More than two chars returns 0 before parsing. Values above 127 map to their
		// two's-complement negative: "FE" is 254, 256 - 254 = 2, so the result is -2, while "7F"
		// stays 127. Empty or non-hex text is logged as SEVERE and gives 0.
		if (value.length() > 2) {
			return 0;
		}
		try {
			converted_value = Integer.parseInt(value, 16); // value will be<=
															// FF
			if (converted_value > 127) {
				int temp = 256 - converted_value;
				converted_value = temp * -1;
			}
		} catch (NumberFormatException nfe) {
			LoggerCommand.getInstance().execute("SEVERE", "DataFormat",
					"getByteFromString()", "Formatter:Exception " + nfe.getMessage());
			converted_value = 0;
		}
		return (byte) converted_value;
	}

	/*
	 * value is the value to be converted into a double, i.e. "40" in base 16,
	 * "1d 23h:58m:21s" or a date "yyyy-MM-dd HH:mm:ss"
	 */

	public static double convertStringToDouble(String value, int base) {
		double result = 0;

		value = value.trim();
		try {
			// Duration text is split on its unit separators, the same ones getValueAsLtoTime
			// writes, and each part is parsed in the given base. "1d 23h:58m:21s" in base 10 gives
			// 86400 + 82800 + 3480 + 21 = 172701 seconds. If the split does not yield four parts,
			// the result stays 0.
			if (value.matches("[0-9]*d [0-9]*h:[0-9]*m:[0-9]*s")) {
				String[] values = value.split("d |h:|m:|s");

				if (values != null && values.length == 4) {
					long days = Long.parseLong(values[0], base);
					long hours = Long.parseLong(values[1], base);
					long minutes = Long.parseLong(values[2], base);
					long seconds = Long.parseLong(values[3], base);
					result = days * 60 * 60 * 24 + hours * 60 * 60 + minutes
							* 60 + seconds;
				}
			} else if (value
					.matches("[0-9]*-[0-9]*-[0-9]* [0-9]*:[0-9]*:[0-9]*")) {
				// Dates are read in the default time zone and returned as whole epoch seconds. The
				// base plays no part here, and a date that fails to parse gives 0.
				String pattern = "yyyy-MM-dd HH:mm:ss";
				SimpleDateFormat dateFormatter = new SimpleDateFormat(pattern);
				try {
					Date date = dateFormatter.parse(value);
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					result = cal.getTimeInMillis() / 1000;
				} catch (ParseException e) {
					result = 0;
				}
			} else {
				// Other text is parsed as a long in the given base: "40" in base 16 gives 64.
				Long longval = new Long(Long.parseLong(value, base));
				result = longval.doubleValue();
			}
		} catch (NumberFormatException e) {
			// Any NumberFormatException above, an empty duration part included, falls back to a
			// decimal parse of the whole text, so "12.5" gives 12.5. If that fails too, the result
			// is 0.
			try {
				result = Double.parseDouble(value);
			} catch (NumberFormatException numberFormatException) {
				result = 0;
			}
		}

		return result;

	}

	public static double convertToDouble(String inString) {
		double doubleValue = 0.0;
		// A trailing "h", as getHEXSHORT writes it, marks base 16 and the text is cut at its last
		// "h": "1Ah" gives 26. All other text, durations included, is parsed in base 10.
		if (inString.endsWith("h")) {
			doubleValue = DataFormat.convertStringToDouble(inString
					.substring(0, inString.lastIndexOf('h')), DataFormat.BASE_HEX);
		} else {
			doubleValue = DataFormat.convertStringToDouble(inString,
					DataFormat.BASE_TEN);
		}

		return doubleValue;
	}	
	
	/**
	 * Writes the low 32 bits big-endian, so 0x12345678 gives 12 34 56 78; any higher bits of value
	 * are dropped.
	 */
	public static void setUnsignedLONGMoto(long value, byte[] buffer,
			int startIndex) { /*
								 * 4 bytes unsigned value is defined as long.
								 */
		buffer[startIndex] = (byte) ((value >> 24) & 0xFF);
		buffer[startIndex + 1] = (byte) ((value >> 16) & 0xFF);
		buffer[startIndex + 2] = (byte) ((value >> 8) & 0xFF);
		buffer[startIndex + 3] = (byte) (value & 0xFF);
	}
	
	/**
	 * Little-endian mirror of setUnsignedLONGMoto: 0x12345678 gives 78 56 34 12, which
	 * getValueAsInt reads back.
	 */
	public static void setUnsignedLONG(long value, byte[] buffer,
			int startIndex) { /*
								 * 4 bytes unsigned value is defined as long.
								 */
		buffer[startIndex + 3] = (byte) ((value >> 24) & 0xFF);
		buffer[startIndex + 2] = (byte) ((value >> 16) & 0xFF);
		buffer[startIndex + 1] = (byte) ((value >> 8) & 0xFF);
		buffer[startIndex] = (byte) (value & 0xFF);
	}

	public static String getVARDAT(byte[] bytes, int offset, int numberBytesReturned) {
		/*
		 * fields longer than 128 bytes are only reported by their length
		 */
		StringBuffer strbuf = new StringBuffer();
		if (numberBytesReturned > 128) {
			String value = "Binary Data of length " + numberBytesReturned;
			return value;
		}

		byte[] binaryValue = new byte[numberBytesReturned];
		int len = numberBytesReturned;
		int count = offset;


		for (int i = 0; i < len; i++) {
			binaryValue[i] = bytes[count];
			count++;
		}
		// After every eighth byte an extra space opens a gap, so nine bytes give "00 01 02 03 04
		// 05 06 07  08 ".
		int newLineCounter = 0;
		for (int i = 0; i < binaryValue.length; i++) {
			int value = DataFormat.getByteValueAsInt(binaryValue[i]);
			if (value == 0) {
				strbuf.append("00 ");
			} else {
				if (value < 16) {
					strbuf.append("0");
					strbuf.append(Integer.toHexString(value)).append(" ");
				} else {
					strbuf.append(Integer.toHexString(value)).append(" ");
				}
			}
			newLineCounter++;
			if (newLineCounter == 8) {
				newLineCounter = 0;
				strbuf.append(" ");
			}
		}
		return strbuf.toString();
	}

	/**
	 * Writes the low 16 bits little-endian, the layout getShortValueAsInt reads: 0x1234 gives 34
	 * 12.
	 */
	public static void setUSHORT(long value, byte[] buffer, int startIndex) {
		buffer[startIndex + 1] = (byte) ((value >> 8) & 0xFF);
		buffer[startIndex] = (byte) (value & 0xFF);
	}

	/**
	 * Writes all 64 bits little-endian, so getValueAsLong at the same index returns value.
	 */
	public static void setULONGLONG(long value, byte[] buffer, int startIndex) {
		buffer[startIndex + 7] = (byte) ((value >> 56) & 0xFF);
		buffer[startIndex + 6] = (byte) ((value >> 48) & 0xFF);
		buffer[startIndex + 5] = (byte) ((value >> 40) & 0xFF);
		buffer[startIndex + 4] = (byte) ((value >> 32) & 0xFF);
		buffer[startIndex + 3] = (byte) ((value >> 24) & 0xFF);
		buffer[startIndex + 2] = (byte) ((value >> 16) & 0xFF);
		buffer[startIndex + 1] = (byte) ((value >> 8) & 0xFF);
		buffer[startIndex] = (byte) (value & 0xFF);

	}
	
	public static String getValueAsLtoTime(byte[] bytes, int offset) {
		// Reads four big-endian bytes and masks them to 0..4294967295, so a set top bit doesn't
		// make the count negative.
		long last = DataFormat.getValueAsIntMoto(bytes, offset) & 0x00FFFFFFFFL;
		
		// Splits the seconds into days, hours, minutes and seconds: 172701 gives 1 day, 23 h, 58 m
		// and 21 s.
		int sec = (int) (last % 60);
		int min = (int) ((last / 60) % 60);
		int hour = (int) (((last / 60) / 60) % 24);
		int days = (int) (((last / 60) / 60) / 24);
		
		String value = "";
		value += Integer.toString(days) + "d ";
		value += StringPadder.padLeft(Integer.toString(hour), 2, "0") + "h:";
		value += StringPadder.padLeft(Integer.toString(min), 2, "0") + "m:";
		value += StringPadder.padLeft(Integer.toString(sec), 2, "0") + "s";
		
		return value;
	}

	public static String getValueAsTimeSince1970(byte[] bytes, int offset) {
		long last = DataFormat.getValueAsIntMoto(bytes, offset) & 0x00FFFFFFFFL;
		
		/* day range in which the value is shown as a date */
		int minThreshold = 7300;
		int maxThreshold = 47450;

		int sec = (int) (last % 60);
		int min = (int) ((last / 60) % 60);
		int hour = (int) ((last / 60 / 60) % 24);
		int days = (int) (last / 60 / 60 / 24);
	
		String value = "";
		// Inside the day range, the count is formatted as a date in the default time zone. Outside
		// it, the same duration text as getValueAsLtoTime is built; 172701 seconds is 1 day, below
		// the range, so it shows as a duration.
		if (days >= minThreshold && days < maxThreshold) {
			long millis = last * 1000L;
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(millis);
			SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			value = dateFormatter.format(calendar.getTime());
		} else {
			value += Integer.toString(days) + "d ";
			value += StringPadder.padLeft(Integer.toString(hour), 2, "0") + "h:";
			value += StringPadder.padLeft(Integer.toString(min), 2, "0") + "m:";
			value += StringPadder.padLeft(Integer.toString(sec), 2, "0") + "s";
		}
		
		return value;
	}

	public static String getFirmwareFromLinkLevel(byte[] linkLevelData, boolean expertModeEnabled) {
		byte[] resetFirmwareDate = new byte[FIRMWARE_LENGTH];
		// Fewer than seven bytes, or any index out of range, returns the input decoded and
		// trimmed.
		if(linkLevelData.length >= 7) {
			String alphabet1 = "0123456789ABCDEFGHJKMNPQRSTUVWXYZ";
			String alphabet2 = "123456789ABCDEFGHJKMNPQRST";
			// Each pair of ASCII digits gives a decimal index into alphabet1, and the seventh byte
			// minus 'a' gives an index into alphabet2. "010203a" gives 1, 2, 3 and 0, hence the
			// code "1231".
			int hexPos1, hexPos2, hexPos3, hexPos4;
			if (linkLevelData[0] == 'e' || linkLevelData[0] == 'r' || linkLevelData[0] == 'd' || linkLevelData[0] == 'c' || linkLevelData[0] == 'p') { 
				/*
				 * skip the leading letters up to the first digit
				 */
				
				int i=0;
				// The scan stops at length - 7, so i + 6 stays inside the array even when no digit
				// is found.
				for(i=0;i<linkLevelData.length-7 && (linkLevelData[i] < '0' || linkLevelData[i] > '9');i++){}
				hexPos1 = (linkLevelData[i]-'0')*10 + (linkLevelData[i+1]-'0');
				hexPos2 = (linkLevelData[i+2]-'0')*10 + (linkLevelData[i+3]-'0');
				hexPos3 = (linkLevelData[i+4]-'0')*10 + (linkLevelData[i+5]-'0');
				hexPos4 = (linkLevelData[i+6]-'a');
			} else {
				hexPos1 = (linkLevelData[0]-'0')*10 + (linkLevelData[1]-'0');
				hexPos2 = (linkLevelData[2]-'0')*10 + (linkLevelData[3]-'0');
				hexPos3 = (linkLevelData[4]-'0')*10 + (linkLevelData[5]-'0');
				hexPos4 = (linkLevelData[6]-'a');
			}

			
			// Non-digit bytes produce indexes out of range, so the raw text comes back; 'A' paired
			// with 'A' gives 187, for example. A negative fourth index passes this check and
			// becomes '0'.
			if(hexPos1 < alphabet1.length() & 
					hexPos2 < alphabet1.length() & 
					hexPos3 < alphabet1.length() &
					hexPos4 < alphabet2.length() &
					hexPos1 >=0 & 
					hexPos2 >=0 & 
					hexPos3 >=0 ) {
				
				resetFirmwareDate[0] = (byte)alphabet1.charAt(hexPos1);
				resetFirmwareDate[1] = (byte)alphabet1.charAt(hexPos2);
				resetFirmwareDate[2] = (byte)alphabet1.charAt(hexPos3);
				if (hexPos4 >=0) {
					resetFirmwareDate[3] = (byte)alphabet2.charAt(hexPos4);
				} else {
					resetFirmwareDate[3] = (byte)'0';
				}
				// Expert mode appends the trimmed raw text in parentheses: "1231 (010203a)".
				if (expertModeEnabled) {
					return new String(resetFirmwareDate).trim() + " (" + new String(linkLevelData).trim() + ")";
				} else {
					return new String(resetFirmwareDate).trim();
				}
			} else {
				return new String(linkLevelData).trim();
			}
		} else {
			return new String(linkLevelData).trim();
		}
	}

	/*
	 * returns length of processed information
	 */
	public static int getValueFromLSVolCharacteristics(byte[] inputData, int offset, StringBuffer data) throws Exception {
		// The byte at offset + 1 is the parameter length, read unsigned, and a value above 200
		// throws. The method returns lsflen + 2, so the caller can step past the two header bytes
		// and the data: a 4-byte field returns 6.
		int lsflen = inputData[offset + 1] & 0xFF; // parameter length field in LS_FORMAT
		if(lsflen < 0 || lsflen > 200) {
			throw(new Exception("Invalid Log Sense Parameter Length"));
		} else {
			String value = "";
			/*-----------------------------------------------------------*/
			int wdParamCode = 0;
			// The parameter code is the big-endian 16-bit value in the two bytes before offset.
			// With offset 2 or less it stays 0, and the field is read as an integer.
			if(offset > 2) {
				wdParamCode = DataFormat.getValueAsShortMoto(inputData, offset - 2);
			}
			// Codes 64 to 127 are text, cut at a NUL by getFixedString.
			if (wdParamCode >= 64 && wdParamCode <= 127) {  
				value = DataFormat.getFixedString(inputData, offset+2, lsflen);
			} else if (wdParamCode >= 512 && wdParamCode <= 516) {
				// For codes 512 to 516, the byte at offset + 2 is a field length. Two bytes at
				// offset + 4 and fieldidlen - 3 bytes at offset + 6 are printed as big-endian
				// integers joined by " / ". A fieldidlen of 3 or less, or above 11, makes the
				// second part "0".
				int fieldidlen = inputData[offset+2] & 0xFF;
				value = DataFormat.getMOTOVARINT(inputData, offset+4, 2);
				value += " / " + DataFormat.getMOTOVARINT(inputData, offset+6, fieldidlen-3); 
			} else {
				// Other codes are read as one big-endian integer; an lsflen above 8 yields "0"
				// from getMOTOVARINT.
				value = DataFormat.getMOTOVARINT(inputData, offset+2, lsflen);
			}
			/*-----------------------------------------------------------*/
			data.append(value);
			/* add 2 bytes field length */
			return lsflen + 2;
		}
	}
	
	/*
	 * returns length of processed information
	 */
	public static int getValueFromLSPerfCharacteristics(byte[] inputData, int offset, StringBuffer data) throws Exception {
		// Lengths above 8 throw, which keeps inputData[offset + 1] between 0 and 8. The signed
		// byte returned plus 2 therefore equals lsflen + 2; 00 01 00 with length 3 appends "256"
		// and returns 5.
		int lsflen = inputData[offset + 1] & 0xFF; // parameter length field in LS_FORMAT
		if(lsflen < 0 || lsflen > 8) {
			throw(new Exception("Invalid Log Sense Parameter Length"));
		} else {
			String value = "";
			/*-----------------------------------------------------------*/
			value = DataFormat.getMOTOVARINT(inputData, offset+2, lsflen);
			/*-----------------------------------------------------------*/
			data.append(value);
			/* add 2 bytes field length */
			return inputData[offset+1] + 2;
		}
	}

}
