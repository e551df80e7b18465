/*
 * Turns a field of raw bytes into display text according to a datatype code, passing most codes to
 * DataFormat helpers; decodeSafe wraps it so that failures become null. A two-slot length array
 * carries the field length in and the number of bytes consumed out.
 */
package town.dataserver.tools;

public class DataValueFormatter
{
	private static final byte TYPE_BYTE = 1;
	private static final byte TYPE_USHORT = 2;
	private static final byte TYPE_ULONG = 3;
	private static final byte TYPE_HEXSHORT = 4;
	private static final byte TYPE_HEX = 5;
	private static final byte TYPE_HEXCHAR = 6;
	private static final byte TYPE_ULONGLONG = 7;
	private static final byte TYPE_ULONGLONG_HEX = 8;
	private static final byte TYPE_SHORTFLOAT = 11;
	private static final byte TYPE_FLOAT = 12;
	private static final byte TYPE_DOUBLE = 13;
	private static final byte TYPE_STRING = 20;
	private static final byte TYPE_FIXED_STRING = 21;
	private static final byte TYPE_BINARY = 22;
	private static final byte TYPE_VARSTR = 23;
	private static final byte TYPE_BLOCK = 24;
	private static final byte TYPE_VARDAT = 25;
	private static final byte TYPE_VARINT = 27;
	private static final byte TYPE_SHORT_MOTO = 31;
	private static final byte TYPE_LONG_MOTO = 32;
	private static final byte TYPE_SHORT_MOTO_HEX = 33;
	private static final byte TYPE_LONG_MOTO_HEX = 34;
	private static final byte TYPE_ULONGLONG_MOTO = 35;
	private static final byte TYPE_ULONGLONG_MOTO_HEX = 36;
	private static final byte TYPE_MOTO_VARINT = 37;
	private static final byte TYPE_LTO_TIME = 38;
	private static final byte TYPE_FIRMWARE = 39;
	private static final byte TYPE_LS_VOL = 40;
	private static final byte TYPE_LS_PERF = 41;
	private static final byte TYPE_TIME_1970 = 43;
	
	/**
	 * dataLength[0] is the field length and dataLength[1] receives the length consumed. A null
	 * array, an array without exactly two slots, or a zero length returns "" and leaves the array
	 * untouched; unknown codes return "UDT".
	 */
	public static String decode(byte type, byte[] raw, int offset, int[] dataLength, String dataArea)
		throws Exception
	{
		if ((dataLength == null) || (dataLength.length != 2)) {
			return "";
		}
		int dataLen = dataLength[0];
		if (dataLen == 0) {
			return "";
		}
		// Most codes consume exactly the input length; only the two characteristics codes below
		// replace it with what their helper reports.
		dataLength[1] = dataLength[0];
		switch (type)
		{
		// Reads a single byte whatever the stated length.
		case TYPE_BYTE: 
			return Integer.toString(DataFormat.getByteValueAsInt(raw[offset]));
		case TYPE_USHORT: 
			return DataFormat.getUSHORT(raw, offset, dataLen);
		case TYPE_ULONG: 
			return DataFormat.getULONG(raw, offset);
		case TYPE_HEXSHORT: 
			return DataFormat.getHEXSHORT(raw, offset, dataLen, dataArea);
		case TYPE_HEX: 
			// Hex codes are upper-cased and given an "h" suffix.
			return new StringBuffer(DataFormat.getHEX(raw, offset, dataLen).toUpperCase()).append("h").toString();
		case TYPE_HEXCHAR: 
			return new StringBuffer(DataFormat.getHEXCHAR(raw[offset]).toUpperCase()).append("h").toString();
		case TYPE_ULONGLONG: 
			return DataFormat.getULONGLONG(raw, offset, dataArea);
		case TYPE_ULONGLONG_HEX: 
			return DataFormat.getULONGLONGHEX(raw, offset);
		case TYPE_SHORTFLOAT: 
			return DataFormat.getSHORTFLOAT(raw, offset, dataLen);
		case TYPE_FLOAT: 
			return DataFormat.getFLOAT(raw, offset, dataLen);
		case TYPE_DOUBLE: 
			return DataFormat.getDOUBLE(raw, offset);
		case TYPE_STRING: 
			// Bytes are decoded with the platform default charset, NULs included.
			return new String(raw, offset, dataLen);
		case TYPE_FIXED_STRING: 
			return DataFormat.getFixedString(raw, offset, dataLen);
		case TYPE_BINARY: 
			return DataFormat.getBINARY(raw, offset, dataLen);
		case TYPE_VARSTR: 
			return DataFormat.getVARSTR(raw, offset, dataLen);
		// Block data ignores offset. A 1000-byte record yields 488 bytes starting at 512, while a
		// 300-byte record with dataLen 20 yields 268 bytes starting at 32. dataArea must not be
		// null here, or trim throws and decodeSafe returns null.
		case TYPE_BLOCK: 
			// binary payload starts at a fixed offset of 512 bytes, in a shorter record behind the
			// 12-byte header and the field
			int binLen;
			int startOffset = 512;
			if (raw.length < 512) {
				binLen = raw.length - 12 - dataLen;
				startOffset = 12 + dataLen;
			} else {
				binLen = raw.length - 512;
			}
			// The data area name is trimmed and compared without regard to case. BINHEX and
			// BINTEXT render the bytes, four other names only report the byte count, and any other
			// name yields a "not supported" message.
			if (dataArea.trim().equalsIgnoreCase("BINHEX")) {
				return DataFormat.getVARBIN(raw, startOffset, binLen);
			}
			if (dataArea.trim().equalsIgnoreCase("BINTEXT")) {
				return new String(raw, startOffset, binLen);
			}
			if ((dataArea.trim().equalsIgnoreCase("BINBLOB")) || 
			
				(dataArea.trim().equalsIgnoreCase("DEFAULT_")) || 
				(dataArea.trim().equalsIgnoreCase("DRIVELOG")) || (dataArea.trim().equalsIgnoreCase("PRODPARM"))) {
				return new StringBuffer("Contains ").append(binLen).append(" bytes of data.").toString();
			}
			return new StringBuffer("Category ").append(dataArea).append(" for datatype ").append(type).append(" not supported yet!").toString();
		case TYPE_VARDAT: 
			return DataFormat.getVARDAT(raw, offset, dataLen);
		case TYPE_VARINT: 
			return DataFormat.getVARINT(raw, offset, dataLen);
		case TYPE_SHORT_MOTO: 
			return DataFormat.getSHORTMoto(raw, offset);
		case TYPE_LONG_MOTO: 
			// A 2-byte field under this code is read as a short instead.
			if (dataLen == 2) {
				return DataFormat.getSHORTMoto(raw, offset);
			}
			return DataFormat.getLONGMoto(raw, offset);
		case TYPE_SHORT_MOTO_HEX: 
			return new StringBuffer(DataFormat.getSHORTMotoHEX(raw, offset).toUpperCase()).append("h").toString();
		case TYPE_LONG_MOTO_HEX: 
			return new StringBuffer(DataFormat.getLONGMotoHEX(raw, offset).toUpperCase()).append("h").toString();
		case TYPE_ULONGLONG_MOTO: 
			return DataFormat.getULONGLONGMoto(raw, offset);
		case TYPE_ULONGLONG_MOTO_HEX: 
			return new StringBuffer(DataFormat.getULONGLONGMotoHEX(raw, offset).toUpperCase()).append("h").toString();
		case TYPE_MOTO_VARINT: 
			return DataFormat.getMOTOVARINT(raw, offset, dataLen);
		case TYPE_LTO_TIME: 
			return DataFormat.getValueAsLtoTime(raw, offset);
		case TYPE_FIRMWARE: 
			// Copies dataLen bytes from offset into a separate array before handing them to the
			// firmware decoder.
			int c = 0;
			int dataOffset = offset;
			byte[] firmwareBinaryArray = new byte[dataLen];
			while (c < dataLen) {
				firmwareBinaryArray[(c++)] = raw[(dataOffset++)];
			}
			return DataFormat.getFirmwareFromLinkLevel(firmwareBinaryArray, true);
		case TYPE_LS_VOL: 
			StringBuffer volSB = new StringBuffer("");
			
			// The helper's return value becomes dataLength[1], so it reports what the helper
			// consumed rather than the stated length.
			dataLength[1] = DataFormat.getValueFromLSVolCharacteristics(raw, offset, volSB);
			return volSB.toString();
		case TYPE_LS_PERF: 
			StringBuffer perfSB = new StringBuffer("");
			dataLength[1] = DataFormat.getValueFromLSPerfCharacteristics(raw, offset, perfSB);
			return perfSB.toString();
		case TYPE_TIME_1970: 
			return DataFormat.getValueAsTimeSince1970(raw, offset);
		}
		return "UDT";
	}
	
	/**
	 * Arguments come in a different order from decode, with offset before data. Any exception,
	 * including an index past the end of the buffer, returns null, so callers must tell null apart
	 * from the "" that decode returns for empty input.
	 */
	public static String decodeSafe(byte datatype, int offset, int[] dataLength, byte[] data, String dataArea)
	{
		String result;
		try
		{
			result = decode(datatype, data, offset, dataLength, dataArea);
		}
		catch (Exception exc)
		{
			result = null;
		}
		return result;
	}
}
