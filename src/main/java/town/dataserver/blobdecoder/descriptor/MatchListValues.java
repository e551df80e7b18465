package town.dataserver.blobdecoder.descriptor;

import town.dataserver.tools.DataFormat;

/**
 * This class contains the matchlist value entry fields and their related properties.
 */
public class MatchListValues
{

  /**
   * The value
   */
    private int value;
  /**
   * The value-Sign
   */
    private byte valueSign;
  /**
   * The value-description
   */
    private String valueDescription;
  /**
   * The value-valueMask
   */
    private int valueMask;
  /**
   * The value-entryType
   */
    private byte entryType;

    private int acl = 0;

  /**
   * Returns the value
   * @return int
   */
    public int getValue()
    {

        return value;
    }

  /**
   * Returns the value-Sign
   * @return byte
   */
    public byte getValueSign()
    {

        return valueSign;
    }

  /**
   * Returns the value-description
   * @return String
   */
    public String getValueDescription()
    {

        return valueDescription;
    }

  /**
   * Returns the value-valueMask
   * @return int
   */
    public int getValueMask()
    {

        return valueMask;
    }

  /**
   * Returns the value-entryType
   * @return byte
   */
    public byte getEntryType()
    {

        return entryType;
    }

    /**
     * Returns the value acl
     * @return acl
     */
      public int getAcl()
      {

          return acl;
      }
  /**
   * Parses the Match List values from the fieldsBuffer.
   *
   * @param   fieldsBuffer byte[]
   * @param startIndex int
   * @param version int
   * @return int    the last evaluated offset
   */
    public int parse(byte[] fieldsBuffer, int startIndex, int version)
    {

        int currentIndex = startIndex;
        int valueLength = ElementSizes.SIZE_LONG_NAME;

        value = DataFormat.getValueAsInt(fieldsBuffer, currentIndex);
        currentIndex += ElementSizes.SIZE_FOUR;

        valueSign = fieldsBuffer[currentIndex];
        currentIndex ++;

        // Check description length
        if (version >= 5) {
            valueLength = DataFormat.getValueAsInt(fieldsBuffer, currentIndex);
            currentIndex += ElementSizes.SIZE_FOUR;
        }
        valueDescription = new String(fieldsBuffer, currentIndex, valueLength);

        //Remove the ending zeros
        try {
            String tmp = valueDescription;
            tmp = tmp.substring(0,tmp.indexOf('\u0000'));
            if (tmp.length() == 0)
            {
                tmp = " ";
            }
            valueDescription = tmp;
        } catch (Exception e){}
        currentIndex += valueLength;

        valueMask = DataFormat.getValueAsInt(fieldsBuffer, currentIndex);
        currentIndex += ElementSizes.SIZE_FOUR;

        entryType = fieldsBuffer[currentIndex];
        currentIndex ++;

        if (version >= 6) {
            acl = DataFormat.getValueAsInt(fieldsBuffer, currentIndex);
            currentIndex += ElementSizes.SIZE_FOUR;
          }
        return currentIndex;
    }

  /**
   * Returns an array containing the Match List value fields and their values.
   *
   * @return String[]
   */
    public String[] getFields()
    {

        String[] entryFields = new String[5];
        entryFields[0] = new StringBuffer("value             : ").append(value).toString();
        entryFields[1] = new StringBuffer("value Sign        : ").append(valueSign).toString();
        entryFields[2] = new StringBuffer("value Description : ").append(valueDescription).toString();
        entryFields[3] = new StringBuffer("valueMask         : ").append(valueMask).toString();
        entryFields[4] = new StringBuffer("entry Type        : ").append(entryType).toString();

        return entryFields;
    }

}
