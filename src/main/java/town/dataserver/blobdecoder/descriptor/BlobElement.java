/*
 * Reads one record of three strings, three numbers and a link byte from a byte buffer. It returns
 * the cursor after the record so records can be read in sequence, and describe renders the decoded
 * values as labelled lines.
 */
package town.dataserver.blobdecoder.descriptor;

import town.dataserver.tools.DataFormat;
import town.dataserver.tools.StringPadder;

public class BlobElement
{
	private String name;
	private int id;
	private int version;
	private int number;
	private String fieldName;
	private int fieldNumber;
	private String comparePattern;
	private byte link;
	
	/**
	 * For any version other than 5, each string takes a fixed 24 bytes, so a record spans 85 bytes
	 * (24+4+4+2+24+2+24+1). Version 5 puts a 4-byte length before each string, so lengths 5, 6 and
	 * 0 give 36 bytes.
	 */
	public int parse(byte[] raw, int offset, int entryVersion)
	{
		int len = 24;
		if (entryVersion == 5) {
			len = DataFormat.getValueAsInt(raw, offset);
			offset += 4;
		}
		// Text is cut at the first NUL; if there is no NUL, the whole slice is kept, padding
		// included.
		name = StringPadder.trimNullTerminated(new String(raw, offset, len));
		offset += len;
		id = DataFormat.getValueAsInt(raw, offset);
		offset += 4;
		version = DataFormat.getValueAsInt(raw, offset);
		offset += 4;
		number = DataFormat.getShortValueAsInt(raw, offset);
		offset += 2;
		len = 24;
		if (entryVersion == 5) {
			len = DataFormat.getValueAsInt(raw, offset);
			offset += 4;
		}
		fieldName = StringPadder.trimNullTerminated(new String(raw, offset, len));
		offset += len;
		fieldNumber = DataFormat.getShortValueAsInt(raw, offset);
		offset += 2;
		len = 24;
		if (entryVersion == 5) {
			len = DataFormat.getValueAsInt(raw, offset);
			offset += 4;
		}
		comparePattern = StringPadder.trimNullTerminated(new String(raw, offset, len));
		offset += len;
		link = raw[offset];
		offset++;
		return offset;
	}
	
	public String getName()
	{
		return name;
	}
	
	public int getId()
	{
		return id;
	}
	
	public int getVersion()
	{
		return version;
	}
	
	public int getNumber()
	{
		return number;
	}
	
	public String getFieldName()
	{
		return fieldName;
	}
	
	public int getFieldNumber()
	{
		return fieldNumber;
	}
	
	public String getComparePattern()
	{
		return comparePattern;
	}
	
	public byte getLink()
	{
		return link;
	}
	
	/**
	 * Labels are padded so the values line up in one column.
	 */
	public String[] describe()
	{
		return new String[] {
			new StringBuffer("blob element name    : ").append(name).toString(),
			new StringBuffer("blob element ID      : ").append(id).toString(),
			new StringBuffer("blob element version : ").append(version).toString(),
			new StringBuffer("blob element number  : ").append(number).toString(),
			new StringBuffer("field name           : ").append(fieldName).toString(),
			new StringBuffer("field number         : ").append(fieldNumber).toString(),
			new StringBuffer("compare pattern      : ").append(comparePattern).toString(),
			new StringBuffer("link                 : ").append(link).toString()
		};
	}
}
