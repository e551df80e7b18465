/*
 * Decodes a named descriptor header. It reads entry size, a four-character id, version and tag,
 * then a length-prefixed name and a four-byte kind. It records the total bytes read as the header
 * size, which SubDescriptorEntry adds to its start offset. Unlike the headers with a fixed-length
 * field, this parser never reads entryFixedLength.
 */
package town.dataserver.blobdecoder.descriptor;

import town.dataserver.tools.DataFormat;
import town.dataserver.tools.StringPadder;

public class NamedDescriptorHeader extends DescriptorElementHeader
{

  private static final long serialVersionUID = -1173275939238498134L;
  private short offset = 0;
  private String entryName = "";

  public static int KIND_SIMPLE   = 1;
  public static int KIND_COMPOUND = 2;
  /**
   * KIND_SIMPLE is only a starting value, because the constructor always overwrites kind from the
   * buffer.
   */
  private int kind = KIND_SIMPLE;

  public NamedDescriptorHeader(byte[] buffer)
  {
      parseHeader(buffer);
  }

  /**
   * Returns the size of the header
   * @return int
   */
  public short getSize()
  {

    return offset;
  }

  /**
   * Returns the name
   * @return String
   */
  public String getEntryName()
  {

    return entryName;
  }

  /**
   * Parses the header fields from the fieldsBuffer.
   *
   * @param   fieldsBuffer byte[]
   */
  private void parseHeader(byte[] fieldsBuffer)
  {

    int currentIndex = 0;
      offset = 0;
    int valueLength = ElementSizes.SIZE_FOUR;
    // Get Entry Size
    entrySize = DataFormat.getValueAsInt(fieldsBuffer, currentIndex);
    currentIndex += ElementSizes.SIZE_FOUR;

    // Get Entry Id
    entryId = new String(fieldsBuffer, currentIndex, ElementSizes.SIZE_FOUR);
    currentIndex += ElementSizes.SIZE_FOUR;

    // Get Entry Version
    entryVersion = DataFormat.getValueAsInt(fieldsBuffer, currentIndex);
    currentIndex += ElementSizes.SIZE_FOUR;

    // Get EntryTag
    entryTag = DataFormat.getValueAsInt(fieldsBuffer, currentIndex);
    currentIndex += ElementSizes.SIZE_FOUR;


    // Get EntryName
    valueLength = DataFormat.getValueAsInt(fieldsBuffer, currentIndex);
    currentIndex += ElementSizes.SIZE_FOUR;
    // Rejects a negative name length, or one longer than the bytes that remain, before any bytes
    // are decoded. With a 30-byte buffer the name starts at 20, so a length of 12 is refused and
    // the constructor throws.
    if (valueLength < 0 || valueLength > fieldsBuffer.length - currentIndex) {
        throw new IndexOutOfBoundsException("Invalid name length: " + valueLength);
    }

    // Past the length check, a decoding failure leaves entryName as the empty string and parsing
    // goes on.
    try {
        entryName = new String(fieldsBuffer, currentIndex, valueLength);
        entryName = StringPadder.trimNullTerminated(entryName);
    } catch (Exception e){
    }

    currentIndex += valueLength;


    kind = DataFormat.getValueAsInt(fieldsBuffer, currentIndex);
    currentIndex += ElementSizes.SIZE_FOUR;

    // The header size is the end index. For a ten-byte name that is 20 + 4 + 10 + 4 = 38. The
    // short cast wraps any total above 32767.
    offset = (short)currentIndex;
  }

  /**
   * Returns an array containing the header fields and their values.
   *
   * @return String[]
   */
  public String[] getFields()
  {

    // Seven lines, where the other headers have six, because kind is added at the end.
    String[] headerFields = new String[7];
    headerFields[0] = new StringBuffer("entry Size           : ").append(entrySize).toString();
    headerFields[1] = new StringBuffer("entry Id             : ").append(entryId).toString();
    headerFields[2] = new StringBuffer("entry Version        : ").append(entryVersion).toString();
    headerFields[3] = new StringBuffer("entry Fixed Length   : ").append(entryFixedLength).toString();
    headerFields[4] = new StringBuffer("entry Tag            : ").append(entryTag).toString();
    headerFields[5] = new StringBuffer("entry Name           : ").append(entryName).toString();
    headerFields[6] = new StringBuffer("entry type           : ").append(kind).toString();

    return headerFields;
  }

public int getKind(){
    return kind;
}

}
