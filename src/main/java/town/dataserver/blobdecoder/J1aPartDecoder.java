/*
 * Sets up the shared 3592 decoder for the "03592-J1A" serial, with 76-byte records and two VPD
 * code pairs. Unlike E05 and E06, both device info and cartridge logs go to DumpDecoder3580Gen2,
 * built fresh per call.
 */
package town.dataserver.blobdecoder;

import java.util.LinkedList;

public class J1aPartDecoder extends Drive3592Decoder {
  J1aPartDecoder(Blob _blob) {
    super(_blob);
    cartridgeSerial = "03592-J1A";
    recordSize = 76;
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
  	DumpDecoder3580Gen2 dd = new DumpDecoder3580Gen2(blob);
  	dd.decodeCartridgeLog(_tree, _data, _offset);
  }


}
