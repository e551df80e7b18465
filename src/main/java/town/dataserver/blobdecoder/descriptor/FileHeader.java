/*
 * Decodes a file header from offset 0. It reads a size, an id and a version word, then fixed-width
 * creator, date and version text, and finally an optional compatibility string whose presence the
 * stored size decides.
 */
package town.dataserver.blobdecoder.descriptor;

import town.dataserver.tools.DataFormat;

public class FileHeader
{
	private int size;
	private String id;
	private int version;
	private String creator;
	private String creationDate;
	private String versionText;
	private String compatVersion;
	
	public FileHeader(byte[] raw)
	{
		parse(raw);
	}
	
	public int getVersion()
	{
		return version;
	}
	
	private void parse(byte[] raw)
	{
		int size4 = 4;
		int size20 = 20;
		int offset = 0;
		size = DataFormat.getValueAsInt(raw, offset);
		offset += size4;
		id = new String(raw, offset, size4);
		offset += size4;
		version = DataFormat.getValueAsInt(raw, offset);
		offset += size4;
		// Fixed-width strings keep any trailing padding exactly as read.
		creator = new String(raw, offset, size20);
		offset += size20;
		int creationDateSize = 10;
		creationDate = new String(raw, offset, creationDateSize);
		offset += creationDateSize;
		int versionSize = 4;
		versionText = new String(raw, offset, versionSize);
		offset += versionSize;
		// headers too short for the compatibility field default to "1.*"
		if (offset + size20 <= size)
		{
			compatVersion = new String(raw, offset, size20);
			offset += size20;
		}
		else
		{
			compatVersion = "1.*";
		}
	}
	
	public String[] describe()
	{
		return new String[] {
			new StringBuffer("Entry Size     : ").append(size).toString(),
			new StringBuffer("Entry Id       : ").append(id).toString(),
			new StringBuffer("Entry Version  : ").append(version).toString(),
			new StringBuffer("Creator        : ").append(creator).toString(),
			new StringBuffer("Creation Date  : ").append(creationDate).toString(),
			new StringBuffer("Version        : ").append(versionText).toString()
		};
	}
	
	public String getVersionText()
	{
		return versionText;
	}
	
	/**
	 * Replaces the parsed version text; describe and getVersionText report the new value from then
	 * on.
	 */
	public void setVersionText(String vtext)
	{
		versionText = vtext;
	}
	
	public String getCreator()
	{
		return creator;
	}
	
	public String getCompatVersion()
	{
		return compatVersion;
	}
}
