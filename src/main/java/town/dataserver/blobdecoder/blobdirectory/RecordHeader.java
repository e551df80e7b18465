/*
 * Holds the positions, length and type fields of one directory entry as computed by RecordTable,
 * set once in the constructor and exposed through getters and toString.
 */
package town.dataserver.blobdecoder.blobdirectory;

/**
 * <p>
 * Header of one record in the BLOB directory.</p>
 *
 */
public class RecordHeader
{
    int recordBegin;
    int recordEnd;
    int recordLength;
    int fieldCount;
    int recordType;
    int recordSubtype;
    int recordNewType;
    int recordTask;

    /**
     * Package-private, so entries come from this package; RecordTable passes begin and end already
     * shifted 16 bytes past the blob header, and a field count of (length + 3) / 4.
     */
    RecordHeader(int record_beginIn, int record_endIn, int lengthIn, int fldcntIn, int recordTypeIn, int subTypeIn, int newtype, int taskid)
    {
        // Save BLOB header fields
        recordBegin   = record_beginIn;
        recordEnd     = record_endIn;
        recordLength  = lengthIn;
        fieldCount    = fldcntIn;
        recordType    = recordTypeIn;
        recordSubtype = subTypeIn;
        recordNewType = newtype;
        recordTask    = taskid;
    }

    public int getRecordBegin()
    {
        return recordBegin;
    }

    public int getRecordEnd()
    {
        return recordEnd;
    }

    public int getRecordLength()
    {
        return recordLength;
    }

    public int getFieldCount()
    {
        return fieldCount;
    }

    public int getRecordType()
    {
        return recordType;
    }

    public int getRecordSubtype()
    {
        return recordSubtype;
    }

    public int getRecordNewType()
    {
        return recordNewType;
    }

    public int getRecordTask()
    {
        return recordTask;
    }

    public String toString()
    {
        // One line listing all eight fields in constructor order.
        return "record_begin:" + recordBegin +
               "  record_end:" + recordEnd +
               "  record_len:" + recordLength +
               "  fldcnt:" + fieldCount +
               "  record_type:" + recordType +
               "  record_subtype:" + recordSubtype +
               "  record_newtype:" + recordNewType +
               "  record_task:" + recordTask;
    }
}
