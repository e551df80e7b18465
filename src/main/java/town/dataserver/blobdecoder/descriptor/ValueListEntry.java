package town.dataserver.blobdecoder.descriptor;

import java.util.LinkedList;

/**
 * This class contains the value list entries data.
 */
public class ValueListEntry
{

  /**
   * The header of each value list entry
   */
    private DescriptorEntryHeader header;

  /**
   * The list of values composing the value list
   */
    private LinkedList entries = new LinkedList();

  /**
   * Constructor
   * @param   buffer byte[]
   */
    public ValueListEntry(byte[] buffer)
    {
      parseEntries(buffer);
    }

  /**
  * Returns the entries header.
  * @return  DescriptorEntryHeader
  */
  public DescriptorEntryHeader getHeader()
  {
    return header;
  }

  /**
  * Returns the value list entries.
  * @return  LinkedList
  */
  public LinkedList getEntries()
  {
    return entries;
  }

  /**
   * Parses the DescriptorEntryHeader and all the entries.
   *
   * @param   buffer byte[]
   */
  private void parseEntries(byte[] buffer)
  {

    // entrySize counts from the start of the buffer, so it includes the header.
    int currentIndex = 0;

    // Get Header
    header = new DescriptorEntryHeader(buffer);
    currentIndex += header.getSize();

    // Get Entries
    while (currentIndex < header.getEntrySize())
    {

      BlobElement entry = new BlobElement();

      int nextIndex = entry.parse(buffer, currentIndex, header.entryVersion);
      // Stop if an element does not advance, to avoid an endless loop. Elements are appended in
      // buffer order.
      if (nextIndex <= currentIndex)
      {
        break;
      }
      currentIndex = nextIndex;
      entries.add(entries.size(), entry);
    }
  }

}
