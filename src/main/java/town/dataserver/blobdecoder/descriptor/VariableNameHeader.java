package town.dataserver.blobdecoder.descriptor;

import town.dataserver.tools.DataFormat;

public class VariableNameHeader extends DescriptorElementHeader
{

  private static final long serialVersionUID = -8758314256390720233L;
  /**
   * 0x20 (32) matches a header with the fixed 12-byte name. parseHeader always overwrites it.
   * Package-private.
   */
  short endOffset = 0x0020;
  private String entryName = null;

  public VariableNameHeader(byte[] buffer)
  {
    parseHeader(buffer);
  }

  /**
   * Returns the size of the header
   * @return int
   */
  public short getSize()
  {
    return endOffset;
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

    // Get Entry Fixed Length
    entryFixedLength = DataFormat.getValueAsInt(fieldsBuffer, currentIndex);
    currentIndex += ElementSizes.SIZE_FOUR;

    // Get EntryTag
    entryTag = DataFormat.getValueAsInt(fieldsBuffer, currentIndex);
    currentIndex += ElementSizes.SIZE_FOUR;

    // Version 5 stores the name length, older versions use a fixed length
    if (entryVersion == 5) {
        valueLength = DataFormat.getValueAsInt(fieldsBuffer, currentIndex);
        currentIndex += ElementSizes.SIZE_FOUR;
    } else {
        valueLength = ElementSizes.SIZE_NAME;
    }

    // The name is not trimmed, so any null padding stays in entryName.
    entryName = new String(fieldsBuffer, currentIndex, valueLength);

    currentIndex += valueLength;

    // Version 5 with a 20-byte name gives 5*4 + 4 + 20 = 44. Other versions give 5*4 + 12 = 32.
    endOffset = (short)currentIndex;
  }

  /**
   * Returns an array containing the header fields and their values.
   *
   * @return String[]
   */
  public String[] getFields()
  {

    String[] headerFields = new String[6];
    headerFields[0] = new StringBuffer("entry Size         : ").append(entrySize).toString();
    headerFields[1] = new StringBuffer("entry Id           : ").append(entryId).toString();
    headerFields[2] = new StringBuffer("entry Version      : ").append(entryVersion).toString();
    headerFields[3] = new StringBuffer("entry Fixed Length : ").append(entryFixedLength).toString();
    headerFields[4] = new StringBuffer("entry Tag          : ").append(entryTag).toString();
    headerFields[5] = new StringBuffer("entry Name         : ").append(entryName).toString();

    return headerFields;
  }

}
