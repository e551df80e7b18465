package town.dataserver.blobdecoder.descriptor;

import com.ibm.ts.citi.logging.LoggerCommand;

/**
 * This class contains a descriptor entry data.
 */
public class DescriptorEntry
{


  private final String logTag = "BC_ENTRY";
  private VariableNameHeader header;
  private ElementConditions fields;

  // Break Condition Type
  public static final byte CONDITION_NONE = (byte)0x00;
  /**
   * Constants share values across groups; for example TYPE_START_REPEATED, BEHAVIOUR_CONTINUE and
   * CONDITION_TRUE are all 1. Compare each one only against its own field.
   */
  public static final byte TYPE_START_REPEATED = (byte)0x01;
  public static final byte TYPE_FIXED = (byte)0x02;

  // Break Behaviour
  public static final byte BEHAVIOUR_CONTINUE = (byte)0x01;
  public static final byte BEHAVIOUR_STOP = (byte)0x02;
  public static final byte BEHAVIOUR_REPEAT = (byte)0x03;

  // Validity Mode
  public static final byte VALIDITY_MODE_ONE = (byte)0x01; // validity mode is 1

  public static final byte CONDITION_FALSE = (byte)0x00; // False
  public static final byte BEHAVIOUR_NONE = (byte)0x00; // None
  public static final byte CONDITION_TRUE = (byte)0x01; // True



  /**
   * Contructor
   *
   * @param   buffer byte[]
   */
    public DescriptorEntry(byte[] buffer)
    {
      parseEntry(buffer);
    }

  /**
   * Returns the descriptor entry header
   *
   * @return  VariableNameHeader
   */
  public VariableNameHeader getHeader()
  {

    return header;
  }

  /**
   * Returns the entry tag of the descriptor entry header.
   *
   * @return  int
   */
  public int getEntryTag()
  {

    // Delegates to the header, which parseEntry sets in the constructor.
    return header.getEntryTag();
  }

  /**
   * Returns the descriptor entry ElementConditions object
   *
   * @return  ElementConditions
   */
  public ElementConditions getFields()
  {

    return fields;
  }

  /**
   * Returns the value of the break condition type field.
   *
   * @return  byte
   */
  public byte getBreakConditionType()
  {

    return fields.getBreakConditionType();
  }

  /**
   * Returns the value of the break behaviour field.
   *
   * @return  byte
   */
  public byte getBreakBehaviour()
  {

    return fields.getBreakBehaviour();
  }

  /**
   * Creates a VariableNameHeader and parses the fields from the fieldsBuffer.
   *
   * @param   fieldsBuffer byte[]
   */
  private void parseEntry(byte[] fieldsBuffer)
  {

    int currentIndex = 0;

    // Get Header
    header = new VariableNameHeader(fieldsBuffer);
    currentIndex += header.getSize();

    // Get Element Fields
    fields = new ElementConditions();
    // Only IndexOutOfBoundsException is caught and logged at FINER. Fields read before the failure
    // keep their values and the rest stay at defaults. Errors from VariableNameHeader are not
    // caught here.
    try{
        fields.parse(fieldsBuffer, currentIndex, header.entryVersion);
}catch(IndexOutOfBoundsException e){
 LoggerCommand.getInstance().execute("FINER",logTag,"parse()","Exception "+e.toString());
}

  }

}
