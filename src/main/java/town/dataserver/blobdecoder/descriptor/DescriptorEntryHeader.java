/*
 * Parses the leading header of a descriptor entry from offset 0 into the inherited entry fields
 * plus a name. It records in size how many bytes it consumed, so callers know where the body
 * begins.
 */
package town.dataserver.blobdecoder.descriptor;

import town.dataserver.tools.DataFormat;

public class DescriptorEntryHeader extends DescriptorElementHeader
{
	private static final long serialVersionUID = -2688448257072242529L;
	/**
	 * Starts at 32, the byte count of a header whose version is not 5; parseFields overwrites it
	 * with the measured length.
	 */
	short size = 8 * 4;
	private String name;
	
	public DescriptorEntryHeader(byte[] raw)
	{
		parseFields(raw);
	}
	
	public short getSize()
	{
		return size;
	}
	
	public String getName()
	{
		return name;
	}
	
	private void parseFields(byte[] raw)
	{
		int runningOffset = 0;
		int fixedLength = 4;
		entrySize = DataFormat.getValueAsInt(raw, runningOffset);
		runningOffset += fixedLength;
		entryId = new String(raw, runningOffset, fixedLength);
		runningOffset += fixedLength;
		entryVersion = DataFormat.getValueAsInt(raw, runningOffset);
		runningOffset += fixedLength;
		entryFixedLength = DataFormat.getValueAsInt(raw, runningOffset);
		runningOffset += fixedLength;
		entryTag = DataFormat.getValueAsInt(raw, runningOffset);
		runningOffset += fixedLength;
		// version 5 entries carry an explicit name length, older ones a fixed one
		int nameLen = 12;
		if (entryVersion == 5) {
			nameLen = DataFormat.getValueAsInt(raw, runningOffset);
			runningOffset += fixedLength;
		}
		// The name keeps any NUL padding; it is not trimmed.
		name = new String(raw, runningOffset, nameLen);
		runningOffset += nameLen;
		// The five 4-byte words take 20 bytes, so a version 5 header with a 10-byte name gives
		// 20+4+10 = 34, and any other version gives 20+12 = 32.
		size = (short)runningOffset;
	}
	
	public String[] getFields()
	{
		return new String[] {
			new StringBuffer("entry Size         : ").append(entrySize).toString(),
			new StringBuffer("entry Id           : ").append(entryId).toString(),
			new StringBuffer("entry Version      : ").append(entryVersion).toString(),
			new StringBuffer("entry Fixed Length : ").append(entryFixedLength).toString(),
			new StringBuffer("entry Tag          : ").append(entryTag).toString(),
			new StringBuffer("entry Name         : ").append(name).toString()
		};
	}
}
