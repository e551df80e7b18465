/*
 * Decodes VPD data for the "03592E07" serial. The constructor sets the record size and VPD code
 * pairs and maps known field names to a text, number or binary decoding. decodeCartridgeLog walks
 * the name/value records in the data, collects the recognised fields into one VPD event placed at
 * the head of the tree, and hands certain log-bearing fields to the blob as separate entries.
 * Device info is decoded by Gen4DumpDecoder using the key file lookup.
 */
package town.dataserver.blobdecoder;

import java.util.HashMap;
import java.util.LinkedList;

import town.dataserver.tools.DataFormat;

public class VpdDecoder extends Drive3592Decoder
{
	/**
	 * The Integer constants are the values stored in fieldTypes, and decodeCartridgeLog switches
	 * on their int values 1, 2 and 3. TYPE_OTHER is a plain int and is never put in the map.
	 */
	static final Integer TYPE_TEXT = new Integer(1);
	static final Integer TYPE_NUMBER = new Integer(2);
	static final Integer TYPE_BINARY = new Integer(3);
	static final int TYPE_OTHER = 4;
	/**
	 * Keys are trimmed VPD field names. Names absent from the map add nothing to the VPD event but
	 * can still trigger the special log entries.
	 */
	HashMap fieldTypes;

	VpdDecoder(Blob _blob) {
		super(_blob);
		recordSize = 76;
		cartridgeSerial = "03592E07";
		vpdCodeHigh = -791674849;
		vpdSubcodeHigh = 2;
		vpdCodeAlt = -791674849;
		vpdSubcodeAlt = 3;
		fieldTypes = new HashMap(); 
		fieldTypes.put("version_major", TYPE_NUMBER);
		fieldTypes.put("version_minor", TYPE_NUMBER);
		fieldTypes.put("product_id", TYPE_TEXT);
		fieldTypes.put("type_number", TYPE_TEXT);
		fieldTypes.put("model_number", TYPE_TEXT);
		fieldTypes.put("hw_level", TYPE_NUMBER);
		fieldTypes.put("mfg_name", TYPE_TEXT);
		fieldTypes.put("mfg_date", TYPE_TEXT);
		fieldTypes.put("mfg_plant", TYPE_TEXT);
		fieldTypes.put("can_sn", TYPE_TEXT);
		fieldTypes.put("can_pn", TYPE_TEXT);
		fieldTypes.put("can_ec", TYPE_TEXT);
		fieldTypes.put("card_sn", TYPE_TEXT);
		fieldTypes.put("card_pn", TYPE_TEXT);
		fieldTypes.put("card_ec", TYPE_TEXT);
		fieldTypes.put("deck_pn", TYPE_TEXT);
		fieldTypes.put("deck_ec", TYPE_TEXT);
		fieldTypes.put("deck_sn", TYPE_TEXT);
		fieldTypes.put("head_pn", TYPE_TEXT);
		fieldTypes.put("head_ec", TYPE_TEXT);
		fieldTypes.put("head_sn", TYPE_TEXT);
		fieldTypes.put("mca_pn", TYPE_TEXT);
		fieldTypes.put("mca_ec", TYPE_TEXT);
		fieldTypes.put("mca_sn", TYPE_TEXT);
		fieldTypes.put("drive_pn", TYPE_TEXT);
		fieldTypes.put("drive_ec", TYPE_TEXT);
		fieldTypes.put("drive_sn", TYPE_TEXT);
		fieldTypes.put("fru_pn", TYPE_TEXT);
		fieldTypes.put("current_language", TYPE_NUMBER);
		fieldTypes.put("sense_identifier", TYPE_NUMBER);
		fieldTypes.put("machine_features", TYPE_BINARY);
		fieldTypes.put("load_id", TYPE_BINARY);
		fieldTypes.put("ru_name", TYPE_TEXT);
		fieldTypes.put("fc_port", TYPE_NUMBER);
		fieldTypes.put("mfg_wwid", TYPE_BINARY);
		fieldTypes.put("wwn_algorithm", TYPE_NUMBER);
		fieldTypes.put("wwnn_0", TYPE_BINARY);
		fieldTypes.put("wwnn_1", TYPE_BINARY);
		fieldTypes.put("wwpn_0", TYPE_BINARY);
		fieldTypes.put("wwpn_1", TYPE_BINARY);
		fieldTypes.put("lib_scsi_addr", TYPE_NUMBER);
		fieldTypes.put("lib_rs422_addr", TYPE_NUMBER);
		fieldTypes.put("lib_feature_addr", TYPE_BINARY);
		fieldTypes.put("lib_machine_type", TYPE_TEXT);
		fieldTypes.put("lib_model_num", TYPE_TEXT);
		fieldTypes.put("lib_ucode_level", TYPE_TEXT);
		fieldTypes.put("lib_manuf_plant", TYPE_TEXT);
		fieldTypes.put("lib_serial_num", TYPE_TEXT);
		fieldTypes.put("lib_drive_address", TYPE_NUMBER);
		fieldTypes.put("lib_fru_pn", TYPE_TEXT);
		fieldTypes.put("lib_input_sn", TYPE_TEXT);
		fieldTypes.put("oem_flag", TYPE_NUMBER);
		fieldTypes.put("oem_vendor_id", TYPE_TEXT);
		fieldTypes.put("oem_product_id", TYPE_TEXT);
		fieldTypes.put("time_stamp_sec", TYPE_NUMBER);
		fieldTypes.put("time_stamp_nsec", TYPE_NUMBER);
		fieldTypes.put("time_stamp_life", TYPE_NUMBER);
		fieldTypes.put("power_on_count", TYPE_NUMBER);
		fieldTypes.put("vpd_update_count", TYPE_NUMBER);
		fieldTypes.put("timestamp_lib_sec", TYPE_NUMBER);
		fieldTypes.put("timestamp_lib_nsec", TYPE_NUMBER);
	}



	void decodeDeviceInfo(LinkedList _tree, byte[] _data) 
	{
    	// A new decoder is built on each call and given the lookup from getKeyFileLookup.
    	Gen4DumpDecoder d4 = new Gen4DumpDecoder(blob, getKeyFileLookup());
        d4.decodeDeviceInfo(_tree, _data);
	}
	

    /**
     * Builds the VPD event from the name/value entries of the data and
     * adds the special log sections found in it as blob entries.
     */
	void decodeCartridgeLog(LinkedList _tree, byte[] _data, int _offset) 
	{
		// Remove the previous VPD event, if any
		Event evt = null;
		// Removing the first existing event named VPD (trimmed, any case) keeps a repeated call
		// from leaving two VPD events in the tree.
		for (int i=0; i<_tree.size(); i++)
		{
			evt = (Event)_tree.get(i);
			if (evt.getEventName().trim().equalsIgnoreCase("VPD"))
			{
				_tree.remove(evt);
				break;
			}
		}

		evt = new Event();
		EventElement elem = new EventElement("PARAM_CODE");
		EventElement val = new EventElement("PARAM_VALUE");
		evt.setEventName("VPD");
		evt.addEventElement(elem);
		evt.addEventElement(val);
		// The tree index is the list size before insertion, while the event itself is placed at
		// the front of the list.
		evt.setEventTreeIndex(_tree.size());
		evt.setRepeatOffset(0);
		_tree.addFirst(evt);


		// entries start after a 40 byte header
		int vpdsize;
		int vpdValuept;
		// Each record holds a name length n at +12, the name at +16, an int p at +n+20, the value
		// count at +n+28, the value size at +n+32 and the value bytes at +n+36. The step uses p,
		// not the value size: with the first record at 0x28 (40), n=8 and p=16, the next record
		// starts at 40+28+8+16=92.
		for (int i = 0x28; i < _data.length; i += 28 + vpdsize + vpdValuept) 
		{
			// Each bounds check ends the walk at the first record whose header or lengths would
			// run past the data, instead of throwing.
			if (i + 16 > _data.length)
				break;
			vpdsize = DataFormat.getValueAsIntMoto(_data, i + 12);
			// The limit leaves room for the 36 fixed bytes that surround the name.
			if (vpdsize < 0 || vpdsize > _data.length - i - 36)
				break;
			String vpdcode = new String(_data, i + 16, vpdsize);
			String s = vpdcode.trim();

			vpdValuept = DataFormat.getValueAsIntMoto(_data, i + vpdsize + 20);
			int val_size = DataFormat.getValueAsIntMoto(_data, i + vpdsize + 32);
			int val_count = DataFormat.getValueAsIntMoto(_data, i + vpdsize + 28);
			int remaining = _data.length - (i + vpdsize + 36);
			if (vpdValuept < 0 || vpdValuept > _data.length)
				break;
			// The long multiply keeps val_size*val_count from overflowing int before it is
			// compared with the bytes left.
			if (val_size < 0 || val_count < 0 || val_size > remaining
					|| (long) val_size * val_count > remaining)
				break;

			//
			// Add generic decodes the the VPD section ...
			//
			String value = "";
			// A recognised name adds one name/value pair to the two parallel element lists of the
			// VPD event, in record order. The case numbers match the TYPE_ constants.
			if (fieldTypes.containsKey(s))
			{
				switch((Integer)fieldTypes.get(s))
				{
				case 1:
					value = DataFormat.getVARSTR(_data, i + vpdsize + 36, val_size);
					break;
				case 2:
					value = DataFormat.getUnsignedLONGMoto(_data, i + vpdsize + 36, val_size);
					break;
				case 3:
					value = DataFormat.getBINARY(_data, i + vpdsize + 36, val_size);
					break;						
				}
				elem.addToList(s); val.addToList(value);
			}
			
			//
			// Add special cases parsing to the log list...
			//
			if (s.compareTo("eng_log_data") == 0)
				blob.addBlobEntry(_tree, _data, i + vpdsize + 36, val_size*val_count, -1073544959, 266);
			if (s.compareTo("scsi_error_log_data") == 0)
				blob.addBlobEntry(_tree, _data, i + vpdsize + 36, val_size*val_count, -1073544959, 267);
			if (s.compareTo("sars_param") == 0) 
			{
				// sars_param yields three entries. The whole value plus the 8 bytes before it goes
				// in twice under two code pairs, and the tail past the first 544 (504+40) bytes
				// goes in under the first pair.
				blob.addBlobEntry(_tree, _data, i + vpdsize + 36 - 8, val_size*val_count+8, -1073610495, 4);
				blob.addBlobEntry(_tree, _data, i + vpdsize + 36 + 504 + 40, val_size*val_count-504-40, -1073610495, 7);
				blob.addBlobEntry(_tree, _data, i + vpdsize + 36 - 8, val_size*val_count+8, -1073544959, 269);
			}
			if (s.indexOf("hardware_sars") != -1)
			{
				// Any name containing hardware_sars adds one entry sized to a single value, not to
				// size times count.
				blob.addBlobEntry(_tree, _data, i + vpdsize + 36, val_size, -791674863, 256);
			}
		}
	}


	public void decodeFibreFrames(LinkedList _tree, byte[] _data, int _offset, int _valueSize, int _valueCount, int _vpdSize) 
	{
	}

	public void decodeHardwareSars(LinkedList _tree, byte[] _data, int _offset, int _valueSize, int _valueCount, int _vpdSize) 
	{
	}



}
