/*
 * Supplies the layout hooks a base blob decoder calls for one dump format, using the same entry
 * table as the first-generation decoder but seven fixed cartridge-log slices. decodeDeviceInfo
 * walks a device-info entry as a chain of log pages. It reads one or two page lists at the start
 * and collects the page codes they name. It then steps through the following bytes, adding each
 * page it finds as a blob entry, until the last listed code or the data end is reached. Any
 * exception stops the walk and is logged as a warning.
 */
package town.dataserver.blobdecoder;

import com.ibm.ts.citi.logging.LoggerCommand;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Vector;

import town.dataserver.tools.DataFormat;

public class DumpDecoder3580Gen2 extends AbstractBlobDecoder {
	private final String moduleName="DumpDecoder3580Gen2";
	
  
	DumpDecoder3580Gen2(Blob blob) {
		super(blob);
		this.nameOffset=6188;
	}

	protected void countRecords(byte[] data) {
	}
	
	protected int findEntryType(byte[] data, int i) {
		return 28;
	}
	
	protected int findEntryOffset(byte[] data, int i) {
		int numberOfRecords = 0;
		int dataStart = findDataStart(data);
			
		return dataStart + DataFormat.getValueAsIntMoto(data, dataStart+64+i*8);
	}

	protected int findEntryLength(byte[] data, int i) {
		int numberOfRecords = 0;
			
		return DataFormat.getValueAsIntMoto(data, findDataStart(data)+64+i*8+4);
	}
	
	protected int countEntries(byte[] data) {
		int numberOfEntries = 0;
		numberOfEntries = DataFormat.getValueAsIntMoto(data, 60);
			
		return numberOfEntries;
	}
	
    public void decodeCartridgeLog(LinkedList blobEntryList, byte[] entryData, int offset) {
    	try {
		    blob.addBlobEntry(blobEntryList, entryData, offset+0+40, 64, -1073610495, 0);
		    blob.addBlobEntry(blobEntryList, entryData, offset+64+40, 440, -1073610495, 1);
		    blob.addBlobEntry(blobEntryList, entryData, offset+512+40, 560, -1073610495, 2);
		    blob.addBlobEntry(blobEntryList, entryData, offset+1536+40, 256, -1073610495, 3);
		    blob.addBlobEntry(blobEntryList, entryData, offset+1914+40, 378, -1073610495, 4);
		    blob.addBlobEntry(blobEntryList, entryData, offset+3072+40, 1024, -1073610495, 5);
		    blob.addBlobEntry(blobEntryList, entryData, offset+4352+40, 256, -1073610495, 6);
		} catch (Exception e) {
			LoggerCommand.getInstance().execute("WARNING", "DumpDecoder3580Gen2", "buildSubListFromVPD()", "Exception " + e.getMessage());
		}
    }

    public void decodeDeviceInfo(LinkedList blobEntryList, byte[] entryData){
    	try {
    		int offsetInEntry = 40;
            byte tmpByteCode = (byte) 0x00;
            HashSet paraCodes = new HashSet();
                              
	        // The walk runs only when the byte at offset 40 is zero. The page there has a 4-byte
	        // header, and its length is the short at offset 42.
	        if (entryData[offsetInEntry] != 0) return;
	           
	        int logSenseLength = DataFormat.getValueAsShortMoto(entryData, offsetInEntry+2) + 4;//include 4 bytes for Log Sense Header
	        blob.addBlobEntry(blobEntryList, entryData, offsetInEntry, logSenseLength, -805043967, tmpByteCode);
	
	        // Bytes after the header are taken as page codes. They are signed, so codes of 0x80
	        // and up sort before the others.
	        for (int i=4;i<logSenseLength;i++) {
	            paraCodes.add(new Integer(entryData[offsetInEntry+i]));
	        }
	        
	        int currentOffset = offsetInEntry + logSenseLength;
	        // Probes up to 10 starting positions for a second page list: a zero byte, a length
	        // byte 3 later between 1 and 5, and the value 17 two bytes after that. Only the first
	        // hit is used, with a total length of that byte plus 4.
	        for (int i=0; i<10; i++) {
	            if (entryData[currentOffset+i] == 0 && entryData[currentOffset+3+i] <= 5 && entryData[currentOffset+3+i] > 0 && entryData[currentOffset+5+i] == 17) {
	                currentOffset = currentOffset + i;
	                logSenseLength = entryData[currentOffset+3] + 4;
	                blob.addBlobEntry(blobEntryList, entryData, currentOffset, logSenseLength, -805043967, 256);
	                
	                for (int j=4;j<logSenseLength;j++) {
	                    paraCodes.add(new Integer(entryData[currentOffset+j]));
	                }
	                currentOffset = currentOffset + logSenseLength;
	                break;
	            }
	        }
	
	        //create new list with associated parameter codes sorted by PCC
	        Vector sortedList = new Vector(paraCodes);
	        Collections.sort(sortedList);
	
	        // Index 0, the smallest code, is skipped. Each pass scans forward to the next listed
	        // code, so with codes {0x00, 0x02, 0x0C} the first search is for 0x02.
	        int nextParaCode = 1;
	        while (nextParaCode < sortedList.size()) {
	            int nextPCC = ((Integer)sortedList.get(nextParaCode)).intValue();
    	        do {
    	            if (entryData[currentOffset] == (byte)nextPCC) {
    	                nextParaCode++;
    	                break;
    	            }
                	// When the previous page was 0x2E or 0x37, meeting that same code again also
                	// ends the scan at that position.
                	if ((tmpByteCode == (byte) 0x2E || tmpByteCode == (byte) 0x37) && 
                	    entryData[currentOffset] == tmpByteCode ) {//PCC in LSS dump
                        break;                    		
                	}
		            currentOffset++;
    	        } while (currentOffset < entryData.length);
	            // If the scan runs off the end without a hit, this read throws and the catch logs
	            // a warning.
	            tmpByteCode = entryData[currentOffset];
	            int logPageLen = DataFormat.getValueAsShortMoto(entryData, currentOffset+2);
				
				//max. length of log page 0x3C of LSS Dump is restricted to 255+4 byte
                if ((tmpByteCode == (byte)0x3C) && (logPageLen > 255)) {
               		// Example: page 0x3C with stored length 260 keeps 260 & 255 = 4, giving 8
               		// bytes with the header. Page 0x11 with length 40 is cut to 28, giving 32.
               		logPageLen = DataFormat.getValueAsShortMoto(entryData, currentOffset+2) & 255;
                }

				//max. length of log page 0x11 of LSS Dump is restricted to 28+4 byte
                if ((tmpByteCode == (byte)0x11) && (logPageLen > 30)) {
               		logPageLen = 28;
                }
				
                //add 4 byte cause of log page header
				logPageLen = logPageLen + 4;
				
	            // A page running past the end is not added, but the offset still moves past it.
	            if ((currentOffset+logPageLen) <= entryData.length) {
		            blob.addBlobEntry(blobEntryList, entryData, currentOffset, logPageLen, -805043967, tmpByteCode);
	            }
		        currentOffset = currentOffset + logPageLen;
		        // The chain ends at the largest listed code, at the data end, or at a code whose
		        // low six bits are 62 or 63.
		        if (tmpByteCode == ((Integer)sortedList.lastElement()).intValue() || currentOffset >= entryData.length || (tmpByteCode & 63) >= 62) {
		            break;
		        }
			}
		} catch (Exception e) {
            LoggerCommand.getInstance().execute("WARNING", "DumpDecoder3580Gen2", "buildSubListFromLogSense()", "Exception " + e.getMessage());
            return;
        }
    }
 
}
