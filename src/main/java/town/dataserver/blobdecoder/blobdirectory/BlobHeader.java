package town.dataserver.blobdecoder.blobdirectory;

import town.dataserver.tools.DataFormat;

/**
 * <p>
 * Define generic BLOB header properties</p>
 *
 * The 16 byte header holds two short words and three int words
 * in Motorola byte order.
 */
public class BlobHeader
{
    private int headerVersion;
    private int headerFlags;
    private int dataOffset;
    private int dataLength;
    private int checksum;

    /**
     * Compound BLOB header constructor
     *
     * @param bytes  byte array block
     * @param offset position inside byte array
     */
    public BlobHeader(byte[] bytes, int offset)
    {
        // Reads 16 bytes from offset, so bytes must hold at least offset + 16 values.
        headerVersion = DataFormat.getValueAsShortMoto(bytes, offset);
        headerFlags = DataFormat.getValueAsShortMoto(bytes, offset + 2);
        dataOffset = DataFormat.getValueAsIntMoto(bytes, offset + 4);
        dataLength = DataFormat.getValueAsIntMoto(bytes, offset + 8);
        checksum = DataFormat.getValueAsIntMoto(bytes, offset + 12);
    }

    public int getHeaderVersion()
    {
        return headerVersion;
    }

    public int getHeaderFlags()
    {
        return headerFlags;
    }

    public int getDataOffset()
    {
        return dataOffset;
    }

    /**
     * RecordTable splits this word into the record begin and end offsets.
     */
    public int getChecksum()
    {
        return checksum;
    }

    public int getDataLength()
    {
        return dataLength;
    }

    /**
     * RecordTable sets this to record_begin when the stored length is 0.
     */
    public void setDataLength(int dataLength)
    {
        this.dataLength = dataLength;
    }
}
