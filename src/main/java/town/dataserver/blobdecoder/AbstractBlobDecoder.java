/*
 * Abstract base for blob decoders that hands the blob to the superclass, sets its length and data
 * offsets, and makes dump preparation and record decoding do nothing.
 */
package town.dataserver.blobdecoder;

import java.util.LinkedList;

public abstract class AbstractBlobDecoder extends DumpEventDecoder {
	
	AbstractBlobDecoder(Blob blob) {
		super(blob);
		lengthOffset = 100;
		dataOffset = 40;
	}

	/**
	 * @see DumpEventDecoder#prepareDump(byte[])
	 */
	void prepareDump(byte[] bytes) {
	}

	/**
	 * @see DumpEventDecoder#decodeRecord(java.util.LinkedList, byte[], int, int, int, int)
	 */
	void decodeRecord(LinkedList list, byte[] bytes, int offset, int recordCount, int fileDec, int decodePass) {
	}

}
