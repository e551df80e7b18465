package town.dataserver.blobdecoder.descriptor;

import java.io.Serializable;

import town.dataserver.tools.DataFormat;

/**
 * DescriptorElementHeader is a header object for most of the blob descriptor file
 * definitions.
 * The header is used for the element declaration inside the descriptor file.
 * 
 */
public class DescriptorElementHeader implements Serializable
{

  private static final long serialVersionUID = 3793185397961942724L;

  /**  
  entrySize represent the size of the complete entry in the descriptor file.
  */
  protected int entrySize;

  /**  
  entryId represents the assigned header keyword of the entry.
  */
  protected String entryId;

  /**  
  entryVersion */
  protected int entryVersion;

  /**  
  entryFixedLength represents the length of the entry.
  */
  protected int entryFixedLength;

  /**  
  entryTag defines an identification number inside the entry used
  for search and relation.
  */
  protected int entryTag;

  /**
   * Constructs a newly allocated instance of class DescriptorElementHeader.
   */
  public DescriptorElementHeader()
  {

  }

  /**
  Constructs a newly allocated instance of class DescriptorElementHeader from a specified byte array.

  @param eHB Byte array containing data
  */
  public DescriptorElementHeader(byte[] eHB)
  {
    this.parse(eHB);
  }

  /**
  Copy constructor

  @param copy header to copy
  */
  public DescriptorElementHeader(DescriptorElementHeader copy) 
  {
    // copy must not be null.
    this.entrySize = copy.entrySize;
    this.entryId = copy.entryId;
    this.entryVersion = copy.entryVersion;
    this.entryFixedLength = copy.entryFixedLength;
    this.entryTag = copy.entryTag;
    
  }

  /**
  Returns the entryId of the object.

  @return String entryId
  */
  public String getElementType()
  {
    return this.entryId;
  }

  /**
  Returns the entryTag of the object.

  @return int entryTag
  */
  public int getEntryTag()
  {
    return this.entryTag;
  }

  /**
  Returns the size of the header.

  @return short header size
  */
  public short getSize()
  {
    // Must equal the 20 bytes read by parse.
    return 20;
  }

  /**
  Returns the entrySize of the object.

  @return int entrySize
  */
  public int getEntrySize()
  {
    return this.entrySize;
  }

  /**
  Parses the data into an instance of class DescriptorElementHeader.

  @param fhB Byte array containing data
   */
  private void parse(byte[] fhB)
  {
    // Five 4-byte words: size at 0, id at 4, version at 8, fixed length at 12, tag at 16. Arrays
    // shorter than 20 bytes throw.
    int start = 0;

    int fieldLength = 4;

    // The size counts the whole entry, header included; Descriptor uses it to step to the next
    // entry.
    this.entrySize = DataFormat.getValueAsInt(fhB, start);
    start += 4;

    // Descriptor reads these same 4 bytes separately to choose the entry type.
    this.entryId = new String(fhB, start, fieldLength);
    start += 4;

    this.entryVersion = DataFormat.getValueAsInt(fhB, start);
    start += 4;

    this.entryFixedLength = DataFormat.getValueAsInt(fhB, start);
    start += 4;

    this.entryTag = DataFormat.getValueAsInt(fhB, start);
    start += 4;

  }

  /**
  Returns all fields of a class in a nice tabular form.

  @return String[] field_of_class
  */
  public String[] getFields()
  {
    String fields[] = new String[5];
    fields[0] = new StringBuffer("entry Size       : ").append(this.entrySize).toString();
    fields[1] = new StringBuffer("entry Id         : ").append(this.entryId).toString();
    fields[2] = new StringBuffer("entry Version    : ").append(this.entryVersion).toString();
    fields[3] = new StringBuffer("entryFixedLength : ").append(this.entryFixedLength).toString();
    fields[4] = new StringBuffer("entry Tag        : ").append(this.entryTag).toString();
    return fields;
  }
}
