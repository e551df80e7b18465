/*
 * Decodes a dump layout that differs from the older decoders in where the cartridge-log records
 * start and where the second copy of record 0x10D sits. Device-info parsing is handed to a fresh
 * Gen4DumpDecoder, so log-sense pages are read exactly as that class reads them.
 */
package town.dataserver.blobdecoder;

import com.ibm.ts.citi.logging.LoggerCommand;

import java.util.LinkedList;

import town.dataserver.tools.DataFormat;

public class Gen5DumpDecoder extends AbstractBlobDecoder {
	private final String componentName = "DumpDecoder3580Gen5";

	Gen5DumpDecoder(Blob blob) {
		super(blob);
		nameOffset = 112;
	}

	public void decodeCartridgeLog(LinkedList subblobList, byte[] data, int offset) {
		try {
			// Records start 106 bytes past offset, with length at +0, ID at +4 and next-record
			// distance at +12.
			offset += 106;
			int subRecLen;
			int nextSubRec;
	    	do
    		{
    			subRecLen = DataFormat.getValueAsShortMoto(data, offset);
    			int subRecID = DataFormat.getValueAsShortMoto(data, offset + 4);
    			nextSubRec = DataFormat.getValueAsShortMoto(data, offset + 12);
    			LoggerCommand.getInstance().execute("FINE", componentName, "buildSubListFromVPD()",
    					"Add VPD Subrecord ID:" + subRecID + " SIZE: " + subRecLen);

    			if(offset + subRecLen < data.length)
    			{
    				blob.addBlobEntry(subblobList, data, offset, subRecLen, 0xC0030101, subRecID);
    				if(subRecID == 0x10D)
					{
						blob.addBlobEntry(subblobList, data, offset, subRecLen, 0xC0020101, 0x04);
						// Besides the type-4 copy, record 0x10D gives a type-7 entry 0x21E bytes
						// in, keeping the full record length.
						blob.addBlobEntry(subblobList, data, offset + 0x21E, subRecLen, 0xC0020101, 0x07);
					}
    			}
    			offset += nextSubRec;
    		} 
    		while(offset < data.length && subRecLen != 0 && nextSubRec != 0); // stop outside of the data area or on zero lengths

		}
		catch(Exception e)
		{
			LoggerCommand.getInstance().execute("WARNING", componentName, "buildSubListFromVPD()",
					"Exception " + e.getMessage());
		}
	}

	void decodeDeviceInfo(LinkedList subblobList, byte[] data) {
		// The lookup fetched here is handed over, so the Gen4 instance uses it instead of fetching
		// its own.
		Gen4DumpDecoder gen4 = new Gen4DumpDecoder(blob, getKeyFileLookup());
		gen4.decodeDeviceInfo(subblobList, data);
	}
}
