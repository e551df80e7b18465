/*
 * Splits a raw dump byte array into typed sub-blob entries, appending each to the caller's list
 * through blob.addBlobEntry. decodeCartridgeLog follows a chain of sub-records linked by a
 * next-record distance. decodeDeviceInfo finds log-sense pages by scanning for the page codes
 * listed in the header page and an optional MBTC page. Both catch any exception and log a warning,
 * so entries added before a failure stay in the list, and decodeDeviceInfo also rewrites the first
 * byte of each page it adds in the caller's array.
 */
package town.dataserver.blobdecoder;

import com.ibm.ts.citi.logging.LoggerCommand;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Vector;

import town.dataserver.tools.DataFormat;

public class Gen3DumpDecoder extends AbstractBlobDecoder {
	private final String componentName = "DumpDecoder3580Gen3";

	Gen3DumpDecoder(Blob blob) {
		super(blob);
		nameOffset = 76;
	}

	Gen3DumpDecoder(Blob blob, BlobSectionIndex keyFileLookup) {
		super(blob);
		nameOffset = 76;
		this.keyFileLookup = keyFileLookup;
	}

	public void decodeCartridgeLog(LinkedList subblobList, byte[] data, int offset) {
		try {
			// The first sub-record starts 40 bytes past the given offset; each record holds its
			// length at +0, its ID at +4 and the distance to the next record at +12, all read as
			// 16-bit values.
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
    			
    			// A record is added only when it ends strictly inside the array; one that would
    			// overrun is skipped, but the walk still follows its next-record distance.
    			if(offset + subRecLen < data.length)
    			{
    				blob.addBlobEntry(subblobList, data, offset, subRecLen, 0xC0030101, subRecID);
    				// Record 0x10D also yields a type-4 entry for its tail, starting 0xA6 bytes in
    				// and shortened by the same amount, so a 0x200-byte record gives a 0x15A-byte
    				// entry.
    				if(subRecID == 0x10D)
    					blob.addBlobEntry(subblobList, data, offset + 0xA6, subRecLen-0xA6, 0xC0020101, 4);
    			}
    			// Advancing by the next-record distance rather than the length allows gaps between
    			// records; e.g. offset 40 with distance 0x30 moves to 88.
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

	public void decodeDeviceInfo(LinkedList subblobList, byte[] data) {
		try
		{
			int offset = 10*4;
	    	int logPage = 0;
	    	HashSet<Integer> ls_list = new HashSet<Integer>();

	    	// The header page sits 40 bytes in and must have page code 0; anything else adds no
	    	// entries.
	    	if(data[offset] != 0)
				return;

			// For example, a length field of 6 gives plen 10, so header bytes 4 to 9 are the
			// referenced page codes collected below.
			int plen = DataFormat.getValueAsShortMoto(data, offset + 2) +4; // parameterlength of the log sense head information

    		blob.addBlobEntry(subblobList, data, offset, plen, 0xD0040101, logPage); // log header information

    		// Bytes are sign-extended when boxed, so codes of 0x80 and above enter the set as
    		// negative values and sort first.
    		for(int i = 4; i < plen;i++)
	 	   		ls_list.add(new Integer(data[offset + i]));

			offset = offset + plen; // jump to next page

			// Probes up to ten start positions for an MBTC header: code byte 0, a length byte from
			// 1 to 5 at +3 and 0x11 at +5; the first hit is added as entry 0x100 and its page-code
			// bytes join the set.
			for(int i=0; i<10; i++) // MBTC content
			{
				if(data[offset + i] == 0 && data[offset +3 +i] <= 5 && data[offset +3 +i] > 0 && data[offset + 5 +i] == 0x11)
				{
					offset = offset + i;
					plen = data[offset + 3] + 4;

			        blob.addBlobEntry(subblobList, data, offset, plen, 0xD0040101, 0x100);  // MBTC header information

					// add the pages refered by the MBTC
		        	for(int x = 4; x < plen;x++)
		        		ls_list.add(new Integer(data[offset + x]));
					
					offset = offset + plen; // jump to next page
					break;
				}
			}
			
			// Page 0x3E is always searched for, even when neither list names it.
			ls_list.add(new Integer(0x3E));
            
	    	Vector<Integer> sortedKeyList = new Vector<Integer>(ls_list);
	    	Collections.sort(sortedKeyList);
	    	
	    	// Starting at index 1 means the smallest code in the sorted set is never searched for.
	    	int it = 1;
	    	while(it < sortedKeyList.size()) 
	    	{
	    		int logPageRef = sortedKeyList.get(it);
	    		int oldoffset = offset;
	    		do
	    		{
	 	   			plen = DataFormat.getValueAsShortMoto(data, offset + 2);

	    			// A match needs the low six bits to equal the wanted code; for 0x12 and 0x02
	    			// the length field must also be at most 0xff, rejecting stray bytes with that
	    			// code. Only this case moves on to the next wanted code.
	    			if((data[offset] & 0x3f) == logPageRef && (!(logPageRef == 0x12 || logPageRef == 0x02) || plen <= 0xff))
	    			{
	    				it++; // only advance to the next referenced page on an exact match
	 	   				break; // perfekt offset found
	    			}
	 	   			
	 	   			// If the previous page was one of these codes and the byte repeats it, the
	 	   			// scan stops without advancing the wanted code, so the repeated structure
	 	   			// becomes another entry of that page and the same code is sought again.
	 	   			if((logPage == 0x2e || logPage == 0x37 || logPage == 0x06 || logPage == 0x17 || logPage == 0x33 || logPage == 0x34)
	 	   					&& (plen < 512 || logPage == 0x37)
	 	   					&& (data[offset] & 0x3f) == logPage) 
	 	   				break; // found a emulated subpagestructure inside a page
	 	   			
	 	   			// If nothing matches, offset reaches data.length and reading data[offset]
	 	   			// below throws, ending parsing through the catch.
	 	   			offset++;
	    		}
	    		while ( offset < data.length);

	    		// add new log page information to the list

	    		logPage =  data[offset] & 0x3f;
	    		plen = DataFormat.getValueAsShortMoto(data, offset + 2);

	    		// Page 0x3C lengths above 0xff keep only the low byte, e.g. 0x0134 becomes 0x34.
	    		if(logPage == 0x003C && plen > 0xff)
	    		{
	    			plen = plen & 0xff;
	    		}

	    		plen = plen + 4;
	    		
	    		// The page is added only when it ends strictly inside the array, but offset moves
	    		// past it either way.
	    		if(offset + plen < data.length)
	    		{
	    			// Clears the top two bits of the code byte in the caller's array before the
	    			// entry is made.
	    			data[offset] = (byte)(data[offset] & 0x3f);

	    			byte subpage = (byte) (data[offset + 1] & 0xff);

	    			// Page 0x17 with subpage 0xFF is left out yet still stepped over.
	    			if(!(logPage == 0x17 && subpage == (byte) (0xFF))) // do not add this hidden subpage to the log
	        			blob.addBlobEntry(subblobList, data, offset, plen, 0xD0040101, logPage);
	    		}
	    		
	    		offset = offset + plen;

	    		// Parsing stops once the largest wanted code is reached, at the array end, or on
	    		// code 0x3F.
	    		if(logPage == sortedKeyList.lastElement() || offset >= data.length || (logPage & 0x3f) >= 0x3F)
	    			break;
	    	}
    	}
    	catch(Exception e)
    	{
    		LoggerCommand.getInstance().execute("WARNING", componentName, "buildSubListFromLogSense()",
    				"Exception " + e.getMessage());
    	}
	}

}
