/*
 * Decodes a formatting descriptor: a FormattingHeader at the start of the buffer, then, for
 * version 5 only, a block of version, name, alias, flag and sequence. After that it reads
 * FormatterValues records until the header's entry size is reached.
 */
package town.dataserver.blobdecoder.descriptor;

import java.util.LinkedList;

import town.dataserver.tools.DataFormat;

public class FormatDescriptor
{
	private FormattingHeader header;
	/**
	 * These defaults are what callers see when the header version is not 5, since only that
	 * version carries the values.
	 */
	private String name = "";
	private String alias = "";
	private int version = 5;
	private boolean flag = false;
	private int sequence = 0;
	private LinkedList values = new LinkedList();
	
	public FormatDescriptor(byte[] raw)
	{
		parse(raw);
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getAlias()
	{
		return alias;
	}
	
	public int getVersion()
	{
		return version;
	}
	
	public boolean isFlag()
	{
		return flag;
	}
	
	public int getSequence()
	{
		return sequence;
	}
	
	public FormattingHeader getHeader()
	{
		return header;
	}
	
	public LinkedList getValues()
	{
		return values;
	}
	
	private void parse(byte[] raw)
	{
		int offset = 0;
		header = new FormattingHeader(raw);
		offset += header.getSize();
		if (header.entryVersion == 5) {
			version = DataFormat.getValueAsInt(raw, offset);
			offset += 4;
			// Name and alias are each a 4-byte length followed by that many bytes, kept without
			// trimming.
			int nameLen = DataFormat.getValueAsInt(raw, offset);
			offset += 4;
			name = new String(raw, offset, nameLen);
			offset += nameLen;
			int aliasLen = DataFormat.getValueAsInt(raw, offset);
			offset += 4;
			alias = new String(raw, offset, aliasLen);
			offset += aliasLen;
			// Only this count is read: flag is set when it is positive, and the cursor moves just
			// past the count word.
			int flagsSize = DataFormat.getValueAsInt(raw, offset);
			if (flagsSize > 0) {
				flag = true;
			}
			offset += 4;
			sequence = DataFormat.getValueAsInt(raw, offset);
			offset += 4;
		}
		while (offset < header.getEntrySize())
		{
			FormatterValues lfd = new FormatterValues();
			// A record whose first word cannot be read ends the list.
			int next = lfd.parse(raw, offset);
			if (next == offset)
				break;
			offset = next;
			values.add(values.size(), lfd);
		}
	}
}
