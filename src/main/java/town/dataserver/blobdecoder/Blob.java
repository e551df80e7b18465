package town.dataserver.blobdecoder;

import com.ibm.ts.citi.logging.LoggerCommand;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.zip.GZIPInputStream;

import town.dataserver.blobdecoder.descriptor.Descriptor;
import town.dataserver.blobdecoder.descriptor.DescriptorElement;
import town.dataserver.tools.AclLookup;
import town.dataserver.tools.DataFormat;
import town.dataserver.tools.OutputFileHandler;
import town.dataserver.tools.StreamUtil;

/**
 * This class handles all routines to open/decode a blob file and create an eventlist. 
 */
public class Blob implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final String loggerClassName = "Blob";

	//Eventlist
	private LinkedList eventList;

	// stores the blobfilename (a blob can consist of 2 blobfiles) 
	public String blobFileName;
	// list of acl keys with all licenses
	public int[] ACLKeyList;
	// the descriptorfile used for this blob
	public Descriptor descriptor;
	// list for formatter
	private int[] formatterIndex;
	// list of breakconditions (important for decoding)
	private DescriptorElementList breakConditions;

	// size of the blob header
	public final static int BLOB_ENTRY_HEADER_SIZE = 12;

	// Tag to identifie an unambiguous identification of a blob
	private String requestIdent;

	// Status flags for correct reading and loading of data
	private boolean byteMode = false; // mode how to show extracted binary data
	private boolean loaded = false; // flag to indicate if the blobfile is loaded

	/**
	 * Creates a <CODE>Blob</CODE> object for handling of the blobfile based on
	 * the information stored in the descriptor.
	 */
	public Blob(Descriptor desc, int[] ACLlist, boolean byteMode) {
		this.descriptor = desc;
		this.breakConditions = new DescriptorElementList(desc.getBreakConditionList());
		this.ACLKeyList = ACLlist;
		this.byteMode = byteMode;
	}

	/**
	 * Blob cleanup task.
	 */
	public void finish() {
		try {
			// finalize is called directly here, and any Throwable it raises is logged as a warning
			// instead of propagating.
			this.finalize();
			LoggerCommand.getInstance().execute("FINER", loggerClassName, "finish()", "object finalized");
		} catch (Throwable throwable) {
			LoggerCommand.getInstance().execute("WARNING", loggerClassName, "finish()", "Exception: " + throwable.getMessage());
		}
	}

	/**
	 * sets the filename in the Blob object.
	 */
	public Blob(String filename, Descriptor desc, int[] ACLlist, boolean byteMode) {
		if (this.blobFileName != null)
			return;

		// store blob file name
		this.blobFileName = filename;
		LoggerCommand.getInstance().execute("FINE", loggerClassName, "Blob()", "Blobfile is: " + blobFileName);
		this.descriptor = desc;
		this.breakConditions = new DescriptorElementList(desc.getBreakConditionList());
		LoggerCommand.getInstance().execute("FINER", loggerClassName, "Blob()", "Descriptor is set.");
		this.ACLKeyList = ACLlist;
		LoggerCommand.getInstance().execute("FINER", loggerClassName, "Blob()", "ACL list is set.");
		this.byteMode = byteMode;
	}

	/**
	 * sets the filenames in the Blob objects. Here you can set 2 filenames,
	 * which are stored joined by "|".
	 */
	public Blob(String filename1, String filename2, Descriptor desc, int[] ACLlist, boolean byteMode) {
		this.blobFileName = filename1 + "|" + filename2;

		// set descriptor to be used for blob decoding
		this.descriptor = desc;
		this.breakConditions = new DescriptorElementList(desc.getBreakConditionList());
		LoggerCommand.getInstance().execute("FINER", loggerClassName, "Blob()", "Descriptor is set.");
		// store the ACL list
		this.ACLKeyList = ACLlist;
		LoggerCommand.getInstance().execute("FINER", loggerClassName, "Blob()", "ACL list is set.");
		this.byteMode = byteMode;
	}

	/**
	 * sets the request unique identification of the incident.
	 */
	public void setRequestIdent(String ident) {
		requestIdent = ident;
		LoggerCommand.getInstance().execute("FINE", loggerClassName, "setRequestIdent()",
				"The identification was set to: " + requestIdent);
	}

	/**
	 * get the request unique identification of the incident.
	 */
	public String getRequestIdent() {
		return requestIdent;
	}

	/**
	 * Uncompresses the data and creates an event list.
	 * 
	 * @return 0
	 */
	public int open(byte[] data) {
		// Always returns 0, even when decompression or parsing fails. A failure is only logged and
		// leaves eventList as it was before the call.
		GZIPInputStream gis;
		try {
			gis = new GZIPInputStream(new ByteArrayInputStream(data));

			if (gis != null)
				eventList = parseEvents(StreamUtil.readStream(gis));

			gis.close();
		} catch (Exception e) {
			LoggerCommand.getInstance().execute("SEVERE", loggerClassName, "open()", "Exception during Blob Open: " + e.getMessage());
		}

		return 0;
	}

	/**
	 * Opens the blob file and creates an event list.
	 * 
	 * @return 0, if successful, 1 if no events were found
	 */
	public int open() {
		LoggerCommand.getInstance().execute("FINE", loggerClassName, "open()", "Blob File opened: " + blobFileName);
		// a blob of two files names both, joined by "|": their bytes are read as one blob
		String[] fileNames = blobFileName.split("\\|");

		// the beginning of the data
		byte[] data;
		byte[] headerByte = null;
		String headerStr = "";
		AbstractBlobDecoder decoder = null;

		data = new BlobFile(fileNames[0]).loadBytes();
		for (int i = 1; i < fileNames.length; i++) {
			byte[] next = new BlobFile(fileNames[i]).loadBytes();
			byte[] joined = Arrays.copyOf(data, data.length + next.length);
			System.arraycopy(next, 0, joined, data.length, next.length);
			data = joined;
		}
		try {
			headerByte = DumpEventDecoder.extractHeader(data);
			headerStr = new String(headerByte);

			if (headerStr.startsWith("NO DUMPFILE")) {
				/*
				 * first entry contains a marker that no dump is included in
				 * this blob -> no decoder needed
				 */
				decoder = null;
			} else if (headerStr.startsWith("D3I0")) {
				// The "D3I" prefixes are tested before the first-byte rules, so a header starting
				// with "D3I" never reaches the first-byte branch.
				decoder = new J1aPartDecoder(this);
			} else if (headerStr.startsWith("D3I1")) {
				decoder = new E05PartDecoder(this);
			} else if (headerStr.startsWith("D3I2")) {
				decoder = new E06PartDecoder(this);
			} else if (headerStr.startsWith("D3I3")) {
				decoder = new VpdDecoder(this);
			} else {
				/*
				 * choose the decoder by the first bytes of the header
				 */
				if (headerByte[0] == 'p')
					decoder = new Gen5DumpDecoder(this);
				else if (headerByte[0] == 'd'
						|| headerByte[0] == 'c' || headerByte[0] == 'p')
					decoder = new Gen4DumpDecoder(this);

				else if (headerByte[0] == 'r')
					decoder = new Gen3DumpDecoder(this);

				else if (headerByte[0] == 'e') {

					// Headers starting with 'e' are split by the second byte: "ee" and "em" go to
					// Gen3, and any other 'e' header goes to Gen2.
					if (headerByte[1] == 'e' || headerByte[1] == 'm')
						decoder = new Gen3DumpDecoder(this);

					else
						decoder = new DumpDecoder3580Gen2(this);
				}

				else // sonst: Gen1 ohne id-header
					decoder = new DumpDecoder3580Gen1(this);
			}
		} catch (Exception e) {
			// header not readable, the events are parsed without a decoder
		}
		if (decoder != null) {
			// parse and decode events of the blob
			eventList = decoder.buildEventList(data);

		} else {
			eventList = parseEvents(data);
		}

		// Return 1 for both a null and an empty event list.
		if (eventList == null || eventList.isEmpty()) {
			return 1;
		}

		loaded = true;
		return 0;

	}

	/**
	 * Parses the event list of the already unzipped dump file. First of all
	 * entries of this blob file will be identified using the given descriptor.
	 * After that the entries that are found in the blob file will be decoded
	 * accordingly.
	 * 
	 * @return event list
	 */
	private LinkedList parseEvents(byte[] data) {
		LoggerCommand.getInstance().execute("FINER", loggerClassName, "buildEventListFromBlobFile()", "Parsing Blob Events...");

		LinkedList descriptors;
		DescriptorElement descElement;
		int index = 0;
		int blobEntryLen;
		byte[] temp_mem = null;
		int temp_index;
		int blobID;
		int blobVersion;
		int count;
		Event blob_entry_by_descriptor;
		boolean unknownEntryFlag = false;
		eventList = new LinkedList();

		// Each entry starts with a 12-byte header: the entry length at offset 0 (the length counts
		// the header itself), the blob id at offset 4 and the version at offset 8. Payload starts
		// at offset 12.
		while (index < data.length) {
			// parse the blob entry length (1st 4 bytes, part of the entry)
			blobEntryLen = DataFormat.getValueAsInt(data, index);

			// in valid entry length?
			if (blobEntryLen <= 0)
				break;
			// entry length longer than remaining dump length?
			if (blobEntryLen > data.length)
				break;
			temp_mem = new byte[blobEntryLen];
			// copy the current blob entry data to separate byte array
			temp_index = 0;
			// An entry that runs past the end of data is copied only up to the end. Its tail stays
			// zero, and index reaches data.length, which ends the outer loop after this entry.
			try {
				while (temp_index < temp_mem.length) {
					temp_mem[temp_index] = data[index];
					temp_index++;
					index++;
				}
			} catch (Exception e) {
				LoggerCommand.getInstance().execute("WARNING", loggerClassName, "buildEventListFromBlobFile()", "Exception " + e.getMessage());
			}
			// parse the blob id
			blobID = DataFormat.getValueAsInt(temp_mem, 4);
			// parse the blob version
			blobVersion = DataFormat.getValueAsInt(temp_mem, 8);

			count = 12;
			descElement = null;
			// check, if a entry is unknown (for developer view)
			unknownEntryFlag = false;
			// With key 111 in the ACL list, every entry is flagged as unknown first. The flag is
			// cleared below only when a descriptor element matches, so only unmatched entries get
			// a placeholder event.
			if (AclLookup.contains(111, ACLKeyList)) {
				LoggerCommand.getInstance().execute("INFO", loggerClassName, "buildEventListFromBlobFile()",
						"DEVELOPER Level - displaying entries not found in descriptor");
				unknownEntryFlag = true;
			}

			try {
				// This entry type is handed to the cartridge memory decoder in addition to the
				// normal descriptor handling below. Failures here are logged only at FINER and do
				// not stop the entry from being processed.
				if (blobID==0x03000029 && blobVersion==0x01) {
					
					// dummy decoder nur für decoding Cartridge Memory
					DumpDecoder3580Gen1 decoder = new DumpDecoder3580Gen1(this);
					decoder.decodeCartridgeMemory(eventList, temp_mem, 0x39);
				}
			} catch (Exception e) {

				LoggerCommand.getInstance().execute("FINER", loggerClassName, "buildEventListFromBlobFile()", "Exception " + e.getMessage());

			}

			// get the descriptors based on blob id and blob version
			if (!(descriptors = findAllDescriptors(blobID, blobVersion)).isEmpty()) {
				try {

					blob_entry_by_descriptor = new Event(byteMode);
					blob_entry_by_descriptor.storeEvent(temp_mem, count);
					// The tree index is the list size before insertion, and events are added with
					// addFirst. The tree index therefore keeps file order while the list runs
					// newest-first. For example, the third entry gets index 2 and ends up at the
					// head.
					blob_entry_by_descriptor.setEventTreeIndex(eventList.size());
					if (descriptors.size() > 0) {
						DescriptorMatcher dm = new DescriptorMatcher(eventList, descriptor.getModelDescriptorList(), descriptors, ACLKeyList);
						descElement = dm.getDescriptor(blob_entry_by_descriptor);
					}

					if (descElement != null && blob_entry_by_descriptor != null) {
						blob_entry_by_descriptor.setDescElement(descElement);
						this.decodeEvent(blob_entry_by_descriptor);
						// add the new blob entry to the eventlist
						eventList.addFirst(blob_entry_by_descriptor);
						
						// the entry is known
						unknownEntryFlag = false;

						// handle embedded cartridge log
						if (blobID == 0x03001300 && blobVersion == 0x01) {
							// The payload starts with a size field at offset 12. The marker byte
							// sits 16 bytes after that block. For example, size 100 gives dmpOff
							// 128, and the log decoder is passed offset 93.
							int size = DataFormat.getValueAsInt(temp_mem, count);
							int dmpOff =  count+size+16;							
							if (temp_mem[dmpOff]==3) {
								DumpEventDecoder decoder = AbstractBlobDecoder.createDecoder(this, temp_mem);
								if (decoder!=null)
									decoder.decodeCartridgeLog(eventList, temp_mem, dmpOff-35);
							}
						}
					}
				} catch (Exception e) {
					LoggerCommand.getInstance().execute("WARNING", loggerClassName, "buildEventListFromBlobFile()",
							"Exception " + e.getMessage());
				}
			}
			// Parsen des fehlgeschlagenen LogETC daten, bei selektierten
			// Entwickler viewer
			// Hier sollen die unbekannten Entry der Blob dekodiert werden
			if (unknownEntryFlag) {
				Event blob_entry = new Event(byteMode);
				// get at least hex-value of unknownEntry
				blob_entry.setEventName(">>> unknown event <<< ID : " + Integer.toHexString(blobID) + " ver. : "
						+ Integer.toHexString(blobVersion) + " size:" + blobEntryLen);
				blob_entry.setEventTreeIndex(eventList.size());
				eventList.addFirst(blob_entry);
			}
		} // end while ( index < data.length() )

		//formatting events
		sortEventList(eventList);
		return eventList;
	}

	/**
	 * Adds a new Blob entry to the Events. The entry header (length, blob_id
	 * and blob_version) is created in front of the given data.
	 * 
	 * @param liste
	 *            --> the event list the entry is added to
	 * @param data
	 *            --> the source of raw data
	 * @param offset
	 * @param length
	 * @param blobid
	 *            --> blob_id
	 * @param version
	 *            --> blob_version
	 **/
	public void addBlobEntry(LinkedList liste, byte[] data, int offset, int length, int blobid, int version) {
		
		// create the entry header
		int index=0;
		// The stored length includes the 12 header bytes. For example, length 20 allocates 32
		// bytes and writes 32 into the length field.
		byte[] temp_mem = new byte[BLOB_ENTRY_HEADER_SIZE+length];

		DataFormat.setUnsignedLONG(BLOB_ENTRY_HEADER_SIZE+length, temp_mem, index);
		index=index+4;
		DataFormat.setUnsignedLONG(blobid, temp_mem, index);
		index=index+4;
		DataFormat.setUnsignedLONG(version, temp_mem, index);
		
		// Daten hinter den Header hängen
		index = BLOB_ENTRY_HEADER_SIZE; 
		// Payload byte i comes from data[offset + i]. Copying stops at the end of data, and any
		// remaining bytes stay zero.
		for (int count=0;count<length&&index+offset-BLOB_ENTRY_HEADER_SIZE<data.length;count++, index++)
			temp_mem[index] = data[index+offset-BLOB_ENTRY_HEADER_SIZE];
			
		// parse blob id
		int blobID = blobid;
		int blobVersion = version;

		Event event = null;
		boolean unknownEntryFlag = false;
		if (AclLookup.contains(111, ACLKeyList) == true) {
			LoggerCommand.getInstance().execute("FINE", loggerClassName, "addBlobEntry()",
					"DEVELOPER Level - displaying entries not found in descriptor");
			unknownEntryFlag = true;
		}

		// get the descriptor based on blob id and blob version
		int eventStartPos = BLOB_ENTRY_HEADER_SIZE;
		LinkedList descriptors;
		DescriptorElement descElement = null;

		// The event goes to the head of liste, with a tree index equal to the list size before
		// insertion, matching parseEvents.
		if (!(descriptors = findAllDescriptors(blobID, blobVersion)).isEmpty()) {
			try {
									
					event = new Event(byteMode);
					event.storeEvent(temp_mem, eventStartPos);
					if (descriptors.size() > 0) {
						DescriptorMatcher dm = new DescriptorMatcher(liste, descriptor.getModelDescriptorList(), descriptors, ACLKeyList);
						descElement = dm.getDescriptor(event);
					}
					event.setEventTreeIndex(liste.size());

			} catch (Exception exc) {
				LoggerCommand.getInstance().execute("WARNING", loggerClassName, "addBlobEntry()",
						"Exception: " + exc.getMessage());
			}
			if (event != null && descElement != null) {
				event.setDescElement(descElement);
				this.decodeEvent(event);
				// add the new blob entry to the eventlist
				liste.addFirst(event);
				unknownEntryFlag = false;
			}
		}

		// Parsen des fehlgeschlagenen LogETC daten, bei selektierten
		// Entwickler viewer
		// Hier sollen die unbekannten Entry der Blob dekodiert werden
		if (unknownEntryFlag) {
			Event unknownEntry = new Event(byteMode);
			// get at least hex-value of unknownEntry

			unknownEntry.setEventName(">>> unknown event <<< ID : " + Integer.toHexString(blobID) + " ver. : "
					+ Integer.toHexString(blobVersion) + "  size : " + temp_mem.length);
			unknownEntry.setEventTreeIndex(liste.size());
			liste.addFirst(unknownEntry);
		}

	}

	/*
	 * try to find all descriptors matching the given blob_id & blob_version
	 */
	public LinkedList findAllDescriptors(int blob_id, int blob_version) {
		// A descriptor element is kept only if its blob id and version match and its own ACL key
		// is in ACLKeyList. Elements are returned in descriptor-file order.
		LinkedList descList = new LinkedList();
		// check, which DescriptorElements in the descriptor file are for the
		// current entry identified by blob_entry_blobID and
		// blob_entry_blobVersion
		for (int i = 0; i < descriptor.getElementList().size(); i++) {

			DescriptorElement desc = (DescriptorElement) descriptor.getElementList().get(i);
			int desc_blobID = desc.getBlobId();
			int desc_blobVersion = desc.getBlobVersion();
			if (desc_blobID == blob_id && desc_blobVersion == blob_version) {

				int acl = desc.getACLKey();
				if (AclLookup.contains(acl, ACLKeyList) == true) {
					descList.add(desc);
				}
			}
		}
		return descList;
	}

	/*
	 * decodes the event data corresponding to the descriptor element for
	 * current entry
	 */
	public void decodeEvent(Event e) {
		e.decodeEventData(formatterIndex, breakConditions, descriptor.getMatchList(), descriptor.getFormatterMap(), ACLKeyList);
	}

	/**
	 * Handle a single event. Parse the data and set the appropriate metadata.
	 * 
	 * @return the single event
	 */
	public Event decodeToEvent(byte[] data) {
		// parseEvents replaces this blob's eventList. Because entries are added at the head,
		// getFirst returns the last entry in data, and that entry is decoded once more here.
		LinkedList eventList = parseEvents(data);
		if (!eventList.isEmpty()) {
			Event single = (Event) eventList.getFirst();
			this.decodeEvent(single);
			return single;
		}
		return null;
	}
	/**
	 * Searches for an event with the specified name <br>
	 * in the event list created by this blob. <br>
	 * 
	 * @return Event object with the specified name if found, otherwise returns
	 *         <CODE>null</CODE>
	 */
	public Event getEventByEndOfName(String event) {
		return getEventByEndOfName(eventList, event);
	}

	/**
	 * Searches for an event with the specified name <br>
	 * in the specified event list. <br>
	 * If no such event found, returns <CODE>null</CODE>.
	 * 
	 * @return Event object with the specified name if found, otherwise returns
	 *         <CODE>null</CODE>
	 */
	public static Event getEventByEndOfName(LinkedList eventList, String event) {
		int i;
		Event tempEvent = null;

		// handle null value
		if (eventList == null) {
			LoggerCommand.getInstance().execute("WARNING", loggerClassName, "getEventByEndOfName()",
					"EventList is not loaded so far!");
			return null;
		}

		for (i = 0; i < eventList.size(); i++) {
			tempEvent = (Event) eventList.get(i);
			// The match is on a trimmed, case-insensitive suffix. The first hit in list order is
			// returned, and the list runs from the last-read entry to the first.
			if ((tempEvent.getEventName().trim().toLowerCase()).endsWith(event.trim().toLowerCase())) {
				return tempEvent;
			}
		}

		LoggerCommand.getInstance().execute("WARNING", loggerClassName, "getEventByEndOfName()",
				"Event with name ending with " + event + " not found.");
		return null;
	}

	/**
	 * Returns a string array containing all event names of the specified
	 * eventList. <br>
	 * If no eventList object is provided, returns <CODE>null</CODE>.
	 * 
	 * @return string array with event names if found, otherwise returns <CODE>null</CODE>
	 */
	public String[] getEventNames(LinkedList eventList) {
		String[] names;
		int i;
		Event event = new Event();

		// handle null value
		if (eventList != null) {
			names = new String[eventList.size()];
			for (i = 0; i < eventList.size(); i++) {
				// Only elements whose class is exactly Event fill their slot. Any other element
				// leaves null at that index, so the array length always equals the list size.
				if (((eventList.get(i)).getClass()).equals((event.getClass()))) {
					event = (Event) eventList.get(i);
					names[i] = event.getEventName();
				}
			}
			return names;
		}
		return null;
	}

	/**
	 * Searches for the next event with specified name and<br>
	 * specified event tree index in event list created by this blob. <br>
	 * If No such event is found, it returns <CODE>null</CODE> .
	 * 
	 * @return Event object with the specified name if found, otherwise returns
	 *         <CODE>null</CODE>
	 */

	private Event findEventByNameAndTreeIndex(String event, int currentEventTreeIndex) {
		int i;
		Event tempEvent = null;

		// handle null value
		if (eventList == null) {
			LoggerCommand.getInstance().execute("WARNING", loggerClassName, "indexSearchInEventList()",
					"EventList is not loaded so far!");
			return null;
		}
		for (i = 0; i < eventList.size(); i++) {
			tempEvent = (Event) eventList.get(i);
			if ((tempEvent.getEventName().trim().equalsIgnoreCase(event.trim()))
					&& (tempEvent.getEventTreeIndex() == currentEventTreeIndex)) {
				return tempEvent;
			}
		}
		LoggerCommand.getInstance().execute("WARNING", loggerClassName, "indexSearchInEventList()",
				"Event " + event + " not found.");
		return null;
	}

	public Event getEventByIdAndVersion(int id, int version, int treeIndex) {
		for (int i=0;i<eventList.size();i++) {
			Event letzter=(Event)eventList.get(i);
			if (letzter.getDescElement() != null && letzter.getBlobID()==id &&
					letzter.getBlobVersion()==version &&
					letzter.getEventTreeIndex()==treeIndex-1)
				return letzter;
		}
		return null;
	}
	/**
	 * Searches for the event with specified name and specified tree index,
	 * if the search field source is "event".
	 * 
	 * @return Event object with the specified name if found, otherwise returns
	 *         <CODE>null</CODE>
	 */
	public Event getEventByNameAndIndex(String referenceFieldName, int referenceFieldIndex, String searchFieldSource,
			int beginningEventTreeIndex, String eventToBeSearchedFor) {
		Event nextEvent;

		// Only the "event" source is searched, and any other value yields null. The search uses
		// referenceFieldName and referenceFieldIndex.
		if (searchFieldSource.equalsIgnoreCase("event")) {
			nextEvent = findEventByNameAndTreeIndex(referenceFieldName, referenceFieldIndex);
		} else {
			nextEvent = null;
		}
		return nextEvent;
	}

	/**
	 * Returns a linked list containing all events of the specified name of the
	 * eventList. <br>
	 * If no eventList object is provided, returns <CODE>null</CODE>.
	 * 
	 * @return linked list with events of the specified name if found, otherwise
	 *         returns <CODE>null</CODE>
	 */
	public LinkedList getAllEventsOfType(String eventName) {
		int i;
		int index = 0;
		LinkedList allEvents = new LinkedList();
		Event event = null;

		// handle null value
		if (eventList == null) {
			System.err.println("EventList is not loaded so far!");
			return null;
		}

		for (i = 0; i < eventList.size(); i++) {
			event = (Event) eventList.get(i);
			// The exact match ignores case, but the prefix match in the else branch is
			// case-sensitive. With no match the result is an empty list. null is returned only
			// when nothing is loaded.
			if (event.getEventName().trim().equalsIgnoreCase(eventName.trim())) {
				allEvents.add(index, event);
				index++;
			}
			// search also for events starting with the provided event name
			else if (event.getEventName().trim().startsWith(eventName.trim())) {
				allEvents.add(index, event);
				index++;
			}
		}
		return allEvents;
	}

	/**
	 * Returns a linked list containing all events with that exactly match the specified name of the eventList. <br>
	 * If no eventList object is provided, returns <CODE>null</CODE>.
	 * 
	 * @return linked list with events of the specified name if found, otherwise returns <CODE>null</CODE>
	 */
	public LinkedList getAllEventsOfName(String eventName) {
		int i;
		int index = 0;
		LinkedList allEvents = new LinkedList();
		Event event = null;

		// handle null value
		if (eventList == null) {
			System.err.println("EventList is not loaded so far!");
			return null;
		}

		for (i = 0; i < eventList.size(); i++) {
			event = (Event) eventList.get(i);
			if (event.getEventName().trim().equalsIgnoreCase(eventName.trim())) {
				allEvents.add(index, event);
				index++;
			}
		}
		return allEvents;
	}

	/**
	 * With this method you can check, if a specified file has already been
	 * loaded. <br>
	 * 
	 * @return the loaded flag if the file name matches, otherwise return
	 *         <CODE>false</CODE>.
	 */
	public boolean isLoaded(String fileName) {
		LoggerCommand.getInstance().execute("FINE", loggerClassName, "isLoaded()", "file to open: " + fileName);

		if (blobFileName == null)
			return false;

		// For a blob built from two files, blobFileName holds both names joined by "|", so a
		// single file name never matches it.
		if (fileName.equalsIgnoreCase(blobFileName)) {
			LoggerCommand.getInstance().execute("INFO", loggerClassName, "isLoaded()",
					"file already opened: " + blobFileName);
			return loaded;
		} else
			return false;
	}

	/**
	 * Returns the linked list of all created events. if no events exists
	 * <CODE>null</CODE> is returned.
	 * 
	 * @return all events
	 */
	public LinkedList getEventList() {
		return eventList;
	}

	/**
	 * Adjust the length of an element. If an element is too short, zeros are
	 * filled in.
	 */
	public static void adjustStringLength(LinkedList eventList) {
		int i = 0;
		int k;
		EventElement eventElementTime = null;
		String timeValue;

		if (eventList == null)
			return;

		while (i < eventList.size()) {
			eventElementTime = ((Event) eventList.get(i)).getEventElementByName("Time(nsec)");
			if (eventElementTime != null) {
				k = 0;
				while (k < eventElementTime.getValuesListSize()) // bis Einträge
																	// zuende
				{
					timeValue = eventElementTime.getValue(k);
					timeValue = timeValue.trim();
					// Only values shorter than 9 characters are rewritten, padded with leading
					// zeros. For example, "1234" becomes "000001234".
					if (timeValue.length() < 9) {
						while (timeValue.length() < 9)
							timeValue = "0" + timeValue;
						((FormattedValue) eventElementTime.getValuesList().get(k)).setText(timeValue);
					}
					k++;
				}
			}
			i++;
		}
	}

	/**
	 * Arrange the columns for later sorting.
	 */
	public static void sortEventList(LinkedList eventList) {
		int i = 0;
		Event event = null;
		LinkedList nameList;
		LinkedList nameList2;
		LinkedList nameList3;
		LinkedList nameList4;
		LinkedList nameList5;
		LinkedList nameList6;
		LinkedList nameList7;

		// save all names in again LinkedList for using method sort(LinkedList)
		nameList = new LinkedList();
		nameList.add(new String("PO(count)"));
		nameList.add(new String("Time(sec)"));
		nameList.add(new String("Time(nsec)"));

		nameList2 = new LinkedList();
		nameList2.add(new String("Time(sec)"));
		nameList2.add(new String("Time(nsec)"));

		nameList3 = new LinkedList();
		nameList3.add(new String("Time(sec)"));

		nameList4 = new LinkedList();
		nameList4.add(new String("PO(count)"));

		nameList5 = new LinkedList();
		nameList5.add(new String("Time"));

		nameList6 = new LinkedList();
		nameList6.add(new String("Lt MMH"));

		// #THREAD_COUNT#
		nameList7 = new LinkedList();
		nameList7.add(new String("Thread Count"));

		if (eventList == null)
			return;

		while (i < eventList.size()) {
			event = (Event) eventList.get(i);

			// the name lists are tried in order until one of them sorts the event
			if (event.sort(nameList) == false)
				if (event.sort(nameList2) == false)
					if (event.sort(nameList3) == false)
						if (event.sort(nameList4) == false)
							if (event.sort(nameList5) == false)
								if (event.sort(nameList6) == false)
									event.sort(nameList7);
			i++;
		}
	}

	// writes the embedded dumps A and B to files and adds an entry with their
	// file names to the event list
	void detachEmbeddedDumps(Event theDumpEvent) {

		String file1 = blobFileName + ".a.dmp";
		String file2 = blobFileName + ".b.dmp";
		int anzahlbytesa = 0;
		int anzahlbytesb = 0;

		int command_size = 0;
		int offset1 = 0;
		int offset2 = 0;

		// The event data holds a command block whose size is stored at offset 12. Dump A's length
		// is at 12 + size + 16, with its bytes right after, followed by dump B's length and bytes.
		// For example, with size 8 the A length is at 36 and the A data at 40. If A is 100 bytes,
		// the B length is at 140 and the B data at 144.
		byte[] tempMem = theDumpEvent.getEventDataByteArray();
		command_size = DataFormat.getValueAsInt(tempMem, 12);
		// Each length is read only if the array extends past its offset; otherwise it stays 0 and
		// that dump is not written.
		if (tempMem.length > 12 + command_size + 12 + 4) {

			anzahlbytesa = DataFormat.getValueAsInt(tempMem, 12 + command_size + 12 + 4);
		}
		if (tempMem.length > 12 + command_size + 12 + 4 + anzahlbytesa + 4) {

			anzahlbytesb = DataFormat.getValueAsInt(tempMem, 12 + command_size + 12 + 4 + anzahlbytesa + 4);

		}

		if ((theDumpEvent.getEventElementByName("_DUMP_DATA_A") != null) && (anzahlbytesa > 0)) {
			offset1 = 12 + command_size + 12 + 4 + 4;
			OutputFileHandler.saveFile(file1, tempMem, offset1, anzahlbytesa);
		}

		if ((theDumpEvent.getEventElementByName("_DUMP_DATA_B") != null) && (anzahlbytesb > 0)) {
			offset2 = 12 + command_size + 12 + 4 + 4 + 4 + anzahlbytesa;
			OutputFileHandler.saveFile(file2, tempMem, offset2, anzahlbytesb);
		}

		if (anzahlbytesa > 0 || anzahlbytesb > 0) {

			byte[] dataarray;
			// Layout is [length of name 1][name 1][length of name 2][name 2], with each length
			// taking 4 bytes. Each char is cast to byte, so only its low 8 bits are kept.
			dataarray = new byte[file1.length() + 4 + file2.length() + 4];

			// both file names, each preceded by its length
			DataFormat.setUnsignedLONG(file1.length(), dataarray, 0);
			for (int i = 0; i < file1.length(); i++)
				dataarray[i + 4] = (byte) file1.charAt(i);
			DataFormat.setUnsignedLONG(file2.length(), dataarray, 4 + file1.length());
			int where = file1.length() + 4;
			for (int i = 0; i < file2.length(); i++) {
				dataarray[where + 4] = (byte) file2.charAt(i);
				where++;
			}

			// addBlobEntry puts the 12-byte entry header in front of this array and adds the
			// result at the head of eventList.
			addBlobEntry(eventList, dataarray, 0, dataarray.length, 0xD0000000, 237);
		}
	}

	/**
	 * Writes the embedded dumps A and B of the first event whose name
	 * contains the given text to files.
	 * 
	 * @param theEvent
	 *            text contained in the name of the event
	 * @return a string Array which contains the name of dump file A and dump
	 *         file B, or <CODE>null</CODE> if no such event is found
	 */
	public String[] detachEmbeddedDumps(String theEvent) {
		int i;
		Event event = null;
		String[] filenames = new String[2];
		String file1 = "";
		String file2 = "";
		// handle null value
		if (eventList == null) {
			System.err.println("EventList is not loaded so far!");
			return null;
		}

		for (i = 0; i < eventList.size(); i++) {
			event = (Event) eventList.get(i);
			// The match is a case-sensitive substring of the trimmed name, and only the first
			// matching event is handled.
			if (event.getEventName().trim().indexOf(theEvent) != -1) {
				file1 = blobFileName + ".a.dmp";
				int anzahlbytesa = 0;
				int anzahlbytesb = 0;
				int offset1 = 0;
				int offset2 = 0;
				int command_size = 0;

				byte[] tempMem = event.getEventDataByteArray();
				command_size = DataFormat.getValueAsInt(tempMem, 12);
				if (tempMem.length > 12 + command_size + 12 + 4) {

					anzahlbytesa = DataFormat.getValueAsInt(tempMem, 12 + command_size + 12 + 4);
				}
				if (tempMem.length > 12 + command_size + 12 + 4 + anzahlbytesa + 4) {

					anzahlbytesb = DataFormat.getValueAsInt(tempMem, 12 + command_size + 12 + 4 + anzahlbytesa + 4);

				}

				if ((event.getEventElementByName("_DUMP_DATA_A") != null) && (anzahlbytesa > 0)) {
					offset1 = 12 + command_size + 12 + 4 + 4;
					OutputFileHandler.saveFile(file1, tempMem, offset1, anzahlbytesa);
				}
				file2 = blobFileName + ".b.dmp";

				if ((event.getEventElementByName("_DUMP_DATA_B") != null) && (anzahlbytesb > 0)) {
					offset2 = 12 + command_size + 12 + 4 + 4 + 4 + anzahlbytesa;
					OutputFileHandler.saveFile(file2, tempMem, offset2, anzahlbytesb);
				}
				// Both names are returned even if a dump was empty or its element was missing and
				// no file was written.
				filenames[0] = file1;
				filenames[1] = file2;
				return filenames;

			}

		}

		return null;
	}

}
