/*
 * Byte codes for logical, comparison, arithmetic and averaging operators in descriptor data, with
 * getOperatorName turning each code into display text.
 */
package town.dataserver.blobdecoder.descriptor;

/**
 * This class contains operator symbols and their names.
 */
public class OperatorSymbols
{

    public static final byte OP_FALSE                 = (byte)0x00;
    public static final byte OP_TRUE                  = (byte)0x01;
    public static final byte OP_AND                   = (byte)0x02;
    public static final byte OP_OR                    = (byte)0x03;
    public static final byte OP_NOT                   = (byte)0x05;

    /**
     * The codes are not contiguous: 0x04 and 0x06 to 0x09 have no operator, so the names jump from
     * NOT to EQUALS.
     */
    public static final byte OP_EQUALS                = (byte)0x0a;
    public static final byte OP_PLUS                  = (byte)0x0b;
    public static final byte OP_MINUS                 = (byte)0x0c;
    public static final byte OP_MULTIPLY              = (byte)0x0d;
    public static final byte OP_DIVIDE                = (byte)0x0e;

    public static final byte OP_AVERAGE               = (byte)0x14;

  public OperatorSymbols()
  {}

  /**
  * Creates a String representation of the operand symbols
  * @param   operator byte
  * @return  String
  */
  public static String getOperatorName(byte operator)
  {
    // Only the eleven codes listed get a name. Any other byte, such as 0x04 or 0x0f, returns null,
    // so callers must allow for a null name.
    switch (operator)
    {

      case OP_FALSE :
        return "FALSE";
      case OP_TRUE :
        return "TRUE";

      case OP_AND :
        return "AND";
      case OP_OR :
        return "OR";
      case OP_NOT :
        return "NOT";

      case OP_EQUALS :
        return "=";
      case OP_PLUS :
        return "+";
      case OP_MINUS :
        return "-";
      case OP_MULTIPLY :
        return "*";
      case OP_DIVIDE :
        return "/";

      case OP_AVERAGE :
        return "AVERAGE";


      default :
        return null;
    }
  }

}
