/*
 * Reads a BLOB header at the given offset, then walks the four-byte directory entries backwards
 * from the end of the data area and keeps a RecordHeader for each, in the order found. The
 * header's checksum word supplies two 16-bit bounds that split the walk into one or two blocks.
 * getRecord and getRecordCount read the result.
 */
package town.dataserver.blobdecoder.blobdirectory;

import java.util.Vector;

import town.dataserver.tools.DataFormat;

/**
 * <p>
 * Table of the record headers in a BLOB directory.</p>
 *
 */
public class RecordTable
{
    BlobHeader header       = null;
    Vector records          = new Vector();

    static final int BLOCK_HEADER_SIZE = 33;
    
    public RecordTable(byte[] ticketBytes, int offset)
    {
        int block_index;

        header = new BlobHeader(ticketBytes, offset);
        // The checksum word is split into halves, e.g. 0x01200040 gives record_begin 288 and
        // record_end 64.
        int record_begin = ((header.getChecksum() >> 16) & 0xFFFF);
        int record_end = (header.getChecksum() & 0xFFFF);

        // With a zero data length and a zero record_begin there is nothing to walk, and the table
        // stays empty.
        if (header.getDataLength() != 0 || record_begin != 0) {
            if ((record_end == 0) && (record_begin != 0)) {
                record_end = record_begin;
            }

            if (header.getDataLength() == 0 && record_begin != 0) {
                header.setDataLength(record_begin);
            }

            int blocks = 1;

            // A record_end below record_begin means a second block, walked from record_begin down
            // to record_end.
            if (record_end < record_begin) {
                blocks++;
            }

            // Uses the data length after the adjustment above.
            block_index = header.getDataLength();

            // The records are read backwards from the end of each block
            int i = 0;

            while (i < blocks) {
                int len = 0;
                int fields = 0;
                int task = 0;
                int subtype;
                int tmp_byte;
                block_index--;

                // Reads the four bytes ending at block_index, counted past the 16-byte header.
                int pending = DataFormat.getValueAsIntMoto(ticketBytes, offset + block_index - 3 + 16);

                // Low word of the directory entry
                len = pending & 0x0000FFFF;

                // Get the record type
                int type     = (pending >> 16) & 0x000000FF;
                int tmp_type = type;

                tmp_byte = pending >> 24;
                tmp_byte = tmp_byte & 0x000000FF;

                // A top byte above 128 is the subtype and the low word is the length; otherwise
                // the top byte itself becomes the length, e.g. 0x40051203 gives length 64, type 5,
                // task 0x12 and subtype 3.
                if (tmp_byte > 128) {
                    subtype  = tmp_byte;
                    tmp_byte = len;
                }
                else {
                    // Get the record task
                    task = pending >> 8;
                    task = task & 0x000000FF;
                    
                    // Get the record sub-type
                    subtype = pending & 0x000000FF;
                }

                // Round the length down to an even number of bytes
                len = tmp_byte & 0xFFFFFFFE;

                int new_block_index = block_index - len + 1;

                if (tmp_type >= 128) {
                    tmp_type = BLOCK_HEADER_SIZE;
                }

                // A record that would start before the data area, or before record_end in the
                // second block, ends the current block, and the walk resumes at record_begin.
                if (new_block_index < 0 || (i != 0 && new_block_index < record_end)) {
                    i++;
                    block_index = record_begin;
                    continue;
                }

                // A zero length, which a raw length of 1 also gives after rounding, stops the
                // whole walk.
                if (len == 0) {
                    return;
                }

                // Four bytes per field, rounded up, e.g. a length of 30 gives 8 fields.
                fields = (len + 3) / 4;

                RecordHeader rec = new RecordHeader(new_block_index + 16, block_index + 16, len, fields, type, subtype, tmp_type, task);

                records.add(rec);

                block_index = new_block_index;

                // Check for release directory
                if (block_index == 0 || (i!=0 && block_index == record_end))
                {
                    i++;
                    block_index = record_begin;
                }
            }
        }
    }

    public RecordHeader getRecord(int i)
    {
        if (i < records.size())
        {
            return (RecordHeader) records.get(i);
        }

        return null;
    }

    public int getRecordCount()
    {
        return records.size();
    }
}
