package town.dataserver.blobdecoder.descriptor;

/**
 * This class contains the types of parsing possible for the element.
 */
public class ElementTypes
{

  /**
   * 0
   */
  public static final byte MODE_NONE = (byte)0x00;

  /**
  * 1
  */
  public static final byte MODE_FIRST = (byte)0x01;
  /**
  * 2
  */
  public static final byte MODE_SECOND = (byte)0x02;
  /**
  * 3
  */
  public static final byte MODE_THIRD = (byte)0x03;
  /**
  * 4
  */
  public static final byte MODE_FOURTH = (byte)0x04;
  /**
  * 5
  */
  public static final byte MODE_FIFTH = (byte)0x05;


}
