/*
 * Turns the records of a drive dump into Event tables and text logs. prepareDump must run first.
 * It keeps the dump and parses it into codeTable, the index every decoder asks for section
 * offsets, sizes, descriptions and table strings. It also reads baseSeconds, which most timestamp
 * columns add to each record's TimeSpan. decodeRecord then routes each record by subsystem code
 * and type to one or more decoders; most build a RecordTable over the record, walk its headers,
 * fill EventElement columns and insert an Event at the head of the shared list. buildVpdHeader
 * later reads those events back by name to assemble a fixed-size header block.
 */
package town.dataserver.blobdecoder;

import java.util.LinkedList;

import town.dataserver.blobdecoder.blobdirectory.NameDecoder;
import town.dataserver.blobdecoder.blobdirectory.RecordHeader;
import town.dataserver.blobdecoder.blobdirectory.RecordTable;
import town.dataserver.blobdecoder.blobdirectory.TimeSpan;
import town.dataserver.tools.AclLookup;
import town.dataserver.tools.DataFormat;
import town.dataserver.tools.StringPadder;

// Decodes the records of a 3592 drive dump into events.
public abstract class Drive3592Decoder extends AbstractBlobDecoder
{
  /**
   * Built from the whole dump by prepareDump and consulted by every decode method for section
   * offsets and sizes, descriptions and table strings, so prepareDump must run before
   * decodeRecord.
   */
  BlobSectionIndex codeTable = null;
  /**
   * Record type codes compared with RecordHeader.getRecordType(). The MIGRATE_PEER pair holds the
   * same values 5 and 6 as the CREATE_KEY pair; the switch in decodeDirectory uses the CREATE_KEY
   * names for them.
   */
  static final int TYPE_CREATE_KEY_5 = 5;
  static final int TYPE_CREATE_KEY_6 = 6;
  static final int TYPE_MIGRATE_PEER_5 = 5;
  static final int TYPE_MIGRATE_PEER_6 = 6;
  static final int TYPE_FSC_ERROR = 11;
  static final int RECORD_TYPE_34 = 34;

  /**
   * 42 selects the MIGRATE branch of decodeDirectory. 51, 53 and 55 mark CDB, status and sense
   * records in the SCSI decoders, and 55 is also the type whose records decodeFibreFrames turns
   * into frame rows.
   */
  static final int TYPE_MIGRATE = 42;
  static final int TYPE_SCSI_CDB = 51;
  static final int RECORD_TYPE_52 = 52;
  static final int TYPE_SCSI_STATUS = 53;
  static final int TYPE_SCSI_SENSE = 55;
  /**
   * Only records of this type that also have subtype 48 become rows in decodeUpifCounters.
   */
  static final int TYPE_UPIF_COUNTER = 162;


  /**
   * Subsystem code and type of the primary and the alternate VPD record, compared in decodeRecord;
   * all start at -1. A record matching the High pair yields the 'VPD 3592' event plus the FID
   * logs, one matching the Alt pair only 'VPD 3592 (Backup)'.
   */
  int vpdCodeHigh = -1; 
  int vpdSubcodeHigh = -1;
  int vpdCodeAlt = -1;
  int vpdSubcodeAlt = -1;
  /**
   * Copied, padded, into bytes 64-79 of the header built by buildVpdHeader when no 'VPD 3592'
   * event is found.
   */
  String cartridgeSerial;
  int recordSize;
  /**
   * Seconds value read from dump offset 0xfc. Most decoders add each record's TimeSpan seconds to
   * it before formatting a SysTime string; the FID and sense logs do not.
   */
  int baseSeconds = 0;  
  /**
   * Whole dump as passed to prepareDump; decodeVpdFidLogs searches it for the entry holding the
   * FID TIME timestamp, independent of the record it was called for.
   */
  byte[] vpdData;

  /**
   * Sets the inherited lengthOffset and dataOffset to 104 and 44 for this dump layout.
   */
  Drive3592Decoder(Blob parent)
  {
    super(parent);
    lengthOffset = 104;
    dataOffset = 44;
  }

  /**
   * Must run once per dump before any record is decoded. It keeps the bytes, builds the code table
   * from them and reads baseSeconds with the same Moto 4-byte reader the record decoders use for
   * timestamps.
   */
  void prepareDump(byte[] byteData)
  {
    vpdData = byteData;
    codeTable = new BlobSectionIndex();
    codeTable.parse(byteData);
    baseSeconds = DataFormat.getValueAsIntMoto(byteData, 0xfc);
  }

  /**
   * Does nothing unless ACL key 40 is in the blob's key list. The tests are separate ifs, not
   * else-ifs, so one record can feed several decoders, and the raw record is added at the end. For
   * example subsystem 0xd0d00001 with type 8 adds rows to the shared SCSI Command table, creates
   * SCSI Status and SCSI CDB events and then the raw entry, while type 9 only adds rows to SCSI
   * Command.
   */
  void decodeRecord(LinkedList eventList, byte[] byteData, int recordOffset, int recordLength, int mySubsystem, int subsystemType)
  {
    if (AclLookup.contains(40, blob.ACLKeyList))
    {
      if (mySubsystem == 0xd0d00000 && subsystemType == 0) 
      {
        decodeSysLevel(eventList, byteData, recordOffset, recordLength, mySubsystem, subsystemType);
      }
      if (mySubsystem == 0xd0d0000e && subsystemType == 0)
      {
        decodeUpifCounters(eventList, byteData, recordOffset, recordLength, mySubsystem, subsystemType);
      }
      if ((mySubsystem == vpdCodeHigh && subsystemType == vpdSubcodeHigh)
        || (mySubsystem == vpdCodeAlt && subsystemType == vpdSubcodeAlt))
      {
        decodeVpd(eventList, byteData, recordOffset, recordLength, mySubsystem, subsystemType);
      }
      // Both sections are located through codeTable rather than the record table, so this one
      // record yields the hardware SARS entry and the sense log.
      if (mySubsystem == 0xd0d00011 && subsystemType == 0)
      {
        decodeHardwareSars(eventList, byteData, recordOffset, recordLength, mySubsystem, subsystemType);
        decodeSenseLog(eventList, byteData, recordOffset, recordLength, mySubsystem, subsystemType);
      }
      if (mySubsystem == 0xd0d00001 && subsystemType == 7)
      {
        decodeFscErrors(eventList, byteData, recordOffset, recordLength, mySubsystem, subsystemType);
      }
      if (mySubsystem == 0xd0d00001 && (subsystemType == 8 || subsystemType == 9))
      {
        decodeScsiCommand(eventList, byteData, recordOffset, recordLength, mySubsystem, subsystemType);
        if (subsystemType == 8)
        {
          decodeScsiStatus(eventList, byteData, recordOffset, recordLength, mySubsystem, subsystemType);
          decodeScsiCdbLog(eventList, byteData, recordOffset, recordLength, mySubsystem, subsystemType);
        }
      }
      if (mySubsystem == 0xd0d00001 && subsystemType == 12)
      {
        decodeFibreFrames(eventList, byteData, recordOffset, recordLength, mySubsystem, subsystemType);
      }
      // Runs for every record that passes the ACL check, whether or not a decoder above matched,
      // so the raw bytes stay available beside any decoded events.
      blob.addBlobEntry(eventList, byteData, recordOffset, recordLength, mySubsystem, subsystemType);
    }
  }

  /**
   * Renders the record table as one text block in a single 'SWARCH' event. Each record gets a
   * timestamp line, then lines chosen by its record type, then a blank line.
   */
  private void decodeDirectory(LinkedList eventList, byte[] byteData, int recordOffset, int recordLength, int mySubsystem, int subsystemType)
  {
    RecordTable recordTable;
    RecordHeader recordHeader;
    TimeSpan recordTimeStamp;

    StringBuffer tempRecordInfo = new StringBuffer();
    tempRecordInfo.append("\n");
    // The table is read from offset 12 of byteData, while record bodies are read at
    // getRecordBegin() plus recordOffset, so record begins count from recordOffset.
    recordTable = new RecordTable(byteData, 12);

    StringBuffer descriptionBuffer;
    Event newEvent;
    int timeStampLow;
    int timeStampHigh;

    newEvent = new Event();
    newEvent.setEventName("SWARCH");
    // addFirst puts the event at the head of the list; the tree index is the list size after the
    // insert, e.g. 4 when three events were already present.
    eventList.addFirst(newEvent);
    newEvent.setEventTreeIndex(eventList.size());
    EventElement eventData1 = new EventElement("Decoded Data");
    newEvent.addEventElement(eventData1);

    int numRecords = recordTable.getRecordCount();
    // Walks from the last table index down to 1, so later records print first and index 0 is not
    // printed.
    for (int currentRecord = numRecords - 1; currentRecord > 0; currentRecord--)
    {
      recordHeader = recordTable.getRecord(currentRecord);

      // Each record starts with two 4-byte words that make a TimeSpan. Its seconds are added to
      // baseSeconds, and its ratio is zero-padded to nine digits and cut to six: a ratio of
      // 1234567 becomes 001234567 and prints as 001234.
      timeStampLow = DataFormat.getValueAsIntMoto(byteData, recordHeader.getRecordBegin() + recordOffset);
      timeStampHigh = DataFormat.getValueAsIntMoto(byteData, recordHeader.getRecordBegin() + 4 + recordOffset);
      recordTimeStamp = new TimeSpan(timeStampLow, timeStampHigh, 0);

      descriptionBuffer = new StringBuffer();
      descriptionBuffer.append(TimeSpan.formatSeconds(baseSeconds + recordTimeStamp.getTotalSeconds()) + " "
        + StringPadder.padLeft(Integer.toString(recordTimeStamp.getRatio()), 9, "0").substring(0, 6));
      tempRecordInfo.append(descriptionBuffer + "\n");

      switch (recordHeader.getRecordType())
      {
       case TYPE_CREATE_KEY_5:
        {
          // First line: the task as two uppercase hex digits, '@x', and the 4-byte word at +8 in
          // hex. It is followed by 'CREATE' and, in parentheses, the _ALIAS entry for the 16-bit
          // value at +14; task 0xa prints as 0A.
          tempRecordInfo.append("  " + DataFormat.formatHexDigits(Integer.toHexString(recordHeader.getRecordTask()), 2, '0').toUpperCase() + "@x");
          tempRecordInfo.append(DataFormat.getLONGMotoHEX(byteData, recordHeader.getRecordBegin() + recordOffset + 8) + " CREATE");
          int dataValue = DataFormat.getValueAsShortMoto(byteData, recordHeader.getRecordBegin() + recordOffset + 14);
          String crDesc = codeTable.findValueWithPrefix("KEY1=_ALIAS", Integer.toHexString(dataValue));
          tempRecordInfo.append("(" + crDesc + ")\n");

          tempRecordInfo.append("  " + DataFormat.formatHexDigits(Integer.toHexString(recordHeader.getRecordTask()), 2, '0').toUpperCase() + "@x");
          tempRecordInfo.append(DataFormat.getLONGMotoHEX(byteData, recordHeader.getRecordBegin() + recordOffset + 16));
          int additionWords = 0;

          // The word at +16 is looked up in _FNTXT only when the header has more than five fields
          // and the word is positive; its hex form is printed both before and after that text.
          if (recordHeader.getFieldCount() > 5)
          {
            int word5 = DataFormat.getValueAsIntMoto(byteData, recordHeader.getRecordBegin() + recordOffset + 16);
            if (word5 > 0)
            {
              String fnDesc = codeTable.lookupFunction("KEY1=_FNTXT", Integer.toHexString(word5));
              tempRecordInfo.append(fnDesc);
            }
          }
          tempRecordInfo.append(DataFormat.getLONGMotoHEX(byteData, recordHeader.getRecordBegin() + recordOffset + 16) + "\n");

          break;
        }
       // Formats exactly like type 5.
       case TYPE_CREATE_KEY_6:
        {
          tempRecordInfo.append("  " + DataFormat.formatHexDigits(Integer.toHexString(recordHeader.getRecordTask()), 2, '0').toUpperCase() + "@x");
          tempRecordInfo.append(DataFormat.getLONGMotoHEX(byteData, recordHeader.getRecordBegin() + recordOffset + 8) + " CREATE");
          int dataValue = DataFormat.getValueAsShortMoto(byteData, recordHeader.getRecordBegin() + recordOffset + 14);
          String crDesc = codeTable.findValueWithPrefix("KEY1=_ALIAS", Integer.toHexString(dataValue));
          tempRecordInfo.append("(" + crDesc + ")\n");

          tempRecordInfo.append("  " + DataFormat.formatHexDigits(Integer.toHexString(recordHeader.getRecordTask()), 2, '0').toUpperCase() + "@x");
          tempRecordInfo.append(DataFormat.getLONGMotoHEX(byteData, recordHeader.getRecordBegin() + recordOffset + 16));
          int additionWords = 0;

          if (recordHeader.getFieldCount() > 5)
          {
            int word5 = DataFormat.getValueAsIntMoto(byteData, recordHeader.getRecordBegin() + recordOffset + 16);
            if (word5 > 0)
            {
              String fnDesc = codeTable.lookupFunction("KEY1=_FNTXT", Integer.toHexString(word5));
              tempRecordInfo.append(fnDesc);
            }
          }
          tempRecordInfo.append(DataFormat.getLONGMotoHEX(byteData, recordHeader.getRecordBegin() + recordOffset + 16) + "\n");
          break;
        }
       case TYPE_MIGRATE:
        {
          // MIGRATE layout after the timestamp: +8 tail key (4 bytes), +12 tail state and +14 its
          // state index (2 bytes each), +16 head key, +18 head state, and from a seventh field on
          // a function word at +20.
          int tailKey = DataFormat.getValueAsIntMoto(byteData, recordHeader.getRecordBegin() + recordOffset + 8);

          int tailState = DataFormat.getValueAsShortMoto(byteData, recordHeader.getRecordBegin() + recordOffset + 12);
          int myKey3C = DataFormat.getValueAsShortMoto(byteData, recordHeader.getRecordBegin() + recordOffset + 12 + 2);

          int headKey = DataFormat.getValueAsShortMoto(byteData, recordHeader.getRecordBegin() + recordOffset + 16);
          int headState = DataFormat.getValueAsShortMoto(byteData, recordHeader.getRecordBegin() + recordOffset + 16 + 2);

          int word7 = 0;
          if (recordHeader.getFieldCount() > 6)
          {
            word7 = DataFormat.getValueAsIntMoto(byteData, recordHeader.getRecordBegin() + recordOffset + 20);
          }

          String outString = new String();
          // A zero task prints '--' in place of the two hex digits; the tail key always prints as
          // eight uppercase hex digits.
          if (recordHeader.getRecordTask() > 0)
          {
            outString += DataFormat.formatHexDigits(Integer.toHexString(recordHeader.getRecordTask()), 2, '0').toUpperCase() + "@x"
              + DataFormat.formatHexDigits(Integer.toHexString(tailKey), 8, '0').toUpperCase();
          } else
          {
            outString += "--@x" + DataFormat.formatHexDigits(Integer.toHexString(tailKey), 8, '0').toUpperCase();
          }
          // State texts come from the table with KEY2 equal to a value plus one, indexed by the
          // low byte of a state word. A tail state of 3 with index word 0x0102 reads entry 2 of
          // 'KEY1=_STATE:KEY2=4'. For the head, headKey selects both the alias and the state
          // table, and the low byte of headState selects the entry.
          String tailText = codeTable.findValueWithPrefix("KEY1=_ALIAS", Integer.toHexString(tailState));
          String stateText = codeTable.getStringAt("KEY1=_STATE:KEY2=" + Integer.toString(tailState + 1), myKey3C & 0xff);
          String headText = codeTable.findValueWithPrefix("KEY1=_ALIAS", Integer.toHexString(headKey));
          String headStateText = codeTable.getStringAt("KEY1=_STATE:KEY2=" + Integer.toString(headKey + 1), headState & 0xff);

          String outString3 = new String();
          String outString4 = new String();
          // With no positive function word the second line is only ' -> '. Otherwise it shows
          // task@word and the _FNTXT text, plus the KER_TASK alias of the task when the task is
          // non-zero.
          if (word7 > 0)
          {
            outString4 = codeTable.lookupFunction("KEY1=_FNTXT", Integer.toHexString(word7));
            if (recordHeader.getRecordTask() > 0)
            {
              outString3 += DataFormat.formatHexDigits(Integer.toHexString(recordHeader.getRecordTask()), 2, '0').toUpperCase() + "@x"
                + DataFormat.formatHexDigits(Integer.toHexString(word7), 8, '0').toUpperCase();
              outString4 += "(" + codeTable.findValueWithPrefix("KEY1=KER_TASK", Integer.toHexString(recordHeader.getRecordTask())) + ")";
            } else
            {
              outString3 += "--@x" + DataFormat.formatHexDigits(Integer.toHexString(word7), 8, '0').toUpperCase();
            }
          }

          tempRecordInfo.append("   " + outString + "=MIGRATE(" + tailText + ":" + stateText
            + "-->" + headText + ":" + headStateText + ")");
          tempRecordInfo.append("\n   " + outString3 + " -> " + outString4 + "\n");
          break;
        }
       // Other record types print their whole body, getRecordLength() bytes, as hex.
       default:
        {
          tempRecordInfo.append("  " + DataFormat.getBINARY(byteData, recordHeader.getRecordBegin() + recordOffset, recordHeader.getRecordLength()) + "\n");
          break;
        }
      }
      tempRecordInfo.append("\n");
    }
    // The whole text becomes a single value of the one element.
    eventData1.addToList(tempRecordInfo.toString());
  }


  /**
   * Lists UPIF counters as fixed-width rows under the header line: three 8-byte and three 4-byte
   * hex fields, the last 4-byte field also named from UPIFCT_CNTR_ENUM. Like decodeDirectory it
   * walks from the last index down to 1 and emits one text value.
   */
  private void decodeUpifCounters(LinkedList eventList, byte[] byteData, int recordOffset, int recordLength, int mySubsystem, int subsystemType)
  {
    RecordTable recordTable;
    RecordHeader recordHeader;

    StringBuffer tempRecordInfo = new StringBuffer();
    tempRecordInfo.append("\n");
    tempRecordInfo.append("    Total_Count           Mount             Value        Limit     PgGpLk    Counter_Num\n");
    recordTable = new RecordTable(byteData, 12);

    Event newEvent = new Event();
    newEvent.setEventName("UPIF Counters");
    eventList.addFirst(newEvent);
    newEvent.setEventTreeIndex(eventList.size());
    EventElement eventData1 = new EventElement("Decoded Data");
    newEvent.addEventElement(eventData1);

    int numRecords = recordTable.getRecordCount();
    for (int currentRecord = numRecords - 1; currentRecord > 0; currentRecord--)
    {
      recordHeader = recordTable.getRecord(currentRecord);
      if (recordHeader.getRecordType() == TYPE_UPIF_COUNTER && recordHeader.getRecordSubtype() == 48)
      {
        tempRecordInfo.append("  " + DataFormat.getMOTOVARHEX(byteData, recordHeader.getRecordBegin() + recordOffset, 8));
        tempRecordInfo.append("  " + DataFormat.getMOTOVARHEX(byteData, recordHeader.getRecordBegin() + recordOffset + 8, 8));
        tempRecordInfo.append("  " + DataFormat.getMOTOVARHEX(byteData, recordHeader.getRecordBegin() + recordOffset + 16, 8));
        tempRecordInfo.append("  " + DataFormat.getMOTOVARHEX(byteData, recordHeader.getRecordBegin() + recordOffset + 24, 4));
        tempRecordInfo.append("  " + DataFormat.getMOTOVARHEX(byteData, recordHeader.getRecordBegin() + recordOffset + 28, 4));
        tempRecordInfo.append("  " + DataFormat.getMOTOVARHEX(byteData, recordHeader.getRecordBegin() + recordOffset + 32, 4));
        // The counter number is the same 4-byte word just printed at +32, now read as an int for
        // the enum lookup.
        int counterNum = DataFormat.getValueAsIntMoto(byteData, recordHeader.getRecordBegin() + recordOffset + 32);
        String crDesc = codeTable.findValueWithPrefix("KEY1=UPIFCT_CNTR_ENUM", Integer.toHexString(counterNum));
        tempRecordInfo.append("=" + crDesc);
        tempRecordInfo.append("\n");
      }
    }
    eventData1.addToList(tempRecordInfo.toString());
  }

  /**
   * Builds one 'Fibre Frames' event with a row per type 55 record. The Fibre Channel frame header
   * starts at +24 of the record, an opcode byte sits at +60, and the binary columns dump +24
   * through +79. The event goes into the list only after all rows are filled, and its tree index
   * is the list size before that insert.
   */
  public void decodeFibreFrames(LinkedList eventList, byte[] byteData, int recordOffset, int recordLength, int mySubsystem, int subsystemType)
  {
    TimeSpan recordTimeStamp;
    Event newEvent = new Event();
    newEvent.setEventName("Fibre Frames");
    EventElement eventData1 = new EventElement("SysTime");
    EventElement eventData2 = new EventElement("Command");
    EventElement eventData3 = new EventElement("r_ctl");
    EventElement eventData4 = new EventElement("d_id");
    EventElement eventData5 = new EventElement("s_id");
    EventElement eventData6 = new EventElement("f_ctl");
    EventElement eventData7 = new EventElement("type");
    EventElement eventData8 = new EventElement("seq_id/cnt");
    EventElement eventData9 = new EventElement("parm/ro");
    EventElement eventData10 = new EventElement("ox_id");
    EventElement eventData11 = new EventElement("rx_id");
    EventElement eventData12 = new EventElement("df_ctl");
    EventElement eventData13 = new EventElement("cs_ctl");
    EventElement eventData14 = new EventElement("Binary 0-15");
    EventElement eventData15 = new EventElement("Binary 16-31");
    EventElement eventData16 = new EventElement("Binary 32-47");
    EventElement eventData17 = new EventElement("Binary 48-55");
    // Elements are added in display order, which differs from the creation order: 'type' follows
    // 'r_ctl' ahead of the address columns.
    newEvent.addEventElement(eventData1);
    newEvent.addEventElement(eventData2);
    newEvent.addEventElement(eventData3);
    newEvent.addEventElement(eventData7);
    newEvent.addEventElement(eventData4);
    newEvent.addEventElement(eventData5);
    newEvent.addEventElement(eventData6);
    newEvent.addEventElement(eventData8);
    newEvent.addEventElement(eventData9);
    newEvent.addEventElement(eventData10);
    newEvent.addEventElement(eventData11);
    newEvent.addEventElement(eventData12);
    newEvent.addEventElement(eventData13);
    newEvent.addEventElement(eventData14);
    newEvent.addEventElement(eventData15);
    newEvent.addEventElement(eventData16);
    newEvent.addEventElement(eventData17);
    RecordTable recordTable;
    RecordHeader recordHeader;
    recordTable = new RecordTable(byteData, 12);


    int currentFrameTimeLow;
    int currentFrameTimeHigh;
    String temp;
    int rCtlByte;
    String b0;
    String b1;
    String Seq_ID;
    String D_ID;
    for (int currentRecord = 0; currentRecord < recordTable.getRecordCount(); currentRecord++)
    {
      recordHeader = recordTable.getRecord(currentRecord);
      // A null header ends the walk, so entries after it are ignored.
      if (recordHeader == null)
      {
        break;

      }
      if (recordHeader.getRecordType() == TYPE_SCSI_SENSE)
      {
        currentFrameTimeLow = DataFormat.getValueAsIntMoto(byteData, recordHeader.getRecordBegin() + recordOffset);
        currentFrameTimeHigh = DataFormat.getValueAsIntMoto(byteData, recordHeader.getRecordBegin() + 4 + recordOffset);
        recordTimeStamp = new TimeSpan(currentFrameTimeLow, currentFrameTimeHigh, 0);
        eventData1.addToList(TimeSpan.formatSeconds(baseSeconds + recordTimeStamp.getTotalSeconds()) + " "
          + StringPadder.padLeft(Integer.toString(recordTimeStamp.getRatio()), 9, "0").substring(0, 6));

        rCtlByte = byteData[recordHeader.getRecordBegin() + recordOffset + 60] & 0xff;
        // Byte +60 is looked up as a SCSI opcode; without a table entry the column shows 'Unknown
        // cmd' and the hex byte.
        temp = codeTable.findValueWithPrefix("KEY1=_SCSICMD", Integer.toHexString(rCtlByte));
        if (temp == null)
        {
          temp = "Unknown cmd " + Integer.toHexString(rCtlByte);
        }
        eventData2.addToList(temp);

        // Header fields by offset: r_ctl +24, d_id +25..27, cs_ctl +28, s_id +29..31, type +32,
        // f_ctl +33..35, seq_id +36, df_ctl +37, seq_cnt +38..39, ox_id +40, rx_id +42, parameter
        // +44..47.
        rCtlByte = byteData[recordHeader.getRecordBegin() + recordOffset + 24] & 0xff;
        temp = DataFormat.getMOTOVARHEX(byteData, recordHeader.getRecordBegin() + recordOffset + 24, 1);
        temp += " (" + codeTable.findValueWithPrefix("KEY1=_FCTRACE:KEY2=_RCTL", Integer.toHexString(rCtlByte)) + ")";
        eventData3.addToList(temp);

        temp = DataFormat.getMOTOVARHEX(byteData, recordHeader.getRecordBegin() + recordOffset + 32, 1);
        eventData7.addToList(temp);

        temp = DataFormat.getMOTOVARHEX(byteData, recordHeader.getRecordBegin() + recordOffset + 25, 3);
        eventData4.addToList(temp);

        temp = DataFormat.getMOTOVARHEX(byteData, recordHeader.getRecordBegin() + recordOffset + 29, 3);
        eventData5.addToList(temp);

        temp = DataFormat.getMOTOVARHEX(byteData, recordHeader.getRecordBegin() + recordOffset + 33, 3);
        eventData6.addToList(temp);

        b0 = DataFormat.getMOTOVARHEX(byteData, recordHeader.getRecordBegin() + recordOffset + 36, 1);
        b1 = DataFormat.getMOTOVARHEX(byteData, recordHeader.getRecordBegin() + recordOffset + 38, 2);
        eventData8.addToList(b0 + "/" + b1);

        D_ID = DataFormat.getMOTOVARHEX(byteData, recordHeader.getRecordBegin() + recordOffset + 44, 2);
        Seq_ID = DataFormat.getMOTOVARHEX(byteData, recordHeader.getRecordBegin() + recordOffset + 46, 2);
        // The halves at +44 and +46 are joined, giving the 4-byte parameter as one hex string.
        eventData9.addToList(D_ID + Seq_ID);

        temp = DataFormat.getMOTOVARHEX(byteData, recordHeader.getRecordBegin() + recordOffset + 40, 2);
        eventData10.addToList(temp);

        temp = DataFormat.getMOTOVARHEX(byteData, recordHeader.getRecordBegin() + recordOffset + 42, 2);
        eventData11.addToList(temp);

        temp = DataFormat.getMOTOVARHEX(byteData, recordHeader.getRecordBegin() + recordOffset + 37, 1);
        eventData12.addToList(temp);

        temp = DataFormat.getMOTOVARHEX(byteData, recordHeader.getRecordBegin() + recordOffset + 28, 1);
        eventData13.addToList(temp);

        temp = DataFormat.getBINARY(byteData, recordHeader.getRecordBegin() + recordOffset + 24, 16);
        eventData14.addToList(temp);

        temp = DataFormat.getBINARY(byteData, recordHeader.getRecordBegin() + recordOffset + 40, 16);
        eventData15.addToList(temp);

        temp = DataFormat.getBINARY(byteData, recordHeader.getRecordBegin() + recordOffset + 56, 16);
        eventData16.addToList(temp);

        temp = DataFormat.getBINARY(byteData, recordHeader.getRecordBegin() + recordOffset + 72, 8);
        eventData17.addToList(temp);
      }
    }
    newEvent.setEventTreeIndex(eventList.size());
    newEvent.setRepeatOffset(0);

    eventList.addFirst(newEvent);
  }


  /**
   * Splits a VPD record into named fields described by the code table. Entry N of 'KEY1=_VPD' is a
   * space-separated line whose first token names the field, whose second gives its byte length and
   * whose sixth gives its type code. Fields follow each other from 16 bytes into the record.
   */
  void decodeVpd(LinkedList eventList, byte[] byteData, int recordOffset, int recordLength, int mySubsystem, int subsystemType)
  {
    Event newEvent = new Event();
    int currentOffset = recordOffset + 0x10;
    int currentEntry = 0;

   
    // This subsystem and type start at table entry 21 instead of 0.
    if (mySubsystem == 0xd0d0001e && subsystemType == 1)
    {
      currentEntry = 21;
    }

    
    // Example: a format line whose second token is 8 and sixth is x16 reads a 2-byte value, then
    // moves 8 bytes on to the next field.
    while (currentOffset < recordOffset + recordLength)
    {
      String format = codeTable.getStringAt("KEY1=_VPD", currentEntry);
      String[] fields = format.split(" ");
      int VpdLength = Integer.valueOf(fields[1]).intValue(); 
      if (currentOffset + VpdLength > recordOffset + recordLength)
      {
        // there is a block, but it seems to be too short, get out of the while loop
        break;
      }
      String valueFormatted = "";
      // s1 is a zero-terminated string or fills its field, x8/x16/x32 are 1-, 2- and 4-byte
      // values, and n1 is a hex byte dump. Any other type code yields an empty value.
      if (fields[5].compareTo("s1") == 0)
      {
        int len = 0;
        while (len < VpdLength && byteData[currentOffset + len] != 0x00) len++;
        valueFormatted = new String(byteData, currentOffset, len);
      }
      if (fields[5].compareTo("x8") == 0)
        valueFormatted = DataFormat.getUCHAR(byteData, currentOffset);
      if (fields[5].compareTo("x16") == 0)
        valueFormatted = DataFormat.getSHORTMoto(byteData, currentOffset);
      if (fields[5].compareTo("x32") == 0)
        valueFormatted = DataFormat.getLONGMoto(byteData, currentOffset);
      if (fields[5].compareTo("n1") == 0)
      {
        valueFormatted = "";
        // Only the first 20 bytes are shown, so a 32-byte n1 field prints 20 hex pairs.
        for (int j = 0; j < Math.min(VpdLength, 20); j++)
        {
          String hexChar = Integer.toHexString(byteData[currentOffset + j] & 0xff);
          if (hexChar.length() < 2)
            hexChar = "0" + hexChar;
          valueFormatted += hexChar + " ";
        }
      }
      // The value is trimmed, and the field name from the table becomes the element name that
      // buildVpdHeader later looks up, such as VPD_TYPE_NUMBER.
      EventElement newField = new EventElement(fields[0], valueFormatted.trim(), null);
      newEvent.addEventElement(newField);
      // The offset always moves by the declared length, not by the bytes the type read: an x8
      // field declared 4 bytes long still advances 4.
      currentOffset += VpdLength;
      currentEntry++;
    }
    newEvent.setEventTreeIndex(eventList.size());
    newEvent.decodeEvent(null, null, null);
    eventList.addFirst(newEvent);

    // The name is set after the event is listed. Only the primary record gets 'VPD 3592', which
    // buildVpdHeader searches for, and only it triggers the FID logs.
    if (mySubsystem == vpdCodeHigh && subsystemType == vpdSubcodeHigh)
    {
      newEvent.setEventName("VPD 3592");
      decodeVpdFidLogs(eventList, byteData, recordOffset);
    } else
    {
      newEvent.setEventName("VPD 3592 (Backup)");
    }
  }

  /**
   * Adds up to five events from the VPD record: a FID TIME power-on time, the FID formatted error
   * log, and the FE, FF and TEMP logs. Section positions come from codeTable.getOffsetOf and are
   * used directly as byteData offsets, with each log's entry count at +28.
   */
  protected void decodeVpdFidLogs(LinkedList eventList, byte[] byteData, int recordOffset)
  {
    String[] baseTables;
    String[] outerTables;
    Event newEvent;
    EventElement eventData1;
    EventElement eventData2;
    EventElement eventData3;
    EventElement eventData4;
    EventElement eventData5;
    int baseOffset;
    int FidFscCount;
    int currentError;
    int timeStampLow;
    int timeStampHigh;

    int baseES = -1;
    int baseFSC1 = -1;

    // findEntryIndex and findEntryOffset locate an entry in the whole dump; -1 means none was
    // found, and then no FID TIME event is made.
    int leiIndex = findEntryIndex(vpdData, 0, 0);
    if (leiIndex != -1)
    {
      int LeiOffset = findEntryOffset(vpdData, leiIndex);
      timeStampLow = DataFormat.getValueAsIntMoto(vpdData, LeiOffset + 220);
      timeStampHigh = DataFormat.getValueAsIntMoto(vpdData, LeiOffset + 224);
      TimeSpan recordTimeStamp = new TimeSpan(timeStampLow, timeStampHigh, 0);

      int myOffset = codeTable.getOffsetOf("VPD_ACF_POWER_ON_HOURS");
      if (myOffset != -1)
      {
        // Power-on hours are read at +28 of the section, turned into seconds and given the
        // seconds-within-hour of the timestamp: 1000 hours with a timestamp of 7265 seconds gives
        // 3600000 + 65 = 3600065.
        int totalHours = DataFormat.getValueAsIntMoto(byteData, myOffset + 28);
        totalHours *= 3600;
        totalHours += recordTimeStamp.getTotalSeconds() % 3600;
        newEvent = new Event();
        newEvent.addEventElement(new EventElement("Current Power On Time", TimeSpan.formatSeconds(totalHours).trim(), null));
        newEvent.setEventName("FID TIME");
        newEvent.setEventTreeIndex(eventList.size());
        eventList.addFirst(newEvent);
      }
    }


    if (codeTable.getOffsetOf("VPD_FID_LOG") > 0)
    {
      baseOffset = codeTable.getOffsetOf("VPD_FID_LOG");
      int myOffset = baseOffset + 28;
      // This log has a 16-bit entry count and 24-byte entries, the first at +4 past the count.
      // Each entry holds the time at +4, kind at +8, number at +9, FID words at +10 and +12, error
      // word at +14 and volser at +16.
      FidFscCount = DataFormat.getValueAsShortMoto(byteData, myOffset);
      int fidTableOffset = 0;

      newEvent = new Event();

      eventData1 = new EventElement("Big Msg");
      eventData2 = new EventElement("Little Message");
      eventData3 = new EventElement("YYYY-MM-DD HH:MM:SS");
      eventData4 = new EventElement("Volser");
      eventData5 = new EventElement("FID/FirstFSC, LastFSC (or FirstFLAG)");

      newEvent.setEventName("FID FORMATTED ERROR LOG");
      for (currentError = 0; currentError < FidFscCount; currentError++)
      {
        timeStampLow = DataFormat.getValueAsIntMoto(byteData, myOffset + 4 + fidTableOffset);
        int errNumBig = byteData[myOffset + 8 + fidTableOffset] & 0xff;
        int errNum = byteData[myOffset + 9 + fidTableOffset] & 0xff;
        int FidError = DataFormat.getValueAsShortMoto(byteData, myOffset + 14 + fidTableOffset);
        String msg;
        int DP;
        // Kinds 5 and 6 are attention messages: byte +11 zero-padded to three digits (7 prints
        // 007) and the _IMSG text for the number, with blank volser and description. Any other
        // kind prints 'FID', kind and hex number, e.g. kind 2 number 0x1a gives 'FID2 1a'.
        switch (errNumBig)
        {
         case 5:
          DP = byteData[myOffset + 11 + fidTableOffset] & 0xff;
          eventData1.addToList("ATTN DRV  " + StringPadder.padLeft(Integer.toString(DP), 3, "0"));
          eventData2.addToList(codeTable.getStringAt("KEY1=_IMSG", errNum));
          // These timestamps are formatted as plain seconds, without baseSeconds.
          eventData3.addToList(TimeSpan.formatSeconds(timeStampLow).trim());
          eventData4.addToList("");
          eventData5.addToList("");
          break;
         case 6:
          DP = byteData[myOffset + 11 + fidTableOffset] & 0xff;
          eventData1.addToList("ATTN ACF  " + StringPadder.padLeft(Integer.toString(DP), 3, "0"));
          eventData2.addToList(codeTable.getStringAt("KEY1=_IMSG", errNum));
          eventData3.addToList(TimeSpan.formatSeconds(timeStampLow).trim());
          eventData4.addToList("");
          eventData5.addToList("");
          break;
         default:
          int fid1Num = DataFormat.getValueAsShortMoto(byteData, myOffset + 10 + fidTableOffset);
          int fid2Num = DataFormat.getValueAsShortMoto(byteData, myOffset + 12 + fidTableOffset);

          eventData1.addToList("FID" + errNumBig + " " + Integer.toHexString(errNum));
          eventData2.addToList(Integer.toHexString(fid1Num) + " " + Integer.toHexString(fid2Num) + " "
            + Integer.toHexString(FidError));
          eventData3.addToList(TimeSpan.formatSeconds(timeStampLow).trim());
          // The description starts with the _FID text and appends each FSC description that
          // exists, separated by ' / '.
          String descr = codeTable.findValueWithPrefix("KEY1=_FID", Integer.toHexString(errNum));
          String fsc1 = codeTable.getFscDescription(fid1Num);
          String fsc2 = codeTable.getFscDescription(fid2Num);
          String newEntry = descr;
          if (fsc1 != null)
          {
            newEntry += " / " + fsc1;
          }
          if (fsc2 != null)
          {
            newEntry += " / " + fsc2;
          }
          eventData5.addToList(newEntry);
          eventData4.addToList(NameDecoder.readName(byteData, myOffset + 16 + fidTableOffset));
          break;
        }
        fidTableOffset += 24;
      }
      // Every branch adds one value to each of the five columns, so rows stay aligned across
      // columns.
      newEvent.addEventElement(eventData1);
      newEvent.addEventElement(eventData2);
      newEvent.addEventElement(eventData3);
      newEvent.addEventElement(eventData4);
      newEvent.addEventElement(eventData5);
      newEvent.setEventTreeIndex(eventList.size());
      newEvent.setRepeatOffset(0);
      eventList.addFirst(newEvent);
      baseTables = new String[]
        {
          "VPD_FE_LOG", "VPD_FF_LOG", "VPD_TEMP_LOG"
      };
      outerTables = new String[]
        {
          "FID FE FORMATTED ERROR LOG", "FID FF FORMATTED ERROR LOG", "FID TEMP FORMATTED ERROR LOG"
      };
      // The FE, FF and TEMP logs share one layout: a count at +28 and 20-byte entries with time
      // +4, ES +8, fsc1 +10, fsc2 +12 and volser +14.
      for (int currentTable = 0; currentTable < baseTables.length; currentTable++)
      {
        // a table the code table does not list is skipped
        myOffset = codeTable.getOffsetOf(baseTables[currentTable]);
        if (myOffset == -1)
          continue;
        myOffset += 28;
        // Unlike the FID log above, the count here is a single byte, so a table lists at most 255
        // entries.
        FidFscCount = byteData[myOffset] & 0xff;
        int subOffset = 0;
        newEvent = new Event();
        EventElement Es;
        EventElement eventData6;
        EventElement FSC1;
        EventElement FSC2;
        EventElement eventData7;

        // Fresh elements per table keep rows of different logs apart. Variable names and header
        // texts differ: Es is 'ES', eventData6 'FSC1', FSC1 'FSC2', FSC2 'FID1' and eventData7
        // 'FID2'.
        Es = new EventElement("ES");
        eventData6 = new EventElement("FSC1");
        FSC1 = new EventElement("FSC2");
        FSC2 = new EventElement("FID1");
        eventData7 = new EventElement("FID2");
        eventData3 = new EventElement("YYYY-MM-DD HH:MM:SS");
        eventData4 = new EventElement("Volser");
        eventData5 = new EventElement("FID/FirstFSC, LastFSC (or FirstFLAG)");

        newEvent.setEventName(outerTables[currentTable]);


        for (currentError = 0; currentError < FidFscCount; currentError++)
        {
          timeStampLow = DataFormat.getValueAsIntMoto(byteData, myOffset + 4 + subOffset);
          int ES = DataFormat.getValueAsShortMoto(byteData, myOffset + 8 + subOffset);
          int fsc1 = DataFormat.getValueAsShortMoto(byteData, myOffset + 10 + subOffset);
          int fsc2 = DataFormat.getValueAsShortMoto(byteData, myOffset + 12 + subOffset);

          eventData3.addToList(TimeSpan.formatSeconds(timeStampLow).trim());
          // The description key is the FID name of ES; a missing entry prints 'unknown', and the
          // FSC texts of ES and fsc1 are appended when found.
          String descr = codeTable.findValueWithPrefix("KEY1=_FID", codeTable.getFidName(ES));
          if (descr == null)
          {
            descr = "unknown";
          }
          String fsc1Desc = codeTable.getFscDescription(ES);
          String fsc2Desc = codeTable.getFscDescription(fsc1);
          String newEntry = descr;
          if (fsc1Desc != null)
          {
            newEntry += " / " + fsc1Desc;
          }
          if (fsc2Desc != null)
          {
            newEntry += " / " + fsc2Desc;
          }
          eventData5.addToList(newEntry);
          eventData4.addToList(NameDecoder.readName(byteData, myOffset + 14 + subOffset));
          // Column contents by header: ES shows fsc2, FSC1 shows ES and FSC2 shows fsc1 as
          // four-digit hex, while FID1 and FID2 show the FID names of ES and fsc1.
          Es.addToList(Integer.toHexString(fsc2));
          eventData6.addToList(StringPadder.padLeft(Integer.toHexString(ES), 4, "0"));
          FSC1.addToList(StringPadder.padLeft(Integer.toHexString(fsc1), 4, "0"));
          FSC2.addToList(codeTable.getFidName(ES));
          eventData7.addToList(codeTable.getFidName(fsc1));
          subOffset += 20;
        }
        // Added in the order ES, FSC1, FID1, FSC2, FID2, then time, volser and description.
        newEvent.addEventElement(Es);
        newEvent.addEventElement(eventData6);
        newEvent.addEventElement(FSC2);
        newEvent.addEventElement(FSC1);
        newEvent.addEventElement(eventData7);
        newEvent.addEventElement(eventData3);
        newEvent.addEventElement(eventData4);
        newEvent.addEventElement(eventData5);
        newEvent.setEventTreeIndex(eventList.size());
        newEvent.setRepeatOffset(0);
        eventList.addFirst(newEvent);
      }
    }
  }

  /**
   * Keeps one 'SCSI Command' table for the whole blob. The first call creates it with seven
   * columns; later calls find it by name and fetch the columns by name, so rows from every type 8
   * and 9 record accumulate. After appending, the event is sorted on blk:seq.
   */
  public void decodeScsiCommand(LinkedList eventList, byte[] byteData, int recordOffset, int recordLength, int mySubsystem, int subsystemType)
  {
    int currentRecord;
    RecordTable recordTable;
    RecordHeader recordHeader;
    int timeStampLow;
    int timeStampHigh;
    int nexusRaw;
    String stringRatio;
    int rCtlByte;
    int rCtlByte2;
    String tempS;
    int rCtlByte3;
    String b0;
    String b1;

    Event newEvent = Blob.getEventByEndOfName(eventList, "SCSI Command");

    TimeSpan recordTimeStamp;

    EventElement eventData1;
    EventElement eventData2;
    EventElement eventData3;
    EventElement eventData4;
    EventElement eventData5;
    EventElement eventData6;
    EventElement eventData7;

    if (newEvent == null)
    {
      newEvent = new Event();
      newEvent.setEventName("SCSI Command");
      eventData1 = new EventElement("Command");
      eventData2 = new EventElement("CDB");
      eventData3 = new EventElement("SysTime");
      eventData4 = new EventElement("blk:seq");
      eventData5 = new EventElement("I.P.L");
      eventData6 = new EventElement("Host ID");
      eventData7 = new EventElement("Nexus Rate");

      // A new event is listed once; its tree index is the list size after the insert.
      eventList.addFirst(newEvent);
      newEvent.setRepeatOffset(0);
      newEvent.setEventTreeIndex(eventList.size());
      newEvent.addEventElement(eventData3);
      newEvent.addEventElement(eventData1);
      newEvent.addEventElement(eventData2);
      newEvent.addEventElement(eventData4);
      newEvent.addEventElement(eventData5);
      newEvent.addEventElement(eventData6);
      newEvent.addEventElement(eventData7);
    } else
    {
      eventData2 = newEvent.getEventElementByName("CDB");
      eventData3 = newEvent.getEventElementByName("SysTime");
      eventData4 = newEvent.getEventElementByName("blk:seq");
      eventData1 = newEvent.getEventElementByName("Command");
      eventData5 = newEvent.getEventElementByName("I.P.L");
      eventData6 = newEvent.getEventElementByName("Host ID");
      eventData7 = newEvent.getEventElementByName("Nexus Rate");
    }


    recordTable = new RecordTable(byteData, 12);

    for (currentRecord = 0; currentRecord < recordTable.getRecordCount(); currentRecord++)
    {
      recordHeader = recordTable.getRecord(currentRecord);
      if (recordHeader == null)
      {
        break;
      }

      if (recordHeader.getRecordType() == TYPE_SCSI_CDB)
      {

        timeStampLow = DataFormat.getValueAsIntMoto(byteData, recordHeader.getRecordBegin() + recordOffset);
        timeStampHigh = DataFormat.getValueAsIntMoto(byteData, recordHeader.getRecordBegin() + 4 + recordOffset);

        // CDB record layout: +8 nexus byte, +9..11 code level bytes, +12 a 12-byte CDB whose first
        // byte is the opcode, +24 an 8-byte blk:seq, +35 host ID byte.
        rCtlByte = byteData[recordHeader.getRecordBegin() + recordOffset + 11] & 0xff;
        rCtlByte2 = byteData[recordHeader.getRecordBegin() + recordOffset + 10] & 0xff;
        rCtlByte3 = byteData[recordHeader.getRecordBegin() + recordOffset + 9] & 0xff;
        // Printed as byte 10, byte 11, byte 9: bytes 3, 1, 2 at +9, +10, +11 give 1.2.3.
        String iplLevel = rCtlByte2 + "." + rCtlByte + "." + rCtlByte3;

        rCtlByte2 = byteData[recordHeader.getRecordBegin() + recordOffset + 35] & 0xff;
        eventData6.addToList(Integer.toHexString(rCtlByte2).toUpperCase());

        // The byte is sign-extended, shifted right by three, then masked, so bit 0x80 is set only
        // when the stored byte had its top bit set. A stored 0x90 gives 0xF2, table KEY2=1 entry
        // 2, while 0x48 gives 0x09, table KEY2=0 entry 9.
        nexusRaw = byteData[recordHeader.getRecordBegin() + recordOffset + 8] >> 3 & 0xff;
        if ((nexusRaw & 0x80) != 0)
          stringRatio = codeTable.getStringAt("KEY1=_NEXUS_RATE:KEY2=1", nexusRaw & 0xf);
        else
          stringRatio = codeTable.getStringAt("KEY1=_NEXUS_RATE:KEY2=0", nexusRaw & 0xf);
        // A missing table entry shows 'unknown'.
        if (stringRatio == null)
          stringRatio = "unknown";
        eventData7.addToList(stringRatio);

        eventData5.addToList(iplLevel);
        recordTimeStamp = new TimeSpan(timeStampLow, timeStampHigh, 0);
        eventData3.addToList(TimeSpan.formatSeconds(baseSeconds + recordTimeStamp.getTotalSeconds()) + " "
          + StringPadder.padLeft(Integer.toString(recordTimeStamp.getRatio()), 9, "0").substring(0, 6));

        tempS = DataFormat.getBINARY(byteData, recordHeader.getRecordBegin() + recordOffset + 12, 12);

        rCtlByte = byteData[recordHeader.getRecordBegin() + recordOffset + 12] & 0xff;
        b1 = codeTable.findValueWithPrefix("KEY1=_SCSICMD", Integer.toHexString(rCtlByte));
        if (b1 == null)
        {
          b1 = "Unknown cmd " + Integer.toHexString(rCtlByte);
        }
        eventData1.addToList(b1);

        b0 = DataFormat.getBINARY(byteData, recordHeader.getRecordBegin() + recordOffset + 24, 8);
        eventData4.addToList(b0);

        eventData2.addToList(tempS);
      }
    }
    // Sorting happens after each call, so rows from several records end up ordered by blk:seq
    // rather than by arrival.
    LinkedList sortBy = new LinkedList();
    sortBy.add(new String("blk:seq"));
    newEvent.sort(sortBy);
  }

  /**
   * Unlike the command table, a new 'SCSI Status' event is made on every call, sorted on blk:seq.
   * Each type 53 record gives one row: the status byte with its _SCSISTATUS text, SysTime, and the
   * 8-byte blk:seq at +12.
   */
  public void decodeScsiStatus(LinkedList eventList, byte[] byteData, int recordOffset, int recordLength, int mySubsystem, int subsystemType)
  {
    int currentRecord;
    RecordTable recordTable;
    RecordHeader recordHeader;
    int timeStampLow;
    int timeStampHigh;
    TimeSpan recordTimeStamp;
    String tempS;
    int rCtlByte;

    Event newEvent = new Event();
    newEvent.setEventName("SCSI Status");
    eventList.addFirst(newEvent);
    newEvent.setRepeatOffset(0);
    newEvent.setEventTreeIndex(eventList.size());

    EventElement eventData1 = new EventElement("Status");
    EventElement eventData2 = new EventElement("SysTime");
    EventElement eventData3 = new EventElement("blk:seq");

    newEvent.addEventElement(eventData2);
    newEvent.addEventElement(eventData1);
    newEvent.addEventElement(eventData3);

    recordTable = new RecordTable(byteData, 12);

    for (currentRecord = 0; currentRecord < recordTable.getRecordCount(); currentRecord++)
    {
      recordHeader = recordTable.getRecord(currentRecord);
      if (recordHeader == null)
      {
        break;
      }
      if (recordHeader.getRecordType() == TYPE_SCSI_STATUS)
      {
        timeStampLow = DataFormat.getValueAsIntMoto(byteData, recordHeader.getRecordBegin() + recordOffset);
        timeStampHigh = DataFormat.getValueAsIntMoto(byteData, recordHeader.getRecordBegin() + 4 + recordOffset);

        rCtlByte = byteData[recordHeader.getRecordBegin() + recordOffset + 11] & 0xff;
        tempS = codeTable.findValueWithPrefix("KEY1=_SCSISTATUS", Integer.toHexString(rCtlByte));
        if (tempS == null)
          tempS = "";
        // The status prints as two hex digits then the text, e.g. 2 becomes '02 ' plus its
        // description, or just '02 ' without one.
        tempS = StringPadder.padLeft(Integer.toHexString(rCtlByte), 2, "0") + " " + tempS;
        eventData1.addToList(tempS);

        recordTimeStamp = new TimeSpan(timeStampLow, timeStampHigh, 0);
        eventData2.addToList(
          TimeSpan.formatSeconds(baseSeconds + recordTimeStamp.getTotalSeconds()) + " "
            + StringPadder.padLeft(
              Integer.toString(
                recordTimeStamp.getRatio()),
              9, "0").substring(0, 6));

        tempS = DataFormat.getBINARY(byteData, recordHeader.getRecordBegin() + recordOffset + 12, 8);
        eventData3.addToList(tempS);
      }
    }
    LinkedList sortBy = new LinkedList();
    sortBy.add(new String("blk:seq"));
    newEvent.sort(sortBy);
  }

  /**
   * Reads fixed positions of byteData itself, ignoring recordOffset: EC 28..39, build date 60..91
   * (trimmed), Link 92..103, drive serial 108..119 and DieStep 124..131, each decoded with the
   * platform default charset.
   */
  public void decodeSysLevel(LinkedList eventList, byte[] byteData, int recordOffset, 
    int recordLength, int mySubsystem, int subsystemType)
  {

    Event newEvent = new Event();
    newEvent.setEventName("Sys Level");
    eventList.addFirst(newEvent);
    newEvent.setEventTreeIndex(eventList.size());
    EventElement eventData1 = new EventElement("Link");
    EventElement eventData2 = new EventElement("EC");
    EventElement eventData3 = new EventElement("Build Date");
    EventElement eventData4 = new EventElement("Drv Serial");
    EventElement eventData5 = new EventElement("DieStep");

    eventData2.addToList(new String(byteData, 28, 12));
    eventData3.addToList(new String(byteData, 60, 32).trim());
    eventData1.addToList(new String(byteData, 92, 12));
    eventData4.addToList(new String(byteData, 108, 12));
    eventData5.addToList(new String(byteData, 124, 8));

    newEvent.addEventElement(eventData1);
    newEvent.addEventElement(eventData2);
    newEvent.addEventElement(eventData3);
    newEvent.addEventElement(eventData4);
    newEvent.addEventElement(eventData5);
  }

  /**
   * Assembles a 0x99-byte (153) header from events already in the list, then either replaces the
   * data of an existing 'LTO DUMP Header' event or adds the header as a new raw entry. It must run
   * after the events it reads are built; any missing source leaves its bytes zero, since a new
   * byte array starts zeroed.
   */
  protected void buildVpdHeader(LinkedList eventlist, byte[] byteData)
  {
    byte[] newVpd = new byte[0x99];
    int dataStart = findDataStart(byteData);
    // Bytes 0-11 copy 12 bytes from the dump's data start, and bytes 12-23 copy 12 bytes from 64
    // past it.
    DataFormat.setFixedBinaryData(byteData, dataStart, newVpd, 0, 12);
    DataFormat.setFixedBinaryData(byteData, dataStart + 64, newVpd, 12, 12);
    Event newEvent = Blob.getEventByEndOfName(eventlist, "VPD 3592");
    if (newEvent != null)
    {
      EventElement typeField = newEvent.getEventElementByName("VPD_TYPE_NUMBER");
      EventElement modelField = newEvent.getEventElementByName("VPD_MODEL_NUMBER");
      // Bytes 64-79 hold type number plus model number, padded with StringPadder.spaces before the
      // fixed 16-byte copy.
      if ((typeField != null) && (modelField != null))
      {
        String newDevice = typeField.getFirst() + modelField.getFirst();
        newDevice += StringPadder.spaces(0, 16);
        byte[] byteNew = newDevice.getBytes();
        DataFormat.setFixedBinaryData(byteNew, 0, newVpd, 64, 16);
      }
    } else
    {
      // Without a 'VPD 3592' event, bytes 64-79 take cartridgeSerial instead and bytes 12-23 are
      // copied again from the dump.
      cartridgeSerial += StringPadder.spaces(0, 16);
      byte[] byteNew = cartridgeSerial.getBytes();
      DataFormat.setFixedBinaryData(byteNew, 0, newVpd, 64, 16);
      DataFormat.setFixedBinaryData(byteData, dataStart + 64, newVpd, 12, 12);
    }
    // Layout from here: 80-95 sequence number, 96-99 code level, 100-109 cartridge S/N, 110-117
    // cartridge MFG, 118-125 HW CONFIG bytes, 126-129 time stamp life, 130-137 volser, 138-147
    // library input serial, 148-151 power-on count, 152 the media flag. Each offset advances even
    // when its field is skipped.
    int incomingOffset = 0x50;
    if (newEvent != null)
    {
      EventElement field = newEvent.getEventElementByName("VPD_SEQUENCE_NUMBER");
      if (field != null)
      {
        byte[] direct = field.getFirst().getBytes();
        DataFormat.setFixedBinaryData(direct, 0, newVpd, incomingOffset, 16);
      }
    }
    incomingOffset += 16;
    if (newEvent != null)
    {
      EventElement field = newEvent.getEventElementByName("VPD_D_MICROCODE_CODE_LEVEL");
      if (field != null)
      {
        byte[] direct = field.getFirst().getBytes();
        // Copies characters 4-7 of the code level string; without that field, the same characters
        // of the Sys Level 'Link' value are used.
        DataFormat.setFixedBinaryData(direct, 4, newVpd, incomingOffset, 4);
      } else
      {
        Event newEvent2 = Blob.getEventByEndOfName(eventlist, "Sys Level");
        if (newEvent2 != null)
        {
          field = newEvent2.getEventElementByName("Link");
          if (field != null)
          {
            byte[] direct = field.getFirst().getBytes();
            DataFormat.setFixedBinaryData(direct, 4, newVpd, incomingOffset, 4);
          }
        }

      }
    }
    incomingOffset += 4;
    Event newEvent2 = Blob.getEventByEndOfName(eventlist, "CM Cartridge MFG");
    if (newEvent2 != null)
    {
      EventElement field = newEvent2.getEventElementByName("Cartridge S/N");
      // The serial is padded with StringPadder.spaces before the fixed 10-byte copy.
      String temp = field.getFirst() + StringPadder.spaces(0, 10);
      byte[] direct = temp.getBytes();
      DataFormat.setFixedBinaryData(direct, 0, newVpd, incomingOffset, 10);
    }
    incomingOffset += 10;
    if (newEvent2 != null)
    {
      EventElement field = newEvent2.getEventElementByName("Cartridge MFG");
      byte[] direct = field.getFirst().getBytes();
      DataFormat.setFixedBinaryData(direct, 0, newVpd, incomingOffset, 8);
    }
    incomingOffset += 8;
    Event newEvent3 = Blob.getEventByEndOfName(eventlist, "HW CONFIG");
    if (newEvent3 != null)
    {
      byte[] direct = newEvent3.getEventDataByteArray();
      // Bytes 124-131 of the HW CONFIG event's stored data become header bytes 118-125.
      DataFormat.setFixedBinaryData(direct, 124, newVpd, incomingOffset, 8);
    }
    incomingOffset += 8;
    // set time stamp life
    newEvent = Blob.getEventByEndOfName(eventlist, "VPD Control");
    if (newEvent != null)
    {
      String temp = newEvent.getEventElementByName("Time Stamp Life").getFirst();
      // The 'Time Stamp Life' text is converted to a number and cast to int before being stored as
      // a 4-byte value.
      DataFormat.setUnsignedLONGMoto((int)DataFormat.convertStringToDouble(temp, 10), newVpd, incomingOffset);
    } else
    {
      // without a 'VPD Control' event take the values from the 'VPD' event
      newEvent = Blob.getEventByEndOfName(eventlist, "VPD");
      if (newEvent != null)
      {
        EventElement eventDataParamCode = newEvent.getEventElementByName("PARAM_CODE");
        EventElement eventDataParamValue = newEvent.getEventElementByName("PARAM_VALUE");
        if ((eventDataParamCode != null) && (eventDataParamValue != null))
        {
          // PARAM_CODE and PARAM_VALUE are parallel lists: the first code starting with
          // time_stamp_sec gives the value at the same index.
          for (int i = 0; i < eventDataParamCode.getValuesListSize(); i++)
          {
            if (eventDataParamCode.getValue(i).startsWith("time_stamp_sec"))
            {
              int timeStampLife = Integer.parseInt(eventDataParamValue.getValue(i).toString());
              DataFormat.setUnsignedLONGMoto(timeStampLife, newVpd, incomingOffset);
              break;
            }
          }
        }
      }
    }
    incomingOffset += 4;
    // get the Volser from the CM Mechanism Related event
    Event newEvent4 = Blob.getEventByEndOfName(eventlist, "CM Mechanism Related");
    if (newEvent4 != null)
    {
      EventElement field = newEvent4.getEventElementByName("Volser");
      if (field != null)
      {
        byte[] direct = field.getFirst().getBytes();
        DataFormat.setFixedBinaryData(direct, 0, newVpd, incomingOffset, 8);
      }
    }
    incomingOffset += 8;
    newEvent = Blob.getEventByEndOfName(eventlist, "VPD");
    if (newEvent != null)
    {
      // The serial comes from 'Lib. Inp. Serial Number' when that element exists, else from the
      // lib_input_sn parameter pair.
      EventElement eventData = newEvent.getEventElementByName("Lib. Inp. Serial Number");
      if (eventData != null)
      {
        byte[] direct = eventData.getFirst().getBytes();
        DataFormat.setFixedBinaryData(direct, 0, newVpd, incomingOffset, 10);
      } else
      {
        EventElement eventDataParamCode = newEvent.getEventElementByName("PARAM_CODE");
        EventElement eventDataParamValue = newEvent.getEventElementByName("PARAM_VALUE");
        if ((eventDataParamCode != null) && (eventDataParamValue != null))
        {
          for (int i = 0; i < eventDataParamCode.getValuesListSize(); i++)
          {
            if (eventDataParamCode.getValue(i).startsWith("lib_input_sn"))
            {
              byte byteArray[] = (eventDataParamValue.getValue(i).toString()).getBytes();
              DataFormat.setFixedBinaryData(byteArray, 0, newVpd, incomingOffset, 10);
              break;
            }
          }
        }
      }
    }
    incomingOffset += 10;

    // pocString stays the literal empty string unless a power-on count is found, which the
    // identity test below relies on to decide whether to write byte 152.
    String pocString = "";
    newEvent = Blob.getEventByEndOfName(eventlist, "VPD Control");
    if (newEvent != null)
    {
      EventElement eo = newEvent.getEventElementByName("Power On Count");
      if (eo != null)
      {
        pocString = eo.getFirst();
        DataFormat.setUnsignedLONGMoto(Long.valueOf(pocString), newVpd, incomingOffset);
      }
    } else
    {
      newEvent = Blob.getEventByEndOfName(eventlist, "VPD");
      if (newEvent != null)
      {
        EventElement eventDataParamCode = newEvent.getEventElementByName("PARAM_CODE");
        EventElement eventDataParamValue = newEvent.getEventElementByName("PARAM_VALUE");
        if ((eventDataParamCode != null) && (eventDataParamValue != null))
        {
          for (int i = 0; i < eventDataParamCode.getValuesListSize(); i++)
          {
            if (eventDataParamCode.getValue(i).startsWith("power_on_count"))
            {
              pocString = eventDataParamValue.getValue(i).toString();
              DataFormat.setUnsignedLONGMoto(Long.valueOf(pocString), newVpd, incomingOffset);
              break;
            }
          }
        }
      }
    }
    incomingOffset += 4;
    if (pocString != "")
    {
      byte mediaPerformanceReduced;
      boolean renewedCart;

      newEvent = Blob.getEventByEndOfName(eventlist, "VPD Engineering Log");
      renewedCart = false;
      if (newEvent != null)
      {
        EventElement eo = newEvent.getEventElementByName("PO(count)");
        if (eo != null)
        {
          for (int i = 0; i < eo.getValuesListSize(); i++)
          {
            // The cartridge counts as renewed when any logged PO(count) exceeds the current
            // power-on count: a current count of 50 with a logged 120 sets byte 152 to 1.
            if (Integer.valueOf(eo.getValue(i)).intValue() > Integer.valueOf(pocString).intValue())
            {
              renewedCart = true;
            }
          }

        }
      }
      
      if (renewedCart == true)
      {
        mediaPerformanceReduced = 0x01;
      } else
      {
        mediaPerformanceReduced = 0x00;
      }
      newVpd[incomingOffset] = mediaPerformanceReduced;
    }

    // write into an existing LTO DUMP Header, else add a new entry
    newEvent = Blob.getEventByEndOfName(eventlist, "LTO DUMP Header");
    if (newEvent != null)
    {
      newEvent.storeEvent(newVpd, 0); // replace existing data of previous blob
      blob.decodeEvent(newEvent); // re-decode this event to see changes in view
    } else
    {
      // The full 153 bytes become a new blob entry with this subsystem code and type 1.
      blob.addBlobEntry(eventlist, newVpd, 0, newVpd.length, 0x504D5544, 0x1);
    }
  }

  /**
   * Hands the VPD_HARDWARE_SARS section to the blob as its own raw entry, with type 0x100 and the
   * record's subsystem code. The section sits 16 bytes past recordOffset plus its table offset.
   */
  public void decodeHardwareSars(LinkedList eventList, byte[] byteData, int recordOffset, int recordLength,
    int mySubsystem, int subsystemType)
  {

    // get Offset and Length parameter for the section out of the
    // BlobSectionIndex object
    int sectionOffset = codeTable.getOffsetOf("VPD_HARDWARE_SARS");
    int sectionLength = codeTable.getSizeOf("VPD_HARDWARE_SARS");
    blob.addBlobEntry(eventList, byteData, sectionOffset + recordOffset + 16, sectionLength,
      mySubsystem, 0x100);
  }

  /**
   * Builds a 'SCSI Sense Log' table from the VPD_SENSE_LOG section, which holds fixed 128-byte
   * entries. The count is the section size divided by 128, so 2048 bytes give 16 entries and any
   * remainder is ignored.
   */
  public void decodeSenseLog(LinkedList eventList, byte[] byteData, int recordOffset, 
    int recordLength, int mySubsystem, int subsystemType)
  {

    int sectionOffset = codeTable.getOffsetOf("VPD_SENSE_LOG");
    int sectionBegin = sectionOffset + recordOffset + 16;
    int sectionEntries = codeTable.getSizeOf("VPD_SENSE_LOG") / 128;

    Event newEvent = new Event();
    newEvent.setEventName("SCSI Sense Log");
    eventList.addFirst(newEvent);
    newEvent.setEventTreeIndex(eventList.size());
    EventElement eventData1 = new EventElement("FSC");
    EventElement eventData2 = new EventElement("SK/ASC/ASCQ");
    EventElement eventData3 = new EventElement("Command");
    EventElement eventData4 = new EventElement("CDB");
    EventElement eventData5 = new EventElement("Sys Time");
    EventElement eventData6 = new EventElement("Sense Raw Data");
    int sysTime;
    int fsc;
    String fscDesc;

    for (int currentEntry = 0; currentEntry < sectionEntries; currentEntry++)
    {
      // Entry layout: time +8 (plain seconds, no baseSeconds), CDB +12 with its opcode first,
      // sense data +28 shown as 90 bytes, FSC +44.
      sysTime = DataFormat.getValueAsIntMoto(byteData, sectionBegin + 8 + currentEntry * 128);
      fsc = DataFormat.getValueAsShortMoto(byteData, sectionBegin + 44 + currentEntry * 128);
      eventData5.addToList(TimeSpan.formatSeconds(sysTime).trim());
      fscDesc = codeTable.getFscDescription(fsc);
      if (fscDesc == null)
        fscDesc = "";
      eventData4.addToList(DataFormat.getBINARY(byteData, sectionBegin + 12 + currentEntry * 128, 12).toUpperCase());

      eventData6.addToList(
        DataFormat.getBINARY(byteData, sectionBegin + 28 + currentEntry * 128, 90).toUpperCase());

      eventData1.addToList(fscDesc);
      // Sense key, ASC and ASCQ are sense bytes 2, 12 and 13, found at +30, +40 and +41 of the
      // entry, each as two uppercase hex digits.
      eventData2.addToList((StringPadder.padLeft(Integer.toHexString(byteData[sectionBegin + 30 + currentEntry * 128] & 0xff), 2, "0") + "/" + StringPadder.padLeft(Integer.toHexString(byteData[sectionBegin + 40 + currentEntry * 128] & 0xff), 2, "0") + "/" + StringPadder.padLeft(Integer.toHexString(byteData[sectionBegin + 41 + currentEntry * 128] & 0xff), 2, "0")).toUpperCase());

      int rCtlByte = byteData[sectionBegin + 12 + currentEntry * 128] & 0xff;
      String b1 = codeTable.findValueWithPrefix("KEY1=_SCSICMD", Integer.toHexString(rCtlByte));
      if (b1 == null)
      {
        b1 = "Unknown cmd " + Integer.toHexString(rCtlByte);
      }
      eventData3.addToList(b1);
    }

    // The event was listed before the loop; elements are attached afterwards, in display order.
    newEvent.addEventElement(eventData5);
    newEvent.addEventElement(eventData2);
    newEvent.addEventElement(eventData1);
    newEvent.addEventElement(eventData3);
    newEvent.addEventElement(eventData4);
    newEvent.addEventElement(eventData6);
    newEvent.setRepeatOffset(0);
  }

  /**
   * Builds an 'FSC / Error Collection' table with one row per type 11 record: two timestamps, the
   * FSC with its description, a flag word and an error type.
   */
  private void decodeFscErrors(LinkedList eventList, byte[] byteData, int recordOffset, int recordLength, int mySubsystem, int subsystemType)
  {
    int currentRecord;
    RecordTable recordTable;
    RecordHeader recordHeader;
    int timeStampLow;
    int timeStampHigh;
    int timeStampLow2;
    int timeStampHigh2;
    Event newEvent = new Event();
    newEvent.setEventName("FSC / Error Collection");
    EventElement errorType = new EventElement("Type");
    EventElement fscElement = new EventElement("FSC");
    EventElement sysTime = new EventElement("SysTime");
    EventElement postTime = new EventElement("PostTime");
    EventElement flag = new EventElement("Flag");

    recordTable = new RecordTable(byteData, 12);
    for (currentRecord = 0; currentRecord < recordTable.getRecordCount(); currentRecord++)
    {
      recordHeader = recordTable.getRecord(currentRecord);
      if (recordHeader == null)
      {
        break;
      }
      if (recordHeader.getRecordType() == TYPE_FSC_ERROR)
      {
        timeStampLow = DataFormat.getValueAsIntMoto(byteData, recordHeader.getRecordBegin() + recordOffset);
        timeStampHigh = DataFormat.getValueAsIntMoto(byteData, recordHeader.getRecordBegin() + 4 + recordOffset);
        TimeSpan recordTimeStamp = new TimeSpan(timeStampLow, timeStampHigh, 0);
        sysTime.addToList(TimeSpan.formatSeconds(baseSeconds + recordTimeStamp.getTotalSeconds()) + " "
          + StringPadder.padLeft(Integer.toString(recordTimeStamp.getRatio()), 9, "0").substring(0, 6));

        // A second timestamp pair at +8 and +12 fills PostTime, formatted like SysTime.
        timeStampLow2 = DataFormat.getValueAsIntMoto(byteData, recordHeader.getRecordBegin() + 8 + recordOffset);
        timeStampHigh2 = DataFormat.getValueAsIntMoto(byteData, recordHeader.getRecordBegin() + 12 + recordOffset);
        TimeSpan recordTimeStamp2 = new TimeSpan(timeStampLow2, timeStampHigh2, 0);
        postTime.addToList(TimeSpan.formatSeconds(baseSeconds + recordTimeStamp2.getTotalSeconds()) + " "
          + StringPadder.padLeft(Integer.toString(recordTimeStamp2.getRatio()), 9, "0").substring(0, 6));

        // FSC is the 16-bit value at +18, printed as four hex digits before its description; the
        // flag is the 16-bit value at +20.
        int fsc = DataFormat.getValueAsShortMoto(byteData, recordHeader.getRecordBegin() + 18 + recordOffset);
        fscElement.addToList(StringPadder.padLeft(Integer.toHexString(fsc), 4, "0") + "  " + codeTable.getFscDescription(fsc));

        flag.addToList(StringPadder.padLeft(Integer.toHexString(DataFormat.getValueAsShortMoto(byteData, recordHeader.getRecordBegin() + 20 + recordOffset)), 4, "0"));
        // The type text is FSC_TYPE entry subtype + 1, so subtype 0 reads entry 1.
        errorType.addToList(codeTable.getStringAt("KEY1=FSC_TYPE", recordHeader.getRecordSubtype() + 1 ));
      }
    }

    newEvent.addEventElement(errorType);
    newEvent.addEventElement(fscElement);
    newEvent.addEventElement(sysTime);
    newEvent.addEventElement(postTime);
    newEvent.addEventElement(flag);
    newEvent.setRepeatOffset(0);
    newEvent.setEventTreeIndex(eventList.size());
    eventList.addFirst(newEvent);
  }

  /**
   * Writes a readable SCSI trace into one 'SCSI CDB' text value, covering CDB, status and sense
   * records. It walks from the last table index down to 1 and stops at the first null header;
   * other record types add nothing.
   */
  private void decodeScsiCdbLog(LinkedList eventList, byte[] byteData, int recordOffset, int recordLength, int mySubsystem, int subsystemType)
  {
    int currentRecord;
    RecordTable recordTable;
    RecordHeader recordHeader;
    TimeSpan recordTimeStamp;
    int timeStampLow;
    int timeStampHigh;

    StringBuffer tempRecordInfo = new StringBuffer();
    tempRecordInfo.append("\n");

    recordTable = new RecordTable(byteData, 12);

    Event newEvent = new Event();
    newEvent.setEventName("SCSI CDB");
    eventList.addFirst(newEvent);
    newEvent.setEventTreeIndex(eventList.size());
    EventElement eventData1 = new EventElement("Decoded Data");
    newEvent.addEventElement(eventData1);
    int strLength;
    for (currentRecord = recordTable.getRecordCount() - 1; currentRecord > 0; currentRecord--)
    {
      recordHeader = recordTable.getRecord(currentRecord);
      if (recordHeader == null)
        break;
      
      switch (recordHeader.getRecordType())
      {
       case TYPE_SCSI_CDB:
        timeStampLow = DataFormat.getValueAsIntMoto(byteData, recordHeader.getRecordBegin() + recordOffset);
        timeStampHigh = DataFormat.getValueAsIntMoto(byteData, recordHeader.getRecordBegin() + 4 + recordOffset);

        int rCtlByte = byteData[recordHeader.getRecordBegin() + recordOffset + 11] & 0xff;
        int rCtlByte2 = byteData[recordHeader.getRecordBegin() + recordOffset + 10] & 0xff;
        int rCtlByte3 = byteData[recordHeader.getRecordBegin() + recordOffset + 9] & 0xff;

        int nexusRaw = byteData[recordHeader.getRecordBegin() + recordOffset + 8] >> 3 & 0xff;
        String stringRatio;
        if ((nexusRaw & 0x80) != 0)
          stringRatio = codeTable.getStringAt("KEY1=_NEXUS_RATE:KEY2=1", nexusRaw & 0xf);
        else
          stringRatio = codeTable.getStringAt("KEY1=_NEXUS_RATE:KEY2=0", nexusRaw & 0xf);
        if (stringRatio == null)
          stringRatio = "unknown";
        
        int rCtlTest = byteData[recordHeader.getRecordBegin() + recordOffset + 12] & 0xff;
        String responseCodeTest = codeTable.findValueWithPrefix("KEY1=_SCSICMD", Integer.toHexString(rCtlTest));
        if (responseCodeTest == null)
          responseCodeTest = "Unknown cmd " + Integer.toHexString(rCtlTest);

        int creastStart;
        strLength = responseCodeTest.length();
        // The command name is padded so the timestamp starts near column 25: 'Unknown cmd 3f' has
        // 14 characters, giving creastStart 11.
        creastStart = 25 - strLength;
        tempRecordInfo.append(responseCodeTest + StringPadder.spaces(0, creastStart));
        
        recordTimeStamp = new TimeSpan(timeStampLow, timeStampHigh, 0);
        tempRecordInfo.append(TimeSpan.formatSeconds(baseSeconds + recordTimeStamp.getTotalSeconds()) + " "
          + StringPadder.padLeft(
            Integer.toString(recordTimeStamp.getRatio()),
            9, "0").substring(0, 6));
        String ipl = rCtlByte2 + "." + rCtlByte + "." + rCtlByte3;
        tempRecordInfo.append("\n");
        // Host ID here is the 4-byte word at +32 in hex, whose last byte is the single host ID
        // byte shown by decodeScsiCommand.
        tempRecordInfo.append(
          " CDB: " + DataFormat.getBINARY(byteData, recordHeader.getRecordBegin() + recordOffset + 12, 12)
          + " HstID="
          + DataFormat.getLONGMotoHEX(byteData, recordHeader.getRecordBegin() + recordOffset + 32)
          + "  " + stringRatio + "\n");
        tempRecordInfo.append(
          " blk:seq=" + DataFormat.getBINARY(byteData, recordHeader.getRecordBegin() + recordOffset + 24, 8)
          + "   " + ipl + "\n");
        break;
       case TYPE_SCSI_STATUS:
        timeStampLow = DataFormat.getValueAsIntMoto(byteData, recordHeader.getRecordBegin() + recordOffset);
        timeStampHigh = DataFormat.getValueAsIntMoto(byteData, recordHeader.getRecordBegin() + 4 + recordOffset);
        int rCtlByte4 = byteData[recordHeader.getRecordBegin() + recordOffset + 11] & 0xff;
        String responseCode = codeTable.findValueWithPrefix("KEY1=_SCSISTATUS", Integer.toHexString(rCtlByte4));
        if (responseCode == null)
          responseCode = "";
        responseCode = StringPadder.padLeft(Integer.toHexString(rCtlByte4), 2, "0") + " " + responseCode;

        recordTimeStamp = new TimeSpan(timeStampLow, timeStampHigh, 0);
        String b0 = DataFormat.getBINARY(byteData, recordHeader.getRecordBegin() + recordOffset + 12, 8);
        // A status record adds its blk:seq from +12, status code and text, and timestamp, then a
        // blank line.
        tempRecordInfo.append(" blk:seq=" + b0 + "  " + responseCode + "  ");
        tempRecordInfo.append(
          TimeSpan.formatSeconds(baseSeconds + recordTimeStamp.getTotalSeconds()) + " "
          + StringPadder.padLeft(
            Integer.toString(recordTimeStamp.getRatio()),
            9, "0").substring(0, 6) + "\n\n");

        break;
       case TYPE_SCSI_SENSE:
        timeStampLow = DataFormat.getValueAsIntMoto(byteData, recordHeader.getRecordBegin() + recordOffset);
        timeStampHigh = DataFormat.getValueAsIntMoto(byteData, recordHeader.getRecordBegin() + 4 + recordOffset);
        recordTimeStamp = new TimeSpan(timeStampLow, timeStampHigh, 0);

        tempRecordInfo.append("SCSI SENSE               ");
        tempRecordInfo.append(
          TimeSpan.formatSeconds(baseSeconds + recordTimeStamp.getTotalSeconds()) + " "
          + StringPadder.padLeft(
            Integer.toString(recordTimeStamp.getRatio()),
            9, "0").substring(0, 6) + "\n");

        // Sense data begins at +24 of the record; FSC is the 16-bit value at +40, sense byte 16.
        int fsc = DataFormat.getValueAsShortMoto(byteData, recordHeader.getRecordBegin() + recordOffset + 40);

        int rCtlByte_t = byteData[recordHeader.getRecordBegin() + recordOffset + 24] & 0xff;
        // The mask drops bit 7 of the response code, so 0xF0 and 0x70 both print NON-DEFERRED;
        // codes other than 0x70 and 0x71 add no line.
        switch (rCtlByte_t&0x7f)
        {
         case 0x70:
          tempRecordInfo.append("  NON-DEFERRED (command failed)\n");
          break;
         case 0x71:
          tempRecordInfo.append("  DEFERRED (command was not attempted)\n");
          break;
        }
        String fscDescription = null;
        // A zero FSC is never looked up, so no FSC line appears for it.
        if (fsc != 0)
          fscDescription = codeTable.getFscDescription(fsc);
        if (fscDescription != null)
          tempRecordInfo.append("  FSC 1st:" + fscDescription + "\n");

        // Sense key, ASC and ASCQ are sense bytes 2, 12 and 13, at +26, +36 and +37 of the record.
        byte byteValue4 = byteData[recordHeader.getRecordBegin() + recordOffset + 26];
        byte byteValue1 = byteData[recordHeader.getRecordBegin() + recordOffset + 36];
        byte byteValue2 = byteData[recordHeader.getRecordBegin() + recordOffset + 37];
        String sense = StringPadder.padLeft(Integer.toHexString(byteValue4&0xff), 2, "0") + "/"
          + StringPadder.padLeft(Integer.toHexString(byteValue1&0xff), 2, "0") + "/"
          + StringPadder.padLeft(Integer.toHexString(byteValue2&0xff), 2, "0");
        tempRecordInfo.append("  Sense Key/ASC/ASCQ:" + sense.toUpperCase() + "\n");

        // LB, DS and rLPOS are 4-byte words at sense bytes 46, 50 and 56. The logical wrap is
        // sense byte 60, printed as a signed decimal, and the SARS quality values are sense bytes
        // 62 and 63.
        String LB = DataFormat.getLONGMotoHEX(byteData, recordHeader.getRecordBegin() + recordOffset + 24 + 46);
        tempRecordInfo.append("  LB=0x" + LB);

        String DS = DataFormat.getLONGMotoHEX(byteData, recordHeader.getRecordBegin() + recordOffset + 24 + 50);
        tempRecordInfo.append("  DS=0x" + DS);

        String rLPOS = DataFormat.getLONGMotoHEX(byteData, recordHeader.getRecordBegin() + recordOffset + 24 + 56);
        tempRecordInfo.append("  rLPOS=0x" + rLPOS);

        tempRecordInfo.append("  logical wrap=" + byteData[recordHeader.getRecordBegin() + recordOffset + 24 + 60] + "\n");

        tempRecordInfo.append("  SARS quality: drive=0x"
          + Integer.toHexString(byteData[recordHeader.getRecordBegin() + recordOffset + 24 + 62] & 0xff));
        tempRecordInfo.append("  media=0x"
          + Integer.toHexString(byteData[recordHeader.getRecordBegin() + recordOffset + 24 + 63] & 0xff) + "\n");

        // Ends the sense block with its first 90 bytes in hex and a blank line.
        tempRecordInfo.append("  " + DataFormat.getBINARY(byteData, recordHeader.getRecordBegin() + recordOffset + 24, 90) + "\n\n");
        break;
      }
    }
    // The whole trace becomes one value of the single element.
    eventData1.addToList(tempRecordInfo.toString());
  }
}
