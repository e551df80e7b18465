package town.dataserver.blobdecoder.descriptor;

import java.io.Serializable;
import java.util.LinkedList;

/**
This class represents a FieldList.
*/
public class DescriptorElementFieldList implements Serializable
{

  private static final long serialVersionUID = 7706796874675522497L;

  /**
  Represents Header of DescriptorElementFieldList
  */
  private DescriptorElementHeader header;

  /**
  Represents DescriptorElementFields in a fieldList.
  Must be a Collection! Not only in BDE, but also in SD
  */
  private LinkedList fieldList;

  /**
   * Leaves header and list null until one of the parse methods runs.
   */
  public DescriptorElementFieldList()
  {
    // Empty constructor
  }

  /**
   * Copy Constructor
   * 
   * @param copy Object of type DescriptorElementFieldList
   */
  public DescriptorElementFieldList(DescriptorElementFieldList copy)
  {
    // Each field is copied, so the two lists share no field objects.
    this.header = new DescriptorElementHeader(copy.header);

    this.fieldList = new LinkedList();
    int pos = 0;
    for (int i = 0; i < copy.getFieldList().size(); i++)
    {
      DescriptorElementField tmp = new DescriptorElementField((DescriptorElementField)copy.getFieldList().get(i));
      this.fieldList.add(pos, tmp);
      pos++;
    }
  }

  /**
  Constructs a newly allocated DescriptorList object.
  Calls <code>parseBDFL</code> method. => Extract the info from the byte array.
  */
  public DescriptorElementFieldList(byte[] elementBytes)
  {
    this.parseBDFL(elementBytes);
  }

  /**
   * Handles the activities to create the list of BDE DescriptorFields.
   *  
   *  @param elementBytes byte []
   */
  public void parseBDFL(byte[] elementBytes)
  {
    // Fields follow the 20-byte header back to back until entrySize, the same size word Descriptor
    // checked against the file length. Each parse returns the offset of the next field. Once a
    // list exists, a second call does nothing.
    int pos = 0;
    int i = 0;

    this.header = new DescriptorElementHeader(elementBytes);
    pos += header.getSize();
    int size = header.getEntrySize();

    if (this.fieldList == null)
    {
      this.fieldList = new LinkedList();

      while ((pos) < size)
      {
        DescriptorElementField field = new DescriptorElementField(this.header.entryVersion);
        pos = field.parse(elementBytes, pos);
        this.fieldList.add(i, field);
        i++;
      }
    }
  }

  /**
   * Handles the activities to create the list of subdescriptor fields.
   *
   *  @param elementBytes byte []
   */
  public void parseSUBD(byte[] elementBytes)
  {
    int pos = 0;
    int i = 0;

    // Same as parseBDFL but with a named header. For the compound kind every field is flagged as
    // part of a variable data subdescriptor.
    NamedDescriptorHeader namedHeader = new NamedDescriptorHeader(elementBytes);
    pos += namedHeader.getSize();
    int size = namedHeader.getEntrySize();

    if (fieldList == null)
    {
      this.fieldList = new LinkedList();

      while ((pos) < size)
      {
        DescriptorElementField field = new DescriptorElementField(namedHeader.entryVersion);
        if(namedHeader.getKind()==NamedDescriptorHeader.KIND_COMPOUND)
        {
          field.setPartOfVarDataSubDescriptor(true);
        }
        pos = field.parse(elementBytes, pos);
        this.fieldList.add(i, field);
        i++;
      }
    }
  }

  /**
   * Returns a List of type DescriptorElementField.
   * 
   * @return LinkedList
   */
  public LinkedList getFieldList()
  {
    return fieldList;
  }

  /**
   * Returns an object of type DescriptorElementHeader.
   * 
   * @return DescriptorElementHeader
   */
  public DescriptorElementHeader getHeader()
  {
    return header;
  }

}
