/*
 * Byte widths and fixed field lengths that the descriptor parsers add to their read offsets;
 * FLAG_TWO serves as the two-byte step for short fields.
 */
package town.dataserver.blobdecoder.descriptor;

public class ElementSizes
{

  public static final short FLAG_ONE = 0x0001; //1
  public static final short FLAG_TWO = 0x0002; //2
  public static final short FLAG_FOUR = 0x0004; //4
  public static final short FLAG_EIGHT = 0x0008; //8


  public static final short SIZE_FOUR = 4;
  public static final short SIZE_EIGHT = 8;
  public static final short SIZE_CHAR = 8;
  public static final short SIZE_BYTE = 24;
  public static final short SIZE_LONG_NAME = 36;
  public static final short SIZE_NAME = 12;


}
