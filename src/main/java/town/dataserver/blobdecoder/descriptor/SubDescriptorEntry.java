package town.dataserver.blobdecoder.descriptor;

import java.util.LinkedList;

/**
 * This class contains a sub-descriptor data.<p>
 * It parses the sub-entry
 */
public class SubDescriptorEntry
{

  /**
   * The entry header
   */
  private NamedDescriptorHeader header;
  /**
   * The list of subdescriptor fields
   */
  private LinkedList subdescriptors = new LinkedList();

  /**
   * Constructor
   * @param   buffer byte[]
   */
    public SubDescriptorEntry(byte[] buffer)
    {
      parseSubdescriptors(buffer);
    }

  /**
  * Returns the subdescriptor header.
  * @return  NamedDescriptorHeader
  */
  public NamedDescriptorHeader getHeader()
  {
    return header;
  }

  /**
  * Returns the subdescriptors list.
  * @return  LinkedList
  */
  public LinkedList getSubdescriptors()
  {
    return subdescriptors;
  }

  /**
   * Parses the NamedDescriptorHeader and all the entries.
   *
   * @param   buffer byte[]
   */
  private void parseSubdescriptors(byte[] buffer)
  {

    int currentIndex = 0;

    // Get Header
    header = new NamedDescriptorHeader(buffer);
    // parseSUBD receives the whole buffer starting at 0, header included; the header size computed
    // here is not passed to it.
    currentIndex += header.getSize();

    // Get subdescriptors
    DescriptorElementFieldList list = new DescriptorElementFieldList();
    list.parseSUBD(buffer);
    // Copies the parsed fields into this entry's own list, in the order the field list gives them.
    subdescriptors.addAll(list.getFieldList());

  }

}
