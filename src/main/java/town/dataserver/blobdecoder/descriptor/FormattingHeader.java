package town.dataserver.blobdecoder.descriptor;

import town.dataserver.tools.DataFormat;
import town.dataserver.tools.StringPadder;

/**
 * This class represents a formatting data object.
 */
public class FormattingHeader extends DescriptorElementHeader{

    /**
     * UID
     */
    private static final long serialVersionUID = -1173275939238498134L;

    /**
     * The size of the entire Header
     */
    private short offset = 0;

    /**
     * The name of the entry
     */
    private String formattingDataName = "";


    /**
     * Contructor
     * @param buffer byte[]
     */

    public FormattingHeader(byte[] buffer){
        parseHeader(buffer);
    }

    /**
     * Returns the size of the header
     * @return int
     */
  public short getSize(){

    return offset;
  }

  /**
   * Returns the name
   * @return String
   */
  public String getFormattingDataName(){

    return formattingDataName;
  }

  /**
   * Parses the header fields from the fieldsBuffer.
   *
   * @param   fieldsBuffer byte[]
   */
  private void parseHeader(byte[] fieldsBuffer){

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
    // A negative or oversized name length throws out of the constructor before any decoding.
    if (valueLength < 0 || valueLength > fieldsBuffer.length - currentIndex) {
        throw new IndexOutOfBoundsException("Invalid name length: " + valueLength);
    }

    // Only decoding or trimming can fail here; the name then keeps its last assigned value.
    try {
        formattingDataName = new String(fieldsBuffer, currentIndex, valueLength);
        formattingDataName = StringPadder.trimNullTerminated(formattingDataName);
    } catch (Exception e){
    }
    currentIndex += valueLength;

    // Same layout as NamedDescriptorHeader but with no kind field. A 10-byte name gives 4*4 + 4 +
    // 10 = 30.
    offset = (short)currentIndex;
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
    // parseHeader never sets entryFixedLength, so this shows whatever DescriptorElementHeader
    // holds.
    headerFields[3] = new StringBuffer("entry Fixed Length   : ").append(entryFixedLength).toString();
    headerFields[4] = new StringBuffer("entry Tag            : ").append(entryTag).toString();
    headerFields[5] = new StringBuffer("formatting Data Name : ").append(formattingDataName).toString();

    return headerFields;
  }


}
