package town.dataserver.blobdecoder.descriptor;

import town.dataserver.tools.DataFormat;
import town.dataserver.tools.StringPadder;

/**
 * This class contains the conditions and operations fields and their related properties.
 */
public class ElementConditions
{

  /**
    break condition type defines the kind of break of processing to be
    performed.
   */
    private byte breakConditionType;
  /**
    break behaviour defines the behaviour of all active break conditions of the
    element.
   */
    private byte breakBehaviour;
  /**
   * This entry contains the field number of the continuing element if the
   * break condition applies
   */
  private int breakContinuingField;
  /**
   * Never repeat type field.
   */
  private byte neverRepeatType;
  /**
   * Start repeated field.
   *
   * 0: started normally
   * 1: started repeated
   */
  private byte startRepeated;
  /**
   * This is the fixed number of repetitions.
   */
  private int repetitionNumber;
  /**
   * The repetition type
   */
  private byte repetitionType;
  /**
   * This is the field number of the variable repetition specifying field.
   */
  private int repeatFieldNumber;
  /**
   * The multiplicator of the variable repetition
   */
  private int multiplicator;
  /**
   * The offset of the variable repetition
   */
  private int offset;
  /**
   * Signature String.
   */
  private String signatureString;
  /**
   * The length of the signature String
   */
  private byte signatureLength;
  /**
   * The signature mode
   */
  private byte signatureMode;
  /**
   * The signature field number
   */
  private int signatureField;
  /**
   * The validity mode
   */
  private byte validityMode;
  /**
   * This field defines the fieldnumber to read the validity from.
   */
  private int validityField;

  /**
   * Until parse runs, byte and int fields are 0 and signatureString is null.
   */
  public ElementConditions(){
  }


  /**
  * Parses the descriptor entry fields from the fieldsBuffer.
  * @param   fieldsBuffer byte[]
  * @param curIndex int index offset
  * @param version int descriptor version
  */
  public void parse(byte[] fieldsBuffer, int curIndex, int version)
  {

    // Get breakConditionType
    int currentIndex = curIndex;
    // No bounds checks. A short buffer throws IndexOutOfBoundsException partway through, leaving
    // the earlier fields set. Fields are read strictly in buffer order, so reordering these steps
    // changes the format. Outside version 5 the record is 17 + 24 + 7 = 48 bytes; for version 5 it
    // is 28 + N, where N is the stored signature length.
    breakConditionType = fieldsBuffer[currentIndex];
    currentIndex++;

    // Get breakBehaviour
    breakBehaviour = fieldsBuffer[currentIndex];
    currentIndex++;

    // Get breakContinuingField
    breakContinuingField = DataFormat.getShortValueAsInt(fieldsBuffer, currentIndex);
    // FLAG_TWO serves as the 2-byte step after each short-valued field.
    currentIndex += ElementSizes.FLAG_TWO;

    // Get neverRepeatType
    neverRepeatType = fieldsBuffer[currentIndex];
    currentIndex++;


    // Get startRepeated
    startRepeated = fieldsBuffer[currentIndex];
    currentIndex++;


    // Get repetitionNumber
    repetitionNumber = DataFormat.getValueAsInt(fieldsBuffer, currentIndex);
    currentIndex += ElementSizes.SIZE_FOUR;


    // Get repetitionType
    repetitionType = fieldsBuffer[currentIndex];
    currentIndex++;


    // Get repeatFieldNumber
    repeatFieldNumber = DataFormat.getShortValueAsInt(fieldsBuffer, currentIndex);
    currentIndex += ElementSizes.FLAG_TWO;


    // Get multiplicator
    multiplicator = DataFormat.getShortValueAsInt(fieldsBuffer, currentIndex);
    currentIndex += ElementSizes.FLAG_TWO;


    // Get offset
    offset =  DataFormat.getShortValueAsInt(fieldsBuffer, currentIndex);
    currentIndex += ElementSizes.FLAG_TWO;


    // Every version except 5, version 6 included, uses a fixed 24-byte signature (SIZE_BYTE).
    int valueLength = ElementSizes.SIZE_BYTE;

    // Version 5 stores the signature length
    if (version == 5) {
        valueLength = DataFormat.getValueAsInt(fieldsBuffer, currentIndex);
        currentIndex += ElementSizes.SIZE_FOUR;
    }

    // A negative or oversized version-5 length throws IndexOutOfBoundsException here;
    // DescriptorEntry catches it.
    signatureString = new String(fieldsBuffer, currentIndex, valueLength);
    signatureString = StringPadder.trimNullTerminated(signatureString);
    currentIndex += valueLength;


    // Get signatureLength
    signatureLength = fieldsBuffer[currentIndex];
    currentIndex++;

    // Get signatureMode
    signatureMode = fieldsBuffer[currentIndex];
    currentIndex++;


    // Get signatureField
    signatureField = DataFormat.getShortValueAsInt(fieldsBuffer, currentIndex);
    currentIndex += ElementSizes.FLAG_TWO;

    // Get validityMode
    validityMode = fieldsBuffer[currentIndex];
    // validityField is the last field. parse returns nothing, so callers cannot learn where the
    // record ends.
    currentIndex++;

    // Get validityField
    validityField = DataFormat.getShortValueAsInt(fieldsBuffer, currentIndex);
  }

  /**
  * Returns the value of break condition type field.
  * @return  byte
  */
  public byte getBreakConditionType()
  {

    return breakConditionType;
  }

  /**
  * Returns the value of break behaviour field.
  * @return  byte
  */
  public byte getBreakBehaviour()
  {

    return breakBehaviour;
  }

  /**
  * Returns the value of break continuing field.
  *
  * @return  int
  */
  public int getBreakContinuingField()
  {

    return breakContinuingField;
  }

  /**
  * Returns the value of never repeat type field.
  *
  * @return  byte
  */
  public byte getNeverRepeatType()
  {

    return neverRepeatType;
  }

  /**
  * Returns true if the start repeated field is set to 1.
  *
  * @return  boolean
  */
  public boolean isStartRepeated(){

    boolean isStartRepeated = false;
    // Only exactly 1 counts as true; any other non-zero value gives false.
    if(startRepeated == (byte)0x01){
        isStartRepeated = true;
    }

    return isStartRepeated;
  }

  /**
  * Returns the value of the repetition number.
  *
  * @return  int
  */
  public int getRepetitionNumber()
  {

    return repetitionNumber;
  }

  /**
  * Returns the value of repetition type field.
  *
  * @return  byte
  */
  public byte getRepetitionType()
  {
    return repetitionType;
  }

  /**
  * Returns the value of the repetition field.
  *
  * @return  int
  */
  public int getRepeatFieldNumber()
  {
    return repeatFieldNumber;
  }

  /**
  * Returns the value of the multiplicator field.
  *
  * @return  int
  */
  public int getMultiplicator()
  {
    return multiplicator;
  }

  /**
  * Returns the value of the offset field.
  * @return  int
  */
  public int getOffset()
  {
    return offset;
  }

  /**
  * Returns the value of the signatureString field.
  *
  * @return  String
  */
  public String getSignatureString()
  {
    return signatureString;
  }

  /**
  * Returns the value of the signatureLength field.
  *
  * @return  byte
  */
  public byte getSignatureLength()
  {
    return signatureLength;
  }

  /**
  * Returns the value of the signatureMode field.
  *
  * @return  byte
  */
  public byte getSignatureMode()
  {
    return signatureMode;
  }

  /**
  * Returns the value of the signatureField field.
  *
  * @return  int
  */
  public int getSignatureField()
  {
    return signatureField;
  }


  /**
  * Returns the value of the validityMode field.
  *
  * @return  byte
  */
  public byte getValidityMode()
  {
    return validityMode;
  }

  /**
  * Returns the value of the validityField field.
  *
  * @return  int
  */
  public int getValidityField()
  {
    return validityField;
  }


  /**
  * Returns an array containing the descriptor entry field fields and their values.
  * @return  String[]
  */
  public String[] getFields()
  {
    // One line per parsed field, in buffer order. Keep the array size in step if fields are added.
    String[] entryFields = new String[16];
      entryFields[0] = new StringBuffer("break condition type      : ").append(breakConditionType).toString();
      entryFields[1] = new StringBuffer("break behaviour           : ").append(breakBehaviour).toString();
      entryFields[2] = new StringBuffer("break continuing field    : ").append(breakContinuingField).toString();
      entryFields[3] = new StringBuffer("0-NEW never repeat type   : ").append(neverRepeatType).toString();
      entryFields[4] = new StringBuffer("1-ALW start repeated      : ").append(startRepeated).toString();
      entryFields[5] = new StringBuffer("2-FIX repetition number   : ").append(repetitionNumber).toString();
      entryFields[6] = new StringBuffer("2-FIX repetition type     : ").append(repetitionType).toString();
      entryFields[7] = new StringBuffer("3-VAR repeat field number : ").append(repeatFieldNumber).toString();
      entryFields[8] = new StringBuffer("3-VAR multiplicator       : ").append(multiplicator).toString();
      entryFields[9] = new StringBuffer("3-VAR offset              : ").append(offset).toString();
      entryFields[10] = new StringBuffer("4-SIG signature string    : ").append(signatureString).toString();
      entryFields[11] = new StringBuffer("4-SIG signature length    : ").append(signatureLength).toString();
      entryFields[12] = new StringBuffer("4-SIG signature mode      : ").append(signatureMode).toString();
      entryFields[13] = new StringBuffer("4-SIG signature field     : ").append(signatureField).toString();
      entryFields[14] = new StringBuffer("5-VAL validity mode       : ").append(validityMode).toString();
      entryFields[15] = new StringBuffer("5-VAL validity field      : ").append(validityField).toString();

    return entryFields;
  }




}
