/*
 * Turns a raw dump byte array into a list of decoded events, with subclasses supplying the
 * generation-specific parts. buildEventList unpacks the dump, calls prepareDump, then asks for
 * entries by index; findEntryOffset, findEntryLength and findEntryType each re-walk the chain of
 * entry headers from byte 0, and a link header stands for several entries listed in its table.
 * Entries are copied behind a 12-byte length/ID/version prefix, then decoded by a subclass hook or
 * one of the private log decoders here, or stored raw through the Blob that collects the results.
 * A VPD summary record is built before and after the entry loop, and the key-file index used by
 * the library trace decoder is parsed lazily from the dump stored during buildEventList.
 * createDecoder picks the subclass from the digit after the first "LTO-" text in the data.
 */
package town.dataserver.blobdecoder;

import com.ibm.ts.citi.logging.LoggerCommand;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.TimeZone;

import town.dataserver.tools.DataFormat;
import town.dataserver.tools.AclLookup;

public abstract class DumpEventDecoder {
	/**
	 * Receives decoded entries through addBlobEntry and supplies the ACL key list and descriptor
	 * tables that gate some decoders.
	 */
	Blob blob;
	/**
	 * Number of bytes, counted from findDataStart, copied to the front of the VPD record.
	 */
	static final int headerSize = 64;
	/**
	 * Fixed part of each entry header; the walkers step to the next header by this plus the
	 * header's length field.
	 */
	static final int entryHeaderSize = 20;
	/**
	 * These start at zero: the walkers read a link header's entry count at header + lengthOffset
	 * and its table right after it, findEntryOffset adds dataOffset to each table offset, and
	 * buildVpdHeader reads the product id at nameOffset.
	 */
	int lengthOffset = 0;
	int dataOffset = 0;
	int nameOffset = 0;
	/**
	 * Built on first use by getKeyFileLookup and kept afterwards.
	 */
	protected BlobSectionIndex keyFileLookup = null;
	/**
	 * The dump as prepared by buildEventList; it is the input that getKeyFileLookup parses.
	 */
	private byte[] dumpBytes;
	private final String loggerName = "DumpDecoder";
	/**
	 * Field widths in bytes for the VPD record assembled by buildVpdHeader.
	 */
	final int serialLength = 16;
	final int nameLength = 16;
	final int valueLength = 10;
	final int blockSize = 8;
	final int alignment = 8;
	final int intSize = 4;
	final int longSize = 8;
	final int shortSize = 10;

	static final int wordSize = 4; // size of a dump word in bytes
	/**
	 * Version given to a VPD record stored as a new entry.
	 */
	static final int version = 1;

	DumpEventDecoder(Blob blob) {
		this.blob = blob;
	}

	/**
	 * Called once per buildEventList on the unpacked dump, before any entry is counted or located.
	 */
	abstract void prepareDump(byte[] dump);

	/**
	 * Called with the full prefixed entry copy when its ID is 0xD0000105.
	 */
	abstract void decodeDeviceInfo(LinkedList eventTree, byte[] dump);

	/**
	 * Called with the prefixed copy and base offset 0 for ID 0xD0000100, version 0x103.
	 */
	abstract void decodeCartridgeLog(LinkedList eventTree, byte[] dump,
			int baseOffset);

	/**
	 * Receives entries whose header type is not 28, as the prefixed copy with offset 12 and the
	 * payload length.
	 */
	abstract void decodeRecord(LinkedList eventTree, byte[] dump, int offset,
			int length, int min, int sub);

	/**
	 * Has no effect in this class.
	 */
	void setDumpVersion(int version) {
	}

	/**
	 * Returns the events in sorted order once the VPD record and an optional nested-dump marker
	 * are added; an exception inside one entry is logged and the loop moves on to the next.
	 */
	public LinkedList buildEventList(byte[] dump) {
		LinkedList eventTree = new LinkedList();
		long offset = 0;
		int currentIndex;
		int previousIndex = -1;
		int offsetSum = 0;
		int type;
		int length;
		int min;
		int sub;
		byte descriptorBytes[];
		int size = 0;
		int j, k; // Counter vars

		LoggerCommand.getInstance().execute("FINER", loggerName,
				"buildEventListFromDumpFile()", "Parsing Dump Events...");

		// Process compressed Dumps
		DumpCompressedFileDecoder compressedDecoder = new DumpCompressedFileDecoder();
		// Everything below works on the array returned here, not on the argument.
		dump = compressedDecoder.decode(dump);
		// a compressed dump whose unpacked size cannot be allocated gives no events
		if (dump == null)
			return eventTree;

		prepareDump(dump);

		// countEntries sets the loop bound; the dump must be in dumpBytes before any decoder below
		// triggers the lazy key-file parse.
		countRecords(dump);
		int entryCount = countEntries(dump);
		this.dumpBytes = dump;

		// Index -1 is a pass that only builds a first VPD record, before any entry is decoded.
		currentIndex = -1;
		// offset is advanced by the copy loop, so the walk also ends once an entry copy reaches
		// the end of the dump.
		while (offset < dump.length && currentIndex < entryCount) {
			min = 0;
			sub = 0;
			descriptorBytes = null;
			size = intSize;
			if (currentIndex == -1) {
				buildVpdHeader(eventTree, dump);
			} else {
				// Each of these three calls re-walks the header chain from byte 0, so the loop's
				// cost grows with the square of the entry count.
				offset = findEntryOffset(dump, currentIndex);
				length = findEntryLength(dump, currentIndex);
				type = findEntryType(dump, currentIndex);
				// Entries with a negative length are skipped without output.
				if (length < 0) {
					currentIndex++;
					continue;
				}
				// Room for the 12-byte prefix written below: length, ID and version, four bytes
				// each.
				length += 12;
				byte[] data;
				// An entry too large to allocate ends the whole walk; the events gathered so far
				// are still finished and returned.
				try {
					data = new byte[length];
				} catch (OutOfMemoryError e) {
					break;
				}
				// Both checks only log; the entry is still copied as far as the dump reaches.
				if ((offset >= dump.length) || (offset <= 0)) {// Check for
					// corrupted
					// dump
					LoggerCommand.getInstance().execute("WARNING",
							loggerName, "buildEventListFromDumpFile()",
							"Corrupted Dump");
				}
				if ((offset + length) >= dump.length) {// Check for
					// Incomplete dump
					// entry
					LoggerCommand.getInstance().execute("WARNING",
							loggerName, "buildEventListFromDumpFile()",
							"Corrupted Dump, entry incomplete");

				}

				// Type 28 marks an entry taken from a link table, whose ID is the first 16-bit
				// word of the entry itself; other entries use their header type.
				if (type == 28) {
					min = DataFormat.getValueAsShortMoto(dump, (int) offset);
				} else {
					min = type + 0xD00000;
				}
				// Int arithmetic wraps: a first word of 0x0011 gives 0x0011 - 0x30000000 =
				// 0xD0000011, while header type 5 gives 0x00D00005 - 0x30000000 = 0xD0D00005.
				min -= 0x30000000;
				// The version is the second 16-bit word of the entry for both kinds.
				sub = DataFormat.getValueAsShortMoto(dump, (int) offset + 2);

				// Add the 12 byte header to the data
				offsetSum = 0;
				// The stored length includes these 12 bytes, so a 100-byte payload is recorded as
				// 112.
				DataFormat.setUnsignedLONG(length, data, offsetSum);
				offsetSum += size;
				DataFormat.setUnsignedLONG(min, data, offsetSum);
				offsetSum += size;
				DataFormat.setUnsignedLONG(sub, data, offsetSum);
				offsetSum += size;
				// Copy all length - 12 bytes to the data array
				for (j = offsetSum, k = 0; k < length - offsetSum && offset < dump.length; k++, offset++, j++) {
					data[j] = dump[(int) offset];
				}
				try {
					if ((min == 0xD0000011) && (sub == 0x11)) {
						// library log
						// truncate and convert when necessary.
						LoggerCommand.getInstance()
								.execute(
										"FINE",
										loggerName,
										"buildEventListFromDumpFile()",
										"Library Log size " + length
												+ " data.length "
												+ data.length);
						// A library log with no payload gets IDs that match none of the tests
						// below.
						if (length == 12) {
							min = Integer.MAX_VALUE;
							sub = Integer.MAX_VALUE;
						} else {
							// The converted array has a zeroed 12-byte prefix and its own size,
							// which replaces length for the calls below.
							data = convertLibraryLog(data);
							length = data.length;
							LoggerCommand
									.getInstance()
									.execute(
											"FINER",
											loggerName,
											"buildEventListFromDumpFile()",
											"Converted Lib Log");
						}
					}
					// Entries with this ID are stored only by DumpDecoder3580Gen1 and only when
					// they carry payload; otherwise they produce nothing.
					if (min == 0xD0000006) {
						if ((this instanceof DumpDecoder3580Gen1)
								&& (length > 12)) {
							blob
									.addBlobEntry(eventTree, data, 12,
											length - 12, min, sub);
							LoggerCommand.getInstance().execute("FINE",
									loggerName,
									"buildEventListFromDumpFile()",
									"SCSI CDB & Nexus, size " + length
											+ " data.length " + data.length);
						}
					} else if ((min == 0xD0000103)
							&& (sub == 0x100)
							&& (AclLookup.contains(40,
									blob.ACLKeyList) == true)) { // Kernel
																	// printf
																	// logger
						decodeKerPrintf(eventTree, data, 28);
					} else if ((min == 0xD0000095)
							&& (sub == 0x0000)
							&& (AclLookup.contains(20,
									blob.ACLKeyList) == true)) { // Library
																	// Message
																	// Log
						decodeLibMessages(eventTree, data, 28);
					} else if ((min == 0xD0000014)
							&& (sub == 0x0000)
							&& (AclLookup.contains(40,
									blob.ACLKeyList) == true)) { // Library
																	// Trace
																	// Log
						decodeLibTrace(eventTree, data, 28);

					} else if (type != 28) {
						// Standard Data Formatting
						decodeRecord(eventTree, data, 12, length - 12, min,
								sub);
					} else {
						// Type-28 entries not taken by a branch above are stored undecoded; this
						// includes the converted library log.
						blob.addBlobEntry(eventTree, data, 12, length - 12,
								min, sub);
					}

					// These checks run after the branch above, so one entry can be both stored and
					// split into further entries.
					if (min == 0xD0000101 && sub == 0x103) {
						// Raw LTO memory
						decodeCartridgeMemory(eventTree, data, 40);
					}

					if (min == 0xD0000100 && sub == 0x103) {
						// Cartridge Log
						decodeCartridgeLog(eventTree, data, 0);
					}
					if (min == 0xD0000105) {
						// Device Information
						decodeDeviceInfo(eventTree, data);
					}
					if (min == 0xD0000107) { // ModeSense
						decodeModeSense(eventTree, data);
					}
				} catch (Exception e) {
					// If an event is not correct process other events
					LoggerCommand.getInstance().execute(
							"WARNING",
							loggerName,
							"buildEventListFromDumpFile()",
							"Add Blob Entry failed for entry "
									+ currentIndex + " ID " + min
									+ " Version " + sub);
				}
			}
			currentIndex++;
		}
		// Second pass: with the VPD, cartridge and configuration events now present, the record
		// from index -1 is refilled from them.
		buildVpdHeader(eventTree, dump);
		// Adjust String Buffers
		Blob.adjustStringLength(eventTree);
		Blob.sortEventList(eventTree);

		// Mark dumps that contain a nested dump
		LinkedList cborList = blob.findAllDescriptors(0xD0000000, 0xED);
		// The marker is added only when a 0xD0000000/0xED entry already exists and the
		// decompressor reports an embedded dump.
		if (cborList != null && cborList.size() > 0) {
			if (compressedDecoder.hasEmbeddedDump(dump)) {
				String message = "Dump has a nested Entry";
				// Payload is a 4-byte length followed by one byte per message character.
				byte[] data = new byte[intSize + message.length()];
				DataFormat.setUnsignedLONG(message.length(), data, 0);
				for (offset = 0; offset < message.length(); offset++) {
					data[(int) offset + intSize] = (byte) message.charAt((int) offset);
				}
				blob.addBlobEntry(eventTree, data, 0, data.length, 0xD0000000, 0xED);
			}
		}

		return eventTree;
	}

	/**
	 * Lazy load the dump to parse key file references.
	 * 
	 * @return The blob section index.
	 */
	protected BlobSectionIndex getKeyFileLookup() {
		// Must run only after buildEventList stored the dump; the index is never rebuilt, so a
		// decoder reused for a second dump keeps the first dump's key table.
		if (keyFileLookup == null) {
			keyFileLookup = new BlobSectionIndex();
			keyFileLookup.parse(dumpBytes);
		}

		return keyFileLookup;
	}

	/**
	 * This method formats the timestamp using the following formating
	 * parameters: yyyy-MM-dd HH:mm:ss.fraction
	 * 
	 * @param secondTimeStamp
	 *            seconds since 2001-01-01 02:00:00 GMT
	 * @param milliSecondTimeStamp
	 *            value appended after the seconds
	 * @return returns Timestamp string formatted according to parameters
	 */
	protected String formatTime(int secondTimeStamp, int milliSecondTimeStamp) {
		// The epoch is parsed from text in GMT on each call; a parse failure returns an empty
		// string.
		String timeStamp = "";
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf1.setTimeZone(TimeZone.getTimeZone("Etc/GMT"));
		Date date;
		long time;
		try {
			date = sdf1.parse("2001-01-01 02:00:00");
			time = date.getTime();
		} catch (ParseException e) {
			return timeStamp;
		}
		// Multiplying by 1000L keeps the product in long, so large second counts do not wrap; 3600
		// seconds yields 2001-01-01 03:00:00.
		time += (secondTimeStamp * 1000L);
		date.setTime(time);
		timeStamp = sdf1.format(date);
		// Appended as a plain decimal without padding: (3600, 5) gives 2001-01-01 03:00:00.5 and
		// (3600, 50) gives 2001-01-01 03:00:00.50.
		String milliSeconds = String.valueOf(milliSecondTimeStamp);
		String tempTimeStamp = timeStamp + "." + milliSeconds;
		return tempTimeStamp;
	}

	/**
	 * Renders a ring buffer of trace records as one text block, naming fields through format lines
	 * held in the key-file index. The data header carries a time, record count, record length and
	 * last-written record number; records start 40 bytes in, each with a time, a 4-byte tag and a
	 * payload.
	 */
	private void decodeLibTrace(LinkedList eventTree, byte[] data, int indexEID) {
		StringBuffer overall = new StringBuffer("\n");
		String bitMask = "";
		String shift = "";
		String name = "LDI Trace";
		Event event = new Event();
		event.setEventName(name);
		// The event goes into the tree before decoding and is removed again if the header is
		// invalid.
		eventTree.addFirst(event);
		event.setEventTreeIndex(eventTree.size());
		EventElement eventElement = new EventElement("Decoded Data");
		event.addEventElement(eventElement);
		// get number of Records in Library Trace
		int rc = DataFormat.getValueAsIntMoto(data, 24);
		int rcl = DataFormat.getValueAsIntMoto(data, 28);
		int leRecNr = DataFormat.getValueAsIntMoto(data, 32);
		LoggerCommand
				.getInstance()
				.execute(
						"FINE",
						loggerName,
						"decodeLibTrace()",
						"Identified KLIB TRACE entry with reccount " + rc
								+ " recLength " + rcl + " lastEntry " + leRecNr);
		// A last-record number above the record count marks the structure invalid.
		if (rc >= leRecNr) {
			String timeStamp = formatTime(DataFormat.getValueAsIntMoto(data,
					16), DataFormat.getValueAsIntMoto(data, 20));
			overall.append(formatLabelLine("Time", timeStamp, 20));
			overall.append(formatLabelLine("RecCount", String.valueOf(rc), 20));
			overall.append(formatLabelLine("RecLength", String.valueOf(rcl), 20));
			overall.append(formatLabelLine("LastRecord", String.valueOf(leRecNr),
					20));
			overall.append("\n");
			int offset = 12 + indexEID;
			int recordNumber = 0;
			// Reading starts after the last-written record so output runs oldest first: with 4
			// records and last 1 the order is 2, 3, 0, 1; a last record of 3 or more starts at 0.
			if (leRecNr >= rc - 1) {
				recordNumber = 0;
			} else {
				recordNumber = leRecNr + 1;
			}
			for (int i = 0; i < rc; i++) {
				int index = recordNumber * rcl + offset;
				timeStamp = formatTime(
						DataFormat.getValueAsIntMoto(data, index), DataFormat
								.getValueAsIntMoto(data, index + 4));
				overall.append(formatLabelLine("**** LDI Trace", timeStamp, 30));
				// The tag is rendered in hex; one leading zero is then removed before the key-file
				// lookup, which matches on a prefix.
				String tmp = DataFormat.getMOTOVARHEX(data, index + 8, 4);
				overall.append(formatLabelLine("", "tag=" + tmp, 30));
				// strip a leading zero of the tag
				if (tmp.startsWith("0")) {
					tmp = tmp.substring(1, tmp.length());
				}
				// find key
				tmp = getKeyFileLookup().findValueWithPrefix(
						"KEY1=_KEYS_LIBTRACE", tmp);
				// A tag without a key-file entry adds only its time and tag lines.
				if (tmp != null) {
					String temp[] = getKeyFileLookup().getStrings("KEY1=" + tmp);
					if (temp != null) {
						String datatok;

						for (int lineCnt = 1; lineCnt < temp.length; lineCnt++) {
							String cmd = temp[lineCnt];
							StringTokenizer st = new StringTokenizer(cmd);
							if (st.countTokens() >= 3) {
								int pos = Integer.parseInt(st
										.nextToken("   "));
								int len = Integer.parseInt(st
										.nextToken(" "));
								// Fields are cut to end within the rcl - 8 payload bytes: with rcl
								// 32, pos 20 and len 8, len becomes 4.
								if (((pos + len) > (rcl - 8))) {
									len = (rcl - 8) - pos;
								}
								String desc = st.nextToken("\n");
								desc = desc.trim();
								// Descriptor kinds by prefix: T emits its text as a line, s a
								// quoted fixed string, h and u a hex dump, a quote line emits
								// nothing, and anything else is a type token followed by a label.
								if (desc.startsWith("T ")
										|| (desc.startsWith("T") && (desc
												.length() == 1))) {
									overall.append(desc.substring(1, desc
											.length())
											+ "\n");
								} else {
									if (desc.startsWith("s ")) {
										datatok = DataFormat.getFixedString(
												data, index + 8 + pos, len);
										desc = desc.substring(1, desc.length())
												.trim();
										overall.append(formatLabelLine(desc,
												"'" + datatok + "'", 30));
									} else if (desc.startsWith("' ")) {
										desc.replaceAll("'", "");
									} else if (desc.startsWith("h ")) {
										desc = desc.substring(1, desc.length());
										desc = desc.trim();
										datatok = DataFormat.getBINARY(data,
												index + 8 + pos, len);
										overall.append(formatLabelLine(desc,
												datatok, 30));
									} else if (desc.startsWith("u ")) {
										desc = desc.substring(1, desc.length());
										desc = desc.trim();
										datatok = DataFormat.getBINARY(data,
												index + 8 + pos, len);
										overall.append(formatLabelLine(desc,
												datatok, 30));
									} else {
										StringTokenizer st2 = new StringTokenizer(
												desc);
										if (st2.countTokens() >= 2) {
											String type = st2.nextToken(" ");
											type = type.trim();
											desc = st2.nextToken("\n");
											desc = desc.trim();
											// A type containing @ names, after the @, a key-file
											// table in which the field value is looked up by
											// prefix.
											if ((type.indexOf("@")) != -1) {
												String key = "KEY1="
														+ type
																.substring((type
																		.indexOf("@") + 1));
												String value = "";
												String lookup = "";
												// Single digits around > give mask and shift: in
												// 3>2@X a byte of 180 yields (180 >> 2) & 3 = 1,
												// looked up as 1 in table X.
												if (type.indexOf(">") != -1) {
													// Calculate > shift and
													// mask
													shift = type
															.substring(
																	(type
																			.indexOf(">") + 1),
																	(type
																			.indexOf(">") + 2));
													bitMask = type
															.substring(
																	(type
																			.indexOf(">") - 1),
																	type
																			.indexOf(">"));
													lookup = DataFormat
															.getUCHAR(data,
																	(index + 8 + pos));
													value = String
															.valueOf(((((Integer
																	.parseInt(lookup) >> Integer
																	.parseInt(shift)) & Integer
																	.parseInt(bitMask)) & 0xFF)));
												} else {
													// Without a shift, the len-byte field is read as an
													// integer and looked up by its hex text.
													value = Integer.toHexString(Integer
															.parseInt(DataFormat
																	.getMOTOVARINT(
																			data,
																			(index + 8 + pos),
																			len)));
												}
												datatok = getKeyFileLookup()
														.findValueWithPrefix(
																key, value);
												overall.append(formatLabelLine(
														desc, datatok, 30));
											} else if (type.endsWith("u")
													&& (type.indexOf(">") != -1)) {
												// Calculate > shift and mask
												shift = type
														.substring(
																(type
																		.indexOf(">") + 1),
																(type
																		.indexOf(">") + 2));
												bitMask = type
														.substring(
																(type
																		.indexOf(">") - 1),
																type
																		.indexOf(">"));
												// A u-typed field with > shows the masked value as a
												// decimal number, with no lookup.
												String lookup = DataFormat
														.getUCHAR(
																data,
																(index + 8 + pos));
												datatok = String
														.valueOf((((Integer
																.parseInt(lookup) >> Integer
																.parseInt(shift))) & Integer
																.parseInt(bitMask)));
												overall.append(formatLabelLine(
														desc, datatok, 30));
											}
										}
									}
								}
							}
						}
					} else {
						// Key found but no format lines: the payload is dumped raw, using the full
						// record length when rcl is 8 or less.
						int len = rcl - 8;
						if (len <= 0) {
							len = rcl;
						}
						// Unknown Trace
						overall.append("  UNKNOWN TRACE" + "\n");
						overall.append(formatLabelLine("size", len + " (" + tmp
								+ ")", 30));
						overall.append(formatLabelLine("0x00000000",
								DataFormat.getBINARY(data, index + 8, len), 30));
					}
				}

				overall.append("\n");
				// Wraps the record number after the last slot.
				if (recordNumber != rc - 1) {
					recordNumber++;
				} else {
					recordNumber = 0;
				}
			}
		} else {
			LoggerCommand.getInstance().execute("WARNING", loggerName,
					"decodeLibTrace()", "LibTrace structure invalid");
			eventTree.remove(event);
			return;
		}
		eventElement.addToList(overall.toString());
	}

	/**
	 * Pads the label with spaces to lineBreakLength, then adds ': ', the value and a newline;
	 * longer labels are not cut. The label Time at width 20 gets 16 spaces.
	 */
	private String formatLabelLine(String label, String data, int lineBreakLength) {

		int i = 0;
		String tmp = new String();
		tmp = label;
		for (i = label.length(); i < lineBreakLength; i++) {
			tmp = tmp + " ";
		}
		tmp = tmp + ": ";
		tmp = tmp + data;
		tmp = tmp + "\n";
		return tmp;

	}

	/**
	 * Builds one event with parallel time, nanosecond, tag, message and data columns from a ring
	 * of fixed-size records, where a message can span several records. It finds where the oldest
	 * message starts, then walks message by message, wrapping to the first record, and adds the
	 * event to the front only when the header is valid.
	 */
	private void decodeLibMessages(LinkedList eventTree, byte[] data,
			int indexEID) {
		String Name = "LIB Messages";
		Event event = new Event();
		event.setEventName(Name);
		EventElement time = new EventElement("Time(sec)");
		EventElement nsec = new EventElement("Time(nsec)");
		EventElement tag = new EventElement("Tag");
		EventElement message = new EventElement("Message");
		EventElement data13 = new EventElement("Data");
		event.addEventElement(time);
		event.addEventElement(nsec);
		event.addEventElement(tag);
		event.addEventElement(message);
		event.addEventElement(data13);
		String msgName = "";
		HashMap tagTrans = new HashMap();

		// Keys are Integer.toHexString forms of the 32-bit message id, so they are lowercase and
		// have no leading zeros.
		tagTrans.put("1010034", "Incoming Message Data");
		tagTrans.put("1010035", "Outgoing Message Data");
		tagTrans.put("1010036", "Incoming Message Data");
		tagTrans.put("1010037", "Lun1 Sense Data");
		// get number of Records in Library Log
		int rc = DataFormat.getValueAsIntMoto(data, 24);
		int rcl = DataFormat.getValueAsIntMoto(data, 28);
		int leRecNr = DataFormat.getValueAsIntMoto(data, 32);

		LoggerCommand.getInstance().execute(
				"FINE",
				loggerName,
				"decodeLibMsg()",
				"Reccount:" + rc + " recLength:" + rcl + " lastEntry:"
						+ leRecNr);
		if (rc >= leRecNr) {
			int firstRecord = 12 + indexEID;
			// areaEnd is the first byte past the record area, which starts 40 bytes into data.
			int areaEnd = firstRecord + rc * rcl;
			int startPointOfData = firstRecord + (leRecNr * rcl);
			int startPointOfCurRecord = firstRecord;
			// Looks 2 to 10 records past the last-written one for a record whose first word is a
			// known id; the message is taken to start one record before it. If none is found,
			// decoding starts at the first record.
			int record = 2;
			boolean found = false;

			while (!found) {
				int searchIndex = startPointOfData + (record * rcl);
				int mid = DataFormat.getValueAsIntMoto(data, searchIndex);
				msgName = (String) tagTrans.get(Integer.toHexString(mid));
				if (msgName == null) {
					if (record < 10) // Number of possible
					// records until first data
					// is found.
					{
						record++;
					} else {
						// Data start point not found
						LoggerCommand.getInstance().execute("WARNING",
								loggerName, "decodeLibMsg()",
								"decodeLibMsg startpoint of data wasn't found");
						found = true;
					}
				} else {
					found = true;
					startPointOfCurRecord = startPointOfData + ((record - 1) * rcl);
				}
			}

			int pos = startPointOfCurRecord;
			int tmptag = 0;
			for (int recNo = 0; recNo < rc; recNo++) {
				// Counts messages from the oldest; reaching record index 0 makes the next read
				// wrap to the first record.
				int recNumber = (leRecNr + 1 + recNo) % rc;
				// message id of the record, not used
				DataFormat.getValueAsIntMoto(data, pos);
				int nanoSeconds = DataFormat.getValueAsIntMoto(data, pos + 4);
				String time1 = DataFormat.getValueAsLtoTime(data, pos);
				// extract tag
				tmptag = DataFormat.getValueAsIntMoto(data, pos + 16);
				String tagHex = DataFormat.getMOTOVARHEX(data, pos + 16, 4);
				// Local payload start, 24 bytes into the message; it shadows the field of the same
				// name.
				int dataOffset = pos + 24;
				int tmppos;
				// search the record holding the next message; a message reaching the end of the
				// records area runs to that end
				for (tmppos = 2; tmppos < 10
						&& pos + (tmppos * rcl) <= areaEnd
						&& (pos + (tmppos * rcl) == areaEnd || !tagTrans.containsKey(Integer.toHexString(DataFormat
								.getValueAsIntMoto(data, pos + (tmppos * rcl))))); tmppos++) {
				}
				// A message runs up to the record before the next known id or the area end,
				// searched 2 to 9 records ahead: with rcl 32 and an id two records on, the length
				// is 32, and 8 data bytes follow the 24-byte head.
				int recordLength = (tmppos - 1) * rcl;
				// The position also wraps when the next message would start at or past areaEnd.
				if (recNumber != 0 && pos + recordLength < areaEnd) {
					pos += recordLength;
				} else {
					pos = firstRecord;
				}

				// Messages whose tag is not in the table are skipped but still advance the
				// position.
				if (tagTrans.containsKey(Integer.toHexString(tmptag))) {
					time.addToList(time1);
					nsec.addToList(Long.toString(nanoSeconds));
					tag.addToList(tagHex);
					message.addToList(tagTrans.get(Integer.toHexString(tmptag)).toString());
					data13.addToList(DataFormat.getBINARY(data, dataOffset,
							recordLength - 16 - 8));
				}
				// end of trying to read all records
				if (pos == startPointOfCurRecord) {
					// Stops once the walk returns to where it began, even before rc messages are
					// read.
					break;
				}
			}

		} else {
			LoggerCommand.getInstance().execute("WARNING", loggerName,
					"decodeLibMsg()", "decodeLibMsg structure invalid");
			return;
		}
		event.setRepeatOffset(0);
		eventTree.addFirst(event);
	}

	/**
	 * Emits each record of a fixed-size text ring as one line, oldest first, using the same start
	 * rule as decodeLibTrace, with CR and LF characters removed. The event is added to the front
	 * of the tree only when the header is valid.
	 */
	private void decodeKerPrintf(LinkedList eventTree, byte[] data, int indexEID) {
		String Name = "KER PRINTF";
		Event event = new Event();
		event.setEventName(Name);
		EventElement eventElement = new EventElement("Traces");
		// get number of Records in KERPRINTF Log
		int rc = DataFormat.getValueAsIntMoto(data, 24);
		int rcl = DataFormat.getValueAsIntMoto(data, 28);
		int leRecNr = DataFormat.getValueAsIntMoto(data, 32);
		LoggerCommand.getInstance().execute(
				"FINE",
				loggerName,
				"decodeKERPrintf()",
				"Identified KERPrintf Log entry with reccount " + rc
						+ " recLength " + rcl + " lastEntry " + leRecNr);

		if (rc >= leRecNr) {
			int offset = 12 + indexEID;
			int recordNumber = 0;
			if (leRecNr >= rc - 1) {
				recordNumber = 0;
			} else {
				recordNumber = leRecNr + 1;
			}
			for (int i = 0; i < rc; i++) {
				int index = recordNumber * rcl + offset;
				String tmp = DataFormat.getFixedString(data, index, rcl);
				tmp = tmp.replaceAll("\n", "");
				tmp = tmp.replaceAll("\r", "");
				eventElement.addToList(tmp);

				if (recordNumber != rc - 1) {
					recordNumber++;
				} else {
					recordNumber = 0;
				}
			}

		} else {
			LoggerCommand.getInstance().execute("WARNING", loggerName,
					"decodeKERPrintf()", "KERPrintf structure invalid");
			return;
		}

		// Add a new Element to the Event
		event.addEventElement(eventElement);
		event.setRepeatOffset(0);
		event.setEventTreeIndex(eventTree.size());
		eventTree.addFirst(event);
	}

	/**
	 * Rewrites a library log held as variable-length entries in a ring of 8-byte records into a
	 * flat run of entries, each with a 4-byte length word added after its 8-byte timestamp. If a
	 * header check fails, the input array is returned unchanged.
	 */
	private byte[] convertLibraryLog(byte[] data) {

		int headerLength = 24;
		int size = 8;
		int offsetSum = 12;

		// get number of Records in Library Log
		int rc = DataFormat.getValueAsIntMoto(data, 24);
		int rcl = DataFormat.getValueAsIntMoto(data, 28);
		int leRecNr = DataFormat.getValueAsIntMoto(data, 32);

		LoggerCommand.getInstance().execute(
				"FINE",
				loggerName,
				"convertLibraryLog()",
				"Identified Library Log entry with reccount " + rc
						+ " recLength " + rcl + " lastEntry " + leRecNr);

		// return same log if valid Data structure is not found
		if ((rcl != 8) || (rc < leRecNr) || (rc < 0)
				|| (rc > (data.length - offsetSum - headerLength) / rcl)) {
			// Reached when records are not 8 bytes long, the counts are inconsistent, or rc
			// records would not fit behind the 36 bytes of prefix and header.
			LoggerCommand.getInstance().execute("WARNING", loggerName,
					"convertLibraryLog()", "Library structure invalid");
			return data;
		}

		// Create Library Log output Backbuffer
		byte[] log = new byte[(rc * (rcl + 10))];

		// Create a rotated Log buffer to search for entryheader.
		byte[] rotLog = new byte[(3 * rc * rcl)];

		// Copy current Library Log twice into the rotated buffer
		for (int i = 0; i < (rc * rcl); i++) {
			// Two back-to-back copies let an entry that wraps past the ring end be read in one
			// piece; the last third of rotLog stays zero.
			rotLog[i] = data[offsetSum + headerLength + i];
			rotLog[(rc * rcl) + i] = rotLog[i];
		}

		// Start with the highest RecordNumber as lastRecord
		int curRecord = (leRecNr) * rcl;
		int startOfLogEntries = 0;
		int entryHeaderSize = alignTo8(rotLog, curRecord + offsetSum);
		int tmpPosFor = curRecord + entryHeaderSize;

		// Tries start points 0 to 252 bytes past the entry at the last record, in steps of 4, and
		// takes the first from which at least nine sizes between 1 and 255 chain; if none is
		// found, copying starts at rotLog offset 0.
		for (int i = 0; i < (255); i = i + 4) {
			// Trying to find real begin of the log entries
			int pad = alignTo8(rotLog, tmpPosFor + offsetSum + i);
			if ((pad > 0) && (pad < 255)) {
				int tmpPos = tmpPosFor + pad + i;
				int tmpItem;
				// check next 10 log entries
				for (tmpItem = 0; tmpItem < 10; tmpItem++) {
					int sizeAtCurRecord = alignTo8(rotLog, tmpPos + offsetSum);
					if ((sizeAtCurRecord <= 0) || (sizeAtCurRecord > 255)) {
						break;
					} // log entry header not found
					tmpPos += sizeAtCurRecord;
				}
				if (tmpItem >= 9) {
					startOfLogEntries = tmpPosFor + i; // found
					break;
				}
			}
		}

		int posInRotData = startOfLogEntries;
		int entriesLength = alignTo8(rotLog, posInRotData + offsetSum);
		int ptr = 0;
		int records = 0;

		// Fill LOG Header
		while (entriesLength > 0 && entriesLength < 255 && ptr < (2 * rc * rcl)) {
			// Stops at a size outside 1 to 254 or once 2 * rc * rcl output bytes are written.
			records++;
			for (int i = 0; i < size; i++) { // First 8 bytes for each
				// Timestamp
				log[ptr] = rotLog[posInRotData + i];
				ptr++;
			}

			int rawLength = DataFormat.getValueAsIntMoto(rotLog, posInRotData
					+ offsetSum); // read from entry header
			// Inserted length word: the low byte is the entry size minus the timestamp, then three
			// zero bytes; a size of 13 gives byte 5 and a 17-byte output entry, while the input
			// advances by 16.
			log[ptr] = (byte) (rawLength - 8);
			ptr++;
			log[ptr] = 0;
			ptr++;
			log[ptr] = 0;
			ptr++;
			log[ptr] = 0;
			ptr++;

			for (int i = size; i < rawLength; i++) {
				log[ptr] = rotLog[posInRotData + i];
				ptr++;
			}

			posInRotData += entriesLength; // adding data entry length to
			// current position
			entriesLength = alignTo8(rotLog, posInRotData + offsetSum); // read
			// size
			// from
			// data
		}

		// The first 12 bytes of the result stay zero; the 24-byte header is copied, and the
		// converted entries follow at offset 36.
		byte[] logWoEntries = new byte[(offsetSum + headerLength + ptr)];
		for (int i = 0; i < headerLength; i++) {
			logWoEntries[offsetSum + i] = data[offsetSum + i];
		}

		for (int i = 0; i < ptr; i++) {
			logWoEntries[offsetSum + headerLength + i] = log[i];
		}

		data = logWoEntries;
		return data;

	}

	/**
	 * Walks headers from byte 0, counting one entry per plain header and the table size for a link
	 * header (type 0x1c), until the count passes entryNumber or a type 0x0b header ends the walk.
	 * A plain header yields its own position plus one word.
	 */
	protected int findEntryOffset(byte[] dump, int entryNumber) {
		int tmpentryNumber = entryNumber;
		int tmpSEcounter = 0;
		long type;
		int tmpDumpPtr = 0;
		int length;
		while (tmpDumpPtr < (dump.length - entryHeaderSize - (2 * wordSize))) {
			length = (DataFormat.getValueAsIntMoto(dump, (tmpDumpPtr + (2 * wordSize))));
			type = DataFormat.getValueAsShortMoto(dump, tmpDumpPtr + wordSize);
			if (type == 0x1c) {
				tmpSEcounter += (DataFormat.getValueAsIntMoto(dump, tmpDumpPtr
						+ lengthOffset));
			} else {
				tmpSEcounter++;
				if (tmpSEcounter > tmpentryNumber) {
					return (tmpDumpPtr + wordSize);
				}
			}
			if ((tmpSEcounter > tmpentryNumber) || (type == 0x0b)) {
				break;
			}
			tmpDumpPtr += (entryHeaderSize + length);
		}
		// offset of the entry, taken from the link file table
		int tmpEntryIndex = tmpentryNumber
				- (tmpSEcounter - DataFormat.getValueAsIntMoto(dump,
						tmpDumpPtr + lengthOffset));
		// Index into the link table, whose 8-byte rows follow its 4-byte count: for entry 5 after
		// three plain headers and a link of 4, the count reaches 7, the row is 5 - (7 - 4) = 2,
		// and its offset word sits 16 bytes past the first row; the result adds dataOffset and the
		// link header's position.
		int fakeHeaderIndex = (tmpEntryIndex * (2 * wordSize));
		return (DataFormat.getValueAsIntMoto(dump, (tmpDumpPtr + lengthOffset
				+ intSize + fakeHeaderIndex)) + dataOffset + tmpDumpPtr);
	}

	/**
	 * Same walk as findEntryOffset; a plain header returns its length field, and here a link
	 * header with a count of zero or less adds nothing.
	 */
	protected int findEntryLength(byte[] dump, int entryNumber) {
		int tmpentryNumber = entryNumber;
		int tmpSEcounter = 0;
		long type;
		int tmpDumpPtr = 0;
		int length;
		while (tmpDumpPtr < (dump.length - entryHeaderSize - (2 * wordSize))) {
			length = (DataFormat.getValueAsIntMoto(dump, (tmpDumpPtr + (2 * wordSize))));
			type = (DataFormat.getValueAsShortMoto(dump, (tmpDumpPtr + wordSize)));
			if (type == 0x1c) {
				int dataSize = DataFormat.getValueAsIntMoto(dump, tmpDumpPtr
						+ lengthOffset);
				if (dataSize > 0) {
					tmpSEcounter += dataSize;
				}
			} else {
				tmpSEcounter++;
				if (tmpSEcounter > tmpentryNumber) {
					return (length);
				}
			}
			if ((tmpSEcounter > tmpentryNumber) || (type == 0x0b)) {
				break;
			}
			tmpDumpPtr += (entryHeaderSize + length);
		}
		// length of the entry, taken from the link file table
		int tmpEntryIndex = tmpentryNumber
				- (tmpSEcounter - DataFormat.getValueAsIntMoto(dump,
						tmpDumpPtr + lengthOffset));
		// Reads the length word, 4 bytes after the row's offset word.
		int fakeHeaderIndex = (tmpEntryIndex * (2 * wordSize));
		return (DataFormat.getValueAsIntMoto(dump, tmpDumpPtr + lengthOffset
				+ (2 * wordSize) + fakeHeaderIndex));
	}

	/**
	 * Returns where dump data begins: 0 for data that opens with the EC Level or em text, 20 for
	 * the D3I layout with a header type of 0, 40 past the first link header otherwise, and 0 when
	 * a type 0x0b header comes first. A link header at 60 gives 100.
	 */
	public static int findDataStart(byte[] data) {
		// find DataOffset in dump file

		int temp = 0;
		int offset;
		long type;
		int found = 0;
		// walk through the blob file entries until the data start is known
		while (found == 0) {
			offset = (DataFormat.getValueAsIntMoto(data, temp + 2 * wordSize));
			type = (DataFormat.getValueAsShortMoto(data, temp + wordSize));
			String convBlob = "";
			try {
				convBlob = new String(data, 0, 8);
			} catch (Exception exc) {
			}
			if (convBlob.compareTo("EC Level") == 0 || convBlob.startsWith("em")) {
				return 0;
			}

			// Re-read for every header, though it always reads position 84; only the type test
			// changes from one header to the next.
			convBlob = new String(data, 84, 3);
			if (convBlob.startsWith("D3I") && type == 0) {
				found = 20;
				break;
			} else if (type == 0x1c) {
				found = temp + 40;
				break;
			} else if (type == 0x0b) {
				break;
			} else {
				temp += (20 + offset);
			}
		}
		return found;
	}

	/**
	 * Scans for the first LTO- text followed by a known digit and returns the matching decoder;
	 * unknown digits resume the scan, and null is returned when nothing matches. The first byte
	 * tested is at index 1, since j is incremented before use.
	 */
	public static DumpEventDecoder createDecoder(Blob blob, byte[] Data) {
		DumpEventDecoder dumpDecoder = null;
		String msg = "";

		int j = 0;
		// search for LTO- string
		while (j++ < Data.length - 10) {
			try {
				msg = new String(Data, j, 4);
				if (msg.compareTo("LTO-") == 0) {
					switch (Data[j + 4]) {
						case '1' :
							dumpDecoder = new DumpDecoder3580Gen1(blob);
							break;
						case '2' :
							dumpDecoder = new DumpDecoder3580Gen2(blob);
							break;
						case '3' :
							dumpDecoder = new Gen3DumpDecoder(blob);
							break;
						case '4' :
							dumpDecoder = new Gen4DumpDecoder(blob);
							break;
						case '5' :
							dumpDecoder = new Gen5DumpDecoder(blob);
							break;
						default :
							continue;
					}
					return dumpDecoder;
				}
			} catch (Exception exc) {

			}
		}
		return null;
	}

	/**
	 * Reads a 32-bit value and rounds it up to a multiple of 8: 13 gives 16, 16 stays 16, 0 stays
	 * 0.
	 */
	private int alignTo8(byte[] data, int index) {
		return ((DataFormat.getValueAsIntMoto(data, index) + 7) / blockSize)
				* blockSize;
	}

	/**
	 * Returns the 12 bytes at offset 12 or 84, chosen by marker bytes at fixed positions, or the
	 * bytes of NO DUMPFILE! when no layout matches; that message is also 12 bytes long, so length
	 * alone does not tell the cases apart.
	 */
	public static byte[] extractHeader(byte[] dump) {
		byte header[] = new byte[12];
		String msg;
		int index = 0;
		if (((dump[index] == (byte) 69) && (dump[index + 1] == (byte) 67))
				|| ((dump[index] == (byte) 101) && (dump[index + 1] == (byte) 109))) {
			index = 12;
		} else if ((dump[index + 20] == (byte) 69)
				&& (dump[index + 21] == (byte) 67)) {
			index = 84;
		} else {
			msg = "";
			try {
				msg = new String(dump, index + 36, 8);
			} catch (Exception exc) {
			}
			// The PART text at byte 36 also selects offset 84.
			if (msg.indexOf("PART") == 0) {
				index = 84;
			}

		}

		// Last fallback: three marker bytes at 84 select offset 84.
		if (index == 0) {
			if ((dump[84] == (byte) 68) && (dump[85] == (byte) 51)
					&& (dump[86] == (byte) 73)) {
				index = 84;
			}
		}

		if (index != 0) {
			for (int i = 0; i < 12; i++) {
				header[i] = dump[index + i];
			}
			return header;
		} else {
			String tempdata = "NO DUMPFILE!";
			return tempdata.getBytes();
		}
	}

	/**
	 * Total entry count: each plain header adds one and each link header its table size; a link
	 * header with a count of zero or less ends the count early, and a type 0x0b header ends it
	 * after being counted.
	 */
	protected int countEntries(byte[] dump) {
		int tmpSEcounter = 0;
		int tmpDumpPtr = 0;
		long type;
		int length;

		while (tmpDumpPtr < (dump.length - entryHeaderSize - (2 * wordSize))) {
			length = (DataFormat.getValueAsIntMoto(dump, (tmpDumpPtr + (2 * wordSize))));
			type = (DataFormat.getValueAsShortMoto(dump, (tmpDumpPtr + wordSize)));
			if (type == 0x1c) {
				int dataSize = DataFormat.getValueAsIntMoto(dump, tmpDumpPtr
						+ lengthOffset);
				if (dataSize <= 0) {
					return (tmpSEcounter);
				}
				tmpSEcounter += dataSize;
			} else {
				tmpSEcounter++;
			}
			if (type == 0x0b) {
				break;
			}
			tmpDumpPtr += (entryHeaderSize + length);
		}
		return (tmpSEcounter);
	}

	/**
	 * Returns the type of the header that holds entryNumber, so each link-table entry reports 0x1c
	 * (28); 0 means the walk ended before reaching it.
	 */
	protected int findEntryType(byte[] dump, int entryNumber) {
		int tmpentryNumber = entryNumber;
		int tmpSEcounter = 0;
		long type;
		int tmpDumpPtr = 0;
		int length;
		int retval = 0;

		while (tmpDumpPtr < (dump.length - entryHeaderSize - (2 * wordSize))) {
			length = (DataFormat.getValueAsIntMoto(dump, tmpDumpPtr + (2 * wordSize)));
			type = (DataFormat.getValueAsShortMoto(dump, tmpDumpPtr + wordSize));
			// checks if we have a linkfileentry
			if (type == 0x1c) {
				tmpSEcounter += (DataFormat.getValueAsIntMoto(dump, tmpDumpPtr
						+ lengthOffset));
			} else {
				tmpSEcounter++;
			}
			if (tmpSEcounter > tmpentryNumber) {
				retval = (int) type;
				break;
			}
			if (type == 0x0b) {
				break;
			}
			tmpDumpPtr += (entryHeaderSize + length);
		}
		return (retval);
	}

	/**
	 * Runs the same counting walk as countEntries, ignoring non-positive link counts, without
	 * returning or storing the total.
	 */
	protected void countRecords(byte[] dump) {

		int tmpSEcounter = 0;
		long type;
		int tmpDumpPtr = 0;
		int length;

		while (tmpDumpPtr < (dump.length - entryHeaderSize - (2 * wordSize))) {
			length = (DataFormat.getValueAsIntMoto(dump, (tmpDumpPtr + (2 * wordSize))));
			type = DataFormat.getValueAsShortMoto(dump, tmpDumpPtr + wordSize);
			if (type == 0x1c) { // checks if we have a linkfileentry
				int dataSize = DataFormat.getValueAsIntMoto(dump, tmpDumpPtr
						+ lengthOffset);
				if (dataSize > 0) {
					tmpSEcounter += dataSize;
				}
			} else {
				tmpSEcounter++;
			}
			if (type == 0x0b) {
				break;
			}
			tmpDumpPtr += (entryHeaderSize + length);
		}

	}

	// returns the entry index of the given type and subtype, or -1
	protected int findEntryIndex(byte[] dump, int cid, int eid) {
		int tmpSEcounter = 0;
		long type;
		long subtype;

		int tmpDumpPtr = 0;
		int length;

		while (tmpDumpPtr < (dump.length - entryHeaderSize - (2 * wordSize))) {
			length = (DataFormat.getValueAsIntMoto(dump, (tmpDumpPtr + (2 * wordSize))));
			type = DataFormat.getValueAsShortMoto(dump, tmpDumpPtr + wordSize);
			subtype = DataFormat.getValueAsShortMoto(dump, (tmpDumpPtr + wordSize + 2));
			// Type and version are compared before this header is counted, so the result is the
			// number of entries that precede it.
			if ((cid == type) && (eid == subtype)) {
				return (tmpSEcounter);
			}
			if (type == 0x1c) {
				tmpSEcounter += (DataFormat.getValueAsIntMoto(dump, tmpDumpPtr
						+ lengthOffset));
			} else {
				tmpSEcounter++;
			}

			if (type == 0x0b) {
				break;
			}
			tmpDumpPtr += (entryHeaderSize + length);
		}
		return (-1);
	}

	/**
	 * Assembles a 153-byte record: 64 bytes from the data start, then product id at 64 (16),
	 * sequence number at 80 (16), firmware level at 96 (4), cartridge serial at 100 (10),
	 * cartridge maker at 110 (8), host type at 118 (8), time stamp life at 126 (4), barcode at 130
	 * (8), library serial at 138 (10), power-on count at 148 (4) and a flag byte at 152. A field
	 * whose source event is missing stays zero.
	 */
	protected void buildVpdHeader(LinkedList eventTree, byte[] dump) {
		int vpdLength = 153;
		byte bytes[] = new byte[vpdLength];
		int currentIndex = headerSize;
		int poIncreased = 0;
		int i;

		// Add old Dump Header
		DataFormat.setFixedBinaryData(dump, findDataStart(dump), bytes, 0, headerSize);

		Event tmpEvent = Blob.getEventByEndOfName(eventTree, "VPD");
		// With no VPD event yet, as on the first pass, the product id is read from the first entry
		// whose first word is 0x100, at nameOffset.
		if (tmpEvent == null) {
			int entryCount = countEntries(dump);
			String elementText = "";
			// Get Product Id from Dump
			for (i = 0; i < entryCount; i++) {
				int offset = findEntryOffset(dump, i);
				int id = DataFormat.getValueAsShortMoto(dump, offset);
				if (id == 0x100) {
					elementText = "";
					elementText = new String(dump, offset + nameOffset, nameLength);
					DataFormat.setFixedBinaryData(elementText.getBytes(), 0, bytes, currentIndex, nameLength);
					break;
				}
			}
		} else {
			EventElement tmpElement = tmpEvent.getEventElementByName("Product Id");
			if (tmpElement != null) {
				DataFormat.setFixedBinaryData(tmpElement.getFirst().getBytes(), 0, bytes, currentIndex, nameLength);
			}
		}
		currentIndex += nameLength;

		// Add Sequence Number
		if (tmpEvent != null) {
			EventElement tmpElement = tmpEvent.getEventElementByName("Sequence Number");
			if (tmpElement != null) {
				DataFormat.setFixedBinaryData(tmpElement.getFirst().getBytes(), 0, bytes, currentIndex, serialLength);
			}
		}
		currentIndex += serialLength;

		// Add Firmware Code Revision Level
		DataFormat.setFixedBinaryData(DataFormat.getFirmwareFromLinkLevel(extractHeader(dump), false).getBytes(), 0, bytes, currentIndex, wordSize);
		currentIndex += wordSize;

		// Add Cartridge Serial Number and Cartridge Manufacturer
		// Add Cartridge Serial
		tmpEvent = Blob.getEventByEndOfName(eventTree, "CM Cartridge MFG");
		// Serial and maker both come from the cartridge manufacturing event.
		if (tmpEvent != null) {
			// Get Cartridge S/N from MFG Data
			DataFormat.setFixedBinaryData(tmpEvent.getEventElementByName("Cartridge S/N").getFirst().getBytes(), 0, bytes, currentIndex, valueLength);
		}
		currentIndex += valueLength;
		// Add Cartridge MFG
		if (tmpEvent != null) {
			// Get Cartridge MFG from MFG Data
			DataFormat.setFixedBinaryData(tmpEvent.getEventElementByName("Cartridge MFG").getFirst().getBytes(), 0, bytes, currentIndex, blockSize);
		}
		currentIndex += blockSize;

		// Add Host Type from the HW configuration, padded with blanks
		tmpEvent = Blob.getEventByEndOfName(eventTree, "HW CONFIG");
		if (tmpEvent != null) {
			String elementText;
			elementText = (tmpEvent.getEventElementByName("Host Type")).getValue(0);
			// The host type is padded with blanks to 8 bytes before copying.
			while (elementText.length() < blockSize) {
				elementText = elementText + " ";
			}
			DataFormat.setFixedBinaryData(elementText.getBytes(), 0, bytes, currentIndex, blockSize);
		}
		currentIndex += blockSize;

		// Add Time Stamp Life
		tmpEvent = Blob.getEventByEndOfName(eventTree, "VPD Control");
		if (tmpEvent != null) {
			EventElement tmpElement = tmpEvent.getEventElementByName("Time Stamp Life");
			// Get Time Stamp Life from VPD Control
			if (tmpElement != null) {
				int timeStampLife = (int) DataFormat.convertStringToDouble(tmpElement.getFirst(), 10);
				DataFormat.setUnsignedLONGMoto(timeStampLife, bytes, currentIndex);
			}
		}
		currentIndex += intSize;

		// Add Barcode
		tmpEvent = Blob.getEventByEndOfName(eventTree, "CM Mechanism Related");
		if (tmpEvent != null) {
			EventElement tmpElement = tmpEvent.getEventElementByName("Volser");
			if (tmpElement != null) // Get Barcode from the Volser
			{
				String barCode = tmpElement.getFirst();
				DataFormat.setFixedBinaryData(barCode.getBytes(), 0, bytes, currentIndex, 8);
			}
		}
		currentIndex += 8;
		// Add Library Serial Number
		tmpEvent = Blob.getEventByEndOfName(eventTree, "VPD");
		if (tmpEvent != null) {
			EventElement tmpElement = tmpEvent.getEventElementByName("Lib. Inp. Serial Number");
			if (tmpElement != null) {
				String libCode = tmpElement.getFirst();
				DataFormat.setFixedBinaryData(libCode.getBytes(), 0, bytes, currentIndex, 10);
			}
		}
		currentIndex += 10;

		// Add Power On Count & flag, set when the engineering log shows a higher count
		tmpEvent = Blob.getEventByEndOfName(eventTree, "VPD Control");
		if (tmpEvent != null) {
			EventElement tmpElement = tmpEvent.getEventElementByName("Power On Count");
			if (tmpElement != null) {
				String powerOnCount = tmpElement.getFirst();
				long longPowerOnCount = Long.valueOf(powerOnCount).longValue();
				DataFormat.setUnsignedLONGMoto(longPowerOnCount, bytes, currentIndex);

				tmpEvent = Blob.getEventByEndOfName(eventTree, "VPD Engineering Log");
				if (tmpEvent != null) {
					tmpElement = tmpEvent.getEventElementByName("PO(count)");
					if (tmpElement != null) {
						for (i = 0; i < tmpElement.getValuesListSize(); i++) {
							// The flag is set when any engineering-log power-on count exceeds the
							// VPD count, e.g. a log value of 42 against a count of 40.
							if (Integer.valueOf(tmpElement.getValue(i)).intValue() > Integer.valueOf(powerOnCount).intValue()) {
								poIncreased = 1;
							}
						}
					}
				}
				currentIndex += intSize;
				if (poIncreased != 0) {
					bytes[currentIndex] = 1;
				} else {
					bytes[currentIndex] = 0;
				}
			}
		}

		// Add dump header buffer to Event Tree
		tmpEvent = Blob.getEventByEndOfName(eventTree, "LTO DUMP Header");
		// If a header event already exists, it is refilled and decoded again instead of a second
		// record being added.
		if (tmpEvent != null) {
			tmpEvent.storeEvent(bytes, 0);
			blob.decodeEvent(tmpEvent);
		} else {
			blob.addBlobEntry(eventTree, bytes, 0, bytes.length, 0x504D5544,
					version);
		}
	}

	/**
	 * Splits mode sense data from offset 60 into one entry per page, with ID 0xD0040401 and the
	 * page code as version. A page whose low six bits equal 0x0E is read with a 16-bit code: codes
	 * 0xce01 and 0xce02 are 20 bytes, other such pages their 16-bit length plus 4; any other page
	 * is its length byte plus 2, so a length byte of 10 gives 12.
	 */
	public void decodeModeSense(LinkedList eventTree, byte[] data) {
		int offset;
		offset = 60;
		int size;
		int type = 0;
		try {
			do {
				type = data[offset];
				if ((type & 0x3F) == 0x0E) {
					type = (DataFormat.getValueAsShortMoto(data, offset));
					switch (type) {
						case 0xce01 :
						case 0xce02 :
							size = 20;
							break;
						default :
							size = (DataFormat.getValueAsShortMoto(data, offset
									+ 2)) + 4;
							break;
					}
				} else {
					size = (data[offset + 1] & 0xff) + 2;
				}
				// A zero size or zero code ends the walk, as does page code 0x3D after it is
				// stored.
				if ((size == 0) || (type == 0)) {
					break;
				}
				LoggerCommand.getInstance().execute(
						"FINE",
						loggerName,
						"buildSubListFromModeSense()",
						"Add ModeSense Subrecord ID:" + type + " SIZE: " + size);
				// A page running past the data is not stored, but the offset still moves past it,
				// which ends the loop.
				if ((offset + size) <= data.length) {
					blob.addBlobEntry(eventTree, data, offset, size,
							0xD0040401, type);
				}
				offset += size;
			} while ((offset < data.length) && (type != 0x3D));
		} catch (Exception exc) {
			LoggerCommand.getInstance().execute("WARNING", loggerName,
					"buildSubListFromModeSense()",
					"Exception " + exc.getMessage());
		}
	}

	/**
	 * Packs the visible descriptors of a dump range into data: one leading 0x37 byte, then per
	 * descriptor a 2-byte id and an 8-byte value, so three visible descriptors use 31 bytes.
	 * Returns how many were packed, or 0 at once when the descriptor table lacks entry
	 * 0xD0040101/0x37.
	 */
	protected int decodeDescriptors(byte[] dump, byte[] data, int offset,
			int decodeLength) {
		int currentIndex = 0;
		int mtkProKey = 0x27B2;
		int dataSize = 0;
		int minEEDCode;

		int lowerBound = offset;
		int eid;

		int descriptorCount = 0;
		LinkedList DATAStrings = new LinkedList();

		if (blob.descriptor.getDescriptorElementByID(0xD0040101, 0x37) == null) {
			return descriptorCount;
		}

		long hexValue = 0;
		eid = 0x37;
		data[currentIndex++] = (byte) eid;
		// The first 4 bytes of the range are skipped; each descriptor is a 2-byte id, a byte at +3
		// giving the value size, and then the value.
		offset += 4;
		int mtkMatchOK = 0;
		String hexString = "";
		String elementName = "";

		// Loop over all descriptors
		do {
			eid = DataFormat.getValueAsShortMoto(dump, offset);
			minEEDCode = dump[offset + 3];
			hexString = "";
			hexString = Integer.toHexString(eid);
			hexString += "h";
			// check access
			mtkMatchOK = 0;
			// ACL key 40 shows every descriptor; otherwise only ids with a non-empty name in the
			// match list count, looked up as lowercase hex plus h, e.g. 1a2h.
			if (AclLookup.contains(40, blob.ACLKeyList) == true) {
				mtkMatchOK = 1;
			} else {
				elementName = MatchList.getMatchListEntry(mtkProKey, hexString,
						blob.descriptor.getMatchList(), null);
				if (elementName != null) {
					if (elementName.length() > 0) {
						mtkMatchOK = 1;
					}
				}
			}
			if (mtkMatchOK != 0) {
				descriptorCount++;
				DataFormat.setUSHORT(eid, data, currentIndex);
				currentIndex += 2;
				offset += 3;
				offset++;
				dataSize = minEEDCode;
				hexValue = DataFormat.getBigIntegerMoto(dump, offset, dataSize)
						.longValue();
				DataFormat.setULONGLONG(hexValue, data, currentIndex);
				currentIndex += 8;
			} else {
				// Hidden descriptors skip the same 4 header bytes; both paths then skip the value,
				// and the loop runs at least once.
				offset += 4;
			}
			offset += minEEDCode;
		} while ((offset - lowerBound) < decodeLength);
		return descriptorCount;
	}

	/**
	 * Locates a cartridge memory image after indexEID, stores it whole, then stores each page
	 * listed in its page tables and merges mount history pages into one record with per-field
	 * differences between consecutive pages. Any exception is logged and ends the decoding.
	 */
	public void decodeCartridgeMemory(LinkedList eventTree, byte[] data,
			int indexEID) {
		int curIdx;
		int endIdx = 0xFFFF;
		int tmp;
		int curLength;

		int pageStart = 0;
		int offsetFix = 0;
		int mhFormat = 4;
		LinkedList mountHistArchive = new LinkedList();

		try {
			// find real start of memory page

			for (curIdx = indexEID; curIdx < 400 && curIdx < data.length - 20; curIdx++) {
				// The page start is the first spot before byte 400 holding 0x1001 or 0x01 followed
				// by 0x40; a second such spot later gives offsetFix, which maps table addresses
				// onto data indexes.
				if ((DataFormat.getValueAsShortMoto(data, curIdx) == 0x1001 || DataFormat
						.getValueAsShortMoto(data, curIdx) == 0x01)
						&& DataFormat.getValueAsShortMoto(data, curIdx + 2) == 0x40) {
					pageStart = curIdx;
					break;
				}
			}
			for (curIdx = pageStart + 4; curIdx < 400 && curIdx < data.length - 20; curIdx++) {
				if ((DataFormat.getValueAsShortMoto(data, curIdx) == 0x1001 || DataFormat
						.getValueAsShortMoto(data, curIdx) == 0x01)
						&& DataFormat.getValueAsShortMoto(data, curIdx + 2) == 0x40) {
					offsetFix = curIdx - 0x40;
					break;
				}
			}

			// No page start found means nothing is stored.
			if (pageStart == 0) {
				return;
			}

			// NORMAL LTO MEMORY PAGE
			blob.addBlobEntry(eventTree, data, indexEID, data.length
					- indexEID, 0xC0010101, 0x2000);

			// First table: 4-byte rows of page id and address, read until 0x0FFF, with 0x0FFE rows
			// skipped. Each page's length word sits 2 bytes into it, and endIdx ends at the last
			// page's end or at the 0x0FFF row's address.
			for (curIdx = pageStart; curIdx < data.length; curIdx += 4) {
				tmp = DataFormat.getValueAsShortMoto(data, curIdx);
				if (tmp == 0x0FFF) {
					endIdx = DataFormat.getValueAsShortMoto(data, curIdx + 2)
							+ offsetFix;
					break;
				}
				if (tmp != 0x0FFE) {
					endIdx = DataFormat.getValueAsShortMoto(data, curIdx + 2)
							+ offsetFix;
					curLength = DataFormat.getValueAsShortMoto(data, endIdx + 2);
					endIdx += curLength;
					// Mount history pages from this table are only collected, not stored as
					// entries.
					if (tmp >= 0x108 && tmp <= 0x10B) {
						// If it is a Mount History Page, copy it and add to the
						// array
						byte[] bytes = (new byte[curLength]);
						for (int i = 0; i < curLength; i++) {
							bytes[i] = data[endIdx - curLength + i];
						}
						mountHistArchive.add(bytes);
						continue;
					}
					blob.addBlobEntry(eventTree, data, endIdx - curLength,
							curLength, 0xC0010101, tmp);
				}
			}

			int lastX = -1;
			// Second table, read from endIdx; here a page's version is its own first word, and
			// mount history pages, including the 0x1108 to 0x110B range, are both stored and
			// collected.
			for (curIdx = endIdx; curIdx < data.length; curIdx += 4) {
				tmp = DataFormat.getValueAsShortMoto(data, curIdx);
				if (tmp == 0x0FFF || tmp == 0x0FFE) {
					break;
				}
				// pages 0xFF0 - 0xFFF and a page directly repeated are skipped
				if ((tmp < 0xFF0 || tmp > 0xFFF) && tmp != lastX) {
					endIdx = DataFormat.getValueAsShortMoto(data, curIdx + 2)
							+ offsetFix;
					curLength = DataFormat.getValueAsShortMoto(data, endIdx + 2);

					if (tmp >= 0x108 && tmp <= 0x10B
							|| tmp >= 0x1108 && tmp <= 0x110B) {
						// If it is a Mount History Page, copy it and add to the
						// array
						byte[] bytes = (new byte[curLength]);
						for (int i = 0; i < curLength; i++) {
							bytes[i] = data[endIdx + i];
						}
						mountHistArchive.add(bytes);
						if (tmp >= 0x1108 && tmp <= 0x110B) {
							mhFormat = 5;
						}
					}

					blob.addBlobEntry(eventTree, data, endIdx, curLength,
							0xC0010101, DataFormat.getValueAsShortMoto(data, endIdx));
				}
				lastX = tmp;
			}

			// decode Mount History entries and add to the list
			if (mountHistArchive.size() > 0) {
				// sort array in increasing order
				for (int i = 0; i < mountHistArchive.size() - 1; i++) {
					for (int j = i + 1; j < mountHistArchive.size(); j++) {
						byte mh1[] = (byte[]) mountHistArchive.get(i);
						byte mh2[] = (byte[]) mountHistArchive.get(j);
						// Sorts the collected pages by the word at byte 24, smallest first.
						long seq1 = DataFormat.getValueAsIntMoto(mh1, 6 * 4);
						long seq2 = DataFormat.getValueAsIntMoto(mh2, 6 * 4);
						if (seq2 < seq1) {
							mountHistArchive.set(i, mh2);
							mountHistArchive.set(j, mh1);
						}
					}
				}

				// create delta only history array;
				long delta;
				byte dataByte;
				byte mh1[], mh2[];
				// Each page gets a slot of its length plus 48 bytes, sized from the first page;
				// the extra 48 bytes of slot i hold differences to page i - 1 and stay zero for
				// slot 0.
				byte deltaMHArray[] = new byte[mountHistArchive.size()
						* (((byte[]) mountHistArchive.get(0)).length + 48)];

				// Create array for delta mount history
				int pos = 0;
				for (int i = 0; i < mountHistArchive.size(); i++) {
					byte[] array = (byte[]) mountHistArchive.get(i);
					for (int j = 0; j < array.length; j++) {
						dataByte = array[j];
						deltaMHArray[(i * (array.length + 48)) + j] = dataByte;
					}
				}

				// Calculate Deltas between fields.
				for (int i = 0; i < mountHistArchive.size() - 1; i++) {
					mh1 = (byte[]) mountHistArchive.get(i);
					mh2 = (byte[]) mountHistArchive.get(i + 1);

					pos = ((i + 1) * (mh1.length + 48)) + mh1.length;

					// Set calculated delta
					delta = DataFormat.getValueAsLongMoto(mh1, 7 * 4);
					delta = absoluteDifference(DataFormat.getValueAsLongMoto(
							mh2, 7 * 4), delta);
					DataFormat.setUnsignedLONG(delta, deltaMHArray, pos);

					delta = DataFormat.getValueAsLongMoto(mh1, 9 * 4);
					delta = absoluteDifference(DataFormat.getValueAsLongMoto(
							mh2, 9 * 4), delta);
					DataFormat.setUnsignedLONG(delta, deltaMHArray, pos + 8);

					delta = DataFormat.getValueAsIntMoto(mh1, 11 * 4);
					delta = absoluteDifference(DataFormat.getValueAsIntMoto(
							mh2, 11 * 4), delta);
					DataFormat.setUnsignedLONG(delta, deltaMHArray, pos + 16);

					delta = DataFormat.getValueAsIntMoto(mh1, 12 * 4);
					delta = absoluteDifference(DataFormat.getValueAsIntMoto(
							mh2, 12 * 4), delta);
					DataFormat.setUnsignedLONG(delta, deltaMHArray, pos + 24);

					// read/write in bytes, not words now
					delta = DataFormat.getValueAsShortMoto(mh1, 13 * 4);
					delta = absoluteDifference(DataFormat.getValueAsShortMoto(
							mh2, 13 * 4), delta);
					DataFormat.setUnsignedLONG(delta, deltaMHArray, pos + 32);

					delta = DataFormat.getValueAsShortMoto(mh1, 13 * 4 + 2);
					delta = absoluteDifference(DataFormat.getValueAsShortMoto(
							mh2, 13 * 4 + 2), delta);
					DataFormat.setUnsignedLONG(delta, deltaMHArray, pos + 40);
				}
				// Page type 0x310 when any 0x11xx mount history page was seen, otherwise 0x300.
				int mhPageType = 0x300;
				if (mhFormat == 5) {
					mhPageType = 0x310;
				}
				blob.addBlobEntry(eventTree, deltaMHArray, 0, deltaMHArray.length, 0xC0010101, mhPageType);
				LoggerCommand.getInstance().execute("FINE", loggerName, "buildSubListFromCartridgeMemory()", "Mount History size is: " + deltaMHArray.length);
			}
		} catch (Exception e) {
			LoggerCommand.getInstance().execute("WARNING", loggerName, "buildSubListFromCartridgeMemory()", "Exception " + e.getMessage());
		}
	}

	/**
	 * Order-free difference: (3, 10) and (10, 3) both give 7.
	 */
	protected long absoluteDifference(long a, long b) {
		if (a >= b) {
			return a - b;
		}
		return b - a;
	}

}
