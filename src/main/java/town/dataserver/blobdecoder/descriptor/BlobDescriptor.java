/*
 * Decodes a descriptor blob at construction. It reads a header from the start of the buffer, then
 * appends FieldLink records back to back, in order, until the cursor reaches the header's entry
 * size.
 */
package town.dataserver.blobdecoder.descriptor;

import java.util.LinkedList;

public class BlobDescriptor
{
	private CalculatorDescriptorHeader header;
	private LinkedList entries = new LinkedList();
	
	public BlobDescriptor(byte[] raw)
	{
		parse(raw);
	}
	
	public CalculatorDescriptorHeader getHeader()
	{
		return header;
	}
	
	public LinkedList getEntries()
	{
		return entries;
	}
	
	private void parse(byte[] raw)
	{
		int offset = 0;
		header = new CalculatorDescriptorHeader(raw);
		offset += header.getSize();
		while (offset < header.getEntrySize())
		{
			FieldLink lfd = new FieldLink();
			offset = lfd.parse(raw, offset);
			entries.add(entries.size(), lfd);
		}
	}
}
