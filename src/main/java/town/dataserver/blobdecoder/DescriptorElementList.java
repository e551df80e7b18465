package town.dataserver.blobdecoder;

/**
 * Holds per-range string values and flags alongside the list of descriptor entries searched by
 * findElementByValue.
 */
public class DescriptorElementList
{
  private String[] values;
  private java.util.LinkedList entries;
  private boolean[] flags;
  public DescriptorElementList(java.util.LinkedList _items)
  {
    entries = _items;
  }
  
  /**
   * Must run before setValue or setFlag, which read the array lengths; both arrays get _max slots
   * indexed by range offset.
   */
  public void allocate(int _max)
  {
    flags = new boolean[_max];
    values = new String[_max];
  }
  
  public void addEntry(BlobRange _entry)
  {
  }
  
  /*
   * Set the value for the range index into the blob data
   */
  public void setValue(int _offset, String _value)
  {
    // Offsets at or past the allocated size are ignored rather than raising an exception.
    if (_offset < values.length)
      values[_offset] = _value;
  }
  
  /* 
   * Set the flag for the range specified in the descriptor offset
   */
  public void setFlag(int _offset, boolean _val)
  {
    // Same bound as setValue, checked against the flag array.
    if (_offset < flags.length)
      flags[_offset] = _val;
  }

  /*
   * Check if the fields in this descriptor will cause the event
   * to appear in the event log.
   */
  public boolean isMatch(town.dataserver.blobdecoder.descriptor.DescriptorEntry _entry, Event _event)
  {
    switch(_entry.getFields().getBreakConditionType())
    {
    case 0:

      return false;

    case 1:

      return false;

    case 2:

       return false;

    case 3:

      return false;

    case 4:

      return false;

    case 5:

      return false;

    }

    return false;
  }
  

  
  /* 
   * find the descripor entry that has a blob descriptor entry value that is passed in 
   */
  public town.dataserver.blobdecoder.descriptor.DescriptorEntry findElementByValue(int _value)
  {
    // Returns the first entry whose tag equals _value, or null for a null or empty list or no
    // match.
    if (entries == null)
      return null;
    if (entries.isEmpty())
      return null;
    for (int i=0; i<entries.size(); i++)
    {
      town.dataserver.blobdecoder.descriptor.DescriptorEntry entry = (town.dataserver.blobdecoder.descriptor.DescriptorEntry)entries.get(i);
      if (entry.getEntryTag() == _value)
        return entry;
    }
    return null;
  }

}
