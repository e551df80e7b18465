/*
 * Splits a raw dump byte array into typed sub-blob entries appended to the caller's list.
 * decodeCartridgeLog walks a linked sub-record chain, while decodeDeviceInfo takes the expected
 * order and length of log-sense pages from a key-file lookup and steps through the data by those
 * lengths instead of searching for each page. The lookup lives in an inherited field:
 * decodeDeviceInfo fetches one when none is held and clears it after the page loop, on an
 * exception, or when it yields no page list. Exceptions are logged as warnings, keeping entries
 * already added.
 */
package town.dataserver.blobdecoder;

import com.ibm.ts.citi.logging.LoggerCommand;

import java.util.LinkedList;
import java.util.regex.Pattern;

import town.dataserver.tools.DataFormat;

public class Gen4DumpDecoder extends AbstractBlobDecoder {
	private final String componentName = "DumpDecoder3580Gen4";

	Gen4DumpDecoder(Blob blob) {
		super(blob);
		nameOffset = 76;
	}

	Gen4DumpDecoder(Blob blob, BlobSectionIndex keyFileLookup) {
		super(blob);
		nameOffset = 76;
		// A lookup passed here is used by the first decodeDeviceInfo call instead of fetching one.
		this.keyFileLookup = keyFileLookup;
	}

	public void decodeCartridgeLog(LinkedList subblobList, byte[] data, int offset) {
		try {
			// Records start 40 bytes past offset, with length at +0, ID at +4 and next-record
			// distance at +12.
			offset += 10*4;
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
    				// Record 0x10D is added twice more with the full record length: once at its
    				// own start as type 4 and once 0x228 bytes in as type 7.
    				if(subRecID == 0x10D)
					{
						blob.addBlobEntry(subblobList, data, offset, subRecLen, 0xC0020101, 0x04);
						blob.addBlobEntry(subblobList, data, offset + 0x228, subRecLen, 0xC0020101, 0x07);
					}
    			}
    			// The walk ends when the next offset leaves the array or either length is zero.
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
		try 
		{
			if(keyFileLookup == null)
				keyFileLookup = getKeyFileLookup();

			// Index 0 of the returned strings is a header; each later string describes one page,
			// with its expected total length in bytes as the second whitespace-separated token.
			String logsense[] = keyFileLookup.getStrings("KEY1=_kSTALOG");

			// Without a page list nothing is added, and the lookup is dropped so a later call
			// fetches a new one.
			if(logsense == null || logsense.length <=0)
			{
				keyFileLookup = null;
				return;
			}
			
			int offset = 10*4;
			int logPage = 0;
			int plen = 0;

			// The first page must start 40 bytes in with code 0; otherwise the method returns with
			// no entries.
			if(data[offset] != 0)
				return;
			
			// the key1 information contains also the -T (obsolete) informations; so remove them from the offset list
	    	for(int i = 1; i < logsense.length && offset < data.length; offset += plen, i++) // 0 is the header
	    	{
	    		if(logsense[i] == null)
	    			break;

 				String[] temp = Pattern.compile("[\\s]+").split(logsense[i]);
 				// A missing or non-numeric second token throws and ends parsing through the catch.
 				plen = Integer.valueOf(temp[1]).intValue();

				// plen is already set at this point, so these entries still advance offset.
				if(logsense[i].endsWith("-T") && logsense[i].startsWith("-1")) // key escape
					continue;

	    		logPage = data[offset] & 0x3f; // have a look at the first byte to know if we in sync to the data
	    		int subpage = data[offset + 1] & 0x3f; // more specific for CUP and DEV
				
	    		// unexpected page: scan forward until the reported length matches the expected one
	    		if(logsense[i].indexOf("LOG_SUPPORTED_LOG_PAGES") == -1 && logPage == 0)
	    		{
	    			LoggerCommand.getInstance().execute("WARNING", componentName, "Gen4 buildSubListFromLogSense()",
	    					"unexpected Page - parsing ended");
	    			
	    			// For example, with an expected plen of 0x24 the scan stops at the first
	    			// position whose length field reads 0x20, or near the array end.
	    			do{
	    				offset++;
	    			}
	    			while(DataFormat.getValueAsShortMoto(data, offset + 2) + 4 != plen && offset + 2 < data.length);
	    		}
	    		
	    		int parameterLength = DataFormat.getValueAsShortMoto(data, offset + 2);
	    		
	    		// For example, plen 20 with a reported 30 is clamped to 16, giving a 20-byte
	    		// entry; with plen 4 or less parsing stops.
	    		if(parameterLength > plen - 4)
	    		{
	    			System.err.println("Log Sense part of Dump corrupted of page:" + Integer.toHexString(logPage) + " - reportedSize:" + parameterLength + " Actual length:" + plen);
	   				if(plen > 4)
	    			{
	   						
	   					System.err.println(".... data recovered with actual length");
	   					parameterLength = plen - 4;
	    			}
	   				else
	   				{
	   					System.err.println(".... parsing ended");
	   					break;
	   				}
	    		}

	    		parameterLength += 4;
	    		
	        	// Clears the top two bits of the page code in the caller's array.
	        	data[offset] = (byte)(data[offset] & 0x3f);

	        	// Matched by the key-file text, not by the page code; offset still advances past
	        	// it.
	        	if(logsense[i].indexOf("LOG_VOLUME_STATISTICS_FF") != -1)
	        		continue; // dont pull up this information into the dump

	        	// The ADI supported-pages entry gets ID 0x100, page 0x3E subpage 0x3C gets 0x3E3C,
	        	// and other pages get their code.
	        	if(logsense[i].indexOf("LOG_SUPPORTED_LOG_PAGES_ADI") != -1) // hack for ADI information text handling
	        		blob.addBlobEntry(subblobList, data, offset, parameterLength, 0xD0040101, 0x100);
	            else if (logPage == 0x12 || logPage == 0x13 || (i > 1 && logPage == 0)) // dont pull up STA-ID information
				{
					// Pages 0x12, 0x13 and any code-0 page after the first entry are left out, yet
					// offset still advances.
					continue;
				}
	    		else if(logPage == 0x3e && subpage == 0x3c) // version impressum information
	                blob.addBlobEntry(subblobList, data, offset, parameterLength, 0xD0040101, logPage*256 + subpage); // add the subpage
	    		else
	    			blob.addBlobEntry(subblobList, data, offset, parameterLength, 0xD0040101, logPage);
	    	}
	    }
	    catch(Exception e)
	    {
	    	LoggerCommand.getInstance().execute("WARNING", componentName, "Gen4 buildSubListFromLogSense()",
	    			"Exception " + e.getMessage());
	    }
		// Reached after the loop or an exception, but not after the code-byte return above.
		keyFileLookup = null;
	}
}
