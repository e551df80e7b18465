package town.dataserver.blobdecoder.descriptor;

import town.dataserver.tools.DataFormat;
import town.dataserver.tools.StringPadder;

/**
 * Fixed layout: size, id, version, fixed length and tag (4 bytes each), then a 12-byte name, for
 * 32 bytes in total.
 */
public class CalculatorDescriptorHeader extends DescriptorElementHeader
{

  private static final long serialVersionUID = 7780565278495760391L;
  private String calculatorDataName;

  public CalculatorDescriptorHeader(byte[] buffer)
  {
      parseHeader(buffer);
  }

  /**
   * Returns the size of the header
   * @return int
   */
  public short getSize()
  {

    // 32 = 5*4 + SIZE_NAME (12). This holds for every version, so changing the name width means
    // changing this value too.
    return 32;
  }

  /**
   * Returns the calculator data name
   * @return String
   */
  public String getCalculatorDataName()
  {

    return calculatorDataName;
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

    // Get Calculator Data Name
    calculatorDataName = new String(fieldsBuffer, currentIndex, ElementSizes.SIZE_NAME);
    calculatorDataName = StringPadder.trimNullTerminated(calculatorDataName);

  }

  /**
   * Returns an array containing the header fields and their values.
   *
   * @return String[]
   */
  public String[] getFields()
  {

    String[] headerFields = new String[6];
    headerFields[0] = new StringBuffer("entry Size           : ").append(entrySize).toString();
    headerFields[1] = new StringBuffer("entry Id             : ").append(entryId).toString();
    headerFields[2] = new StringBuffer("entry Version        : ").append(entryVersion).toString();
    headerFields[3] = new StringBuffer("entry Fixed Length   : ").append(entryFixedLength).toString();
    headerFields[4] = new StringBuffer("entry Tag            : ").append(entryTag).toString();
    headerFields[5] = new StringBuffer("calculator Data Name : ").append(calculatorDataName).toString();

    return headerFields;
  }

}
