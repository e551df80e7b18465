/*
 * Supplies the layout hooks a base blob decoder calls for one dump format. The entry count is the
 * int at byte 60, every entry reports type 28, and entry i's offset and length sit in an 8-byte
 * table slot 64 bytes past the data start. Cartridge-log entries are split into two fixed slices
 * 40 bytes in, and device-info entries add nothing.
 */
package town.dataserver.blobdecoder;

import com.ibm.ts.citi.logging.LoggerCommand;

import java.util.LinkedList;

import town.dataserver.tools.DataFormat;

public class DumpDecoder3580Gen1 extends AbstractBlobDecoder {
	private final String moduleName="DumpDecoder3580Gen1";
  
	DumpDecoder3580Gen1(Blob blob) {
		super(blob);
		
		this.nameOffset=40;
	}

	protected void countRecords(byte[] data) {
	}	
		
	protected int findEntryType(byte[] data, int i) {
		return 28;
	}
	
	protected int findEntryOffset(byte[] data, int i) {
		int numberOfRecords = 0;
		int dataStart = findDataStart(data);
			
		// The stored offset is relative to dataStart. For i=2 it is read at dataStart+80, and
		// findEntryLength reads the length at dataStart+84.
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

    public void decodeCartridgeLog(LinkedList blobEntryList, byte[] entryData, int offset){
		try {
		    blob.addBlobEntry(blobEntryList, entryData, offset+156+40, 320, -1073610495, 1);
		    blob.addBlobEntry(blobEntryList, entryData, offset+1494+40, 378, -1073610495, 4);
		} catch (Exception e) {
			LoggerCommand.getInstance().execute("WARNING", "DumpDecoder3580Gen1", "buildSubListFromVPD()", "Exception " + e.getMessage());
		}
	}

     public void decodeDeviceInfo(LinkedList blobEntryList, byte[] entryData){
    }
 
}
