/*
 * Sets up the shared 3592 decoder for the "03592E06" serial, with 76-byte records and the same VPD
 * code pairs as E05. Device info is sent to DumpDecoder3580Gen2 and cartridge logs to
 * Gen3DumpDecoder, each built fresh per call on the blob.
 */
package town.dataserver.blobdecoder;

import java.util.LinkedList;

public class E06PartDecoder extends Drive3592Decoder {
  E06PartDecoder(Blob _blob) {
    super(_blob);
    recordSize = 76;
    cartridgeSerial = "03592E06";
    vpdCodeHigh = -791674863;
    vpdSubcodeHigh = 0;
    vpdCodeAlt = -791674850;
    vpdSubcodeAlt = 1;
  }

  void decodeDeviceInfo(LinkedList _tree, byte[] _data)
  {
  	DumpDecoder3580Gen2 dd = new DumpDecoder3580Gen2(blob);
  	dd.decodeDeviceInfo(_tree, _data);
  }
  
  void decodeCartridgeLog(LinkedList _tree, byte[] _data, int _offset)
  {
  	Gen3DumpDecoder dd = new Gen3DumpDecoder(blob);
  	dd.decodeCartridgeLog(_tree, _data, _offset);
  }


}
