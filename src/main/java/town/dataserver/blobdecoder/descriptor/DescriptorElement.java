package town.dataserver.blobdecoder.descriptor;

import java.io.Serializable;

import town.dataserver.tools.DataFormat;

/**
 * One BDHD entry: a 20-byte header, then id, version, names, repeat offset, ACL and control data.
 * The field list is attached afterwards by Descriptor.
 */
public class DescriptorElement implements Serializable
{

  private static final long serialVersionUID = -70391171134226145L;

  private DescriptorElementHeader elementHeader;

  private int blobId;

  private int blobVersion;

  private String blobElementName;

  private int repeatOffset;

  private int aclKey;

  private String controlFieldName;

  private String controlFieldCompare;

  private boolean controlFieldActive;

  private int modelTag;

  private int formattingTag;

  private DescriptorElementFieldList elementFieldList;

  /**
   * Header and field list are copied; the remaining members are primitives or strings.
   */
  public DescriptorElement(DescriptorElement copy)
  {
    this.elementHeader = new DescriptorElementHeader(copy.getElementHeader());
    this.blobId = copy.blobId;
    this.blobVersion = copy.blobVersion;
    this.blobElementName = copy.blobElementName;
    this.repeatOffset = copy.repeatOffset;
    this.aclKey = copy.aclKey;
    this.controlFieldName = copy.controlFieldName;
    this.controlFieldCompare = copy.controlFieldCompare;
    this.controlFieldActive = copy.controlFieldActive;
    this.modelTag = copy.modelTag;
    this.formattingTag = copy.formattingTag;
    this.elementFieldList = new DescriptorElementFieldList(copy.getElementFieldList());
  }
  
  /**
  Constructs a newly allocated DescriptorElement object from a given byte array.
  It handles descriptors with newer file header definitions -> see below.

  @param elementBytes Byte array holding the data which should be parsed
  */
  public DescriptorElement(byte[] elementBytes)
  {

    this.parse(elementBytes);

  }

  /**
  Returns the BlobId of an object of type DescriptorElement.
  
  @return blobId
  */
  public int getBlobId()
  {
    return this.blobId;
  }
  
  /**
  Returns the BlobVersion of an object of type DescriptorElement.
  
  @return blobVersion
  */
  public int getBlobVersion()
  {
    return this.blobVersion;
  }
  
  /**
  Returns the BlobElementName of an object of type DescriptorElement.
  
  @return String blobElementName
  */
  public String getBlobElementName()
  {
    return this.blobElementName;
  }
  
  /**
  Returns the RepeatOffset of an object of type DescriptorElement.
  
  @return repeatOffset
  */
  public int getRepeatOffset()
  {
    return this.repeatOffset;
  }
  
  // Used to shift the repeat index when subdescriptor fields are included
  public int setRepeatOffset(int repeatOffset)
  {
    this.repeatOffset = repeatOffset;
    return this.repeatOffset;
  }

  /**
  Returns the ACLKey of an object of type DescriptorElement.
  
  @return aclKey
  */
  public int getACLKey()
  {
    return this.aclKey;
  }
  
  /**
  Returns the PrimaryBEField of an object of type DescriptorElement.
  Same as ControlFieldName.
  
  @return String controlFieldName
  */
  public String getPrimaryBEField()
  {
    return this.controlFieldName;
  }
  
  /**
  Returns the ControlFieldName of an object of type DescriptorElement.
  
  @return String controlFieldName
  */
  public String getControlFieldName()
  {
    return this.controlFieldName;
  }
  
  /**
  Returns the ControlFieldCompare of an object of type DescriptorElement.
  
  @return String controlFieldCompare
  */
  public String getControlFieldCompare()
  {
    return this.controlFieldCompare;
  }

  /**
  Returns the ControlFieldActive of an object of type DescriptorElement.
  
  @return boolean controlFieldActive
  */
  public boolean getControlFieldActive()
  {
    return this.controlFieldActive;
  }

  /**
  Returns the ModelTag of an object of type DescriptorElement.
  
  @return modelTag
  */
  public int getModelTag()
  {
    return this.modelTag;
  }
  
	/**
  * Returns the FormattingTag of an object of type DescriptorElement.
  *  
  * @return formattingTag 
  */
  public int getFormattingTag()
  {
    return this.formattingTag;
  }

  /**
   *  Returns an Objeect of type DescriptorElementHeader. 
   *  
   *  @return DescriptorElementHeader
   */
  public DescriptorElementHeader getElementHeader()
  {
    return this.elementHeader;
  }

  /**
   *  Returns an Objeect of type DescriptorElementFieldList. 
   *  
   *  @return DescriptorElementFieldList
   */
  public DescriptorElementFieldList getElementFieldList()
  {
    return this.elementFieldList;
  }

  /**
   *  Stores in DescriptorElementFieldList object.
   * 
   *  @param newBDEFL - DescriptorElementFieldList objekt to store
   */
  public void storeInElementFieldList(DescriptorElementFieldList newBDEFL)
  {
    if (this.elementFieldList == null)
    {
      this.elementFieldList = new DescriptorElementFieldList();
    }
    // Replaces any existing list; passing null leaves the element without one.
    this.elementFieldList = newBDEFL;
  }

  /**
   * This method parses data from a byte array.
   * The class contains supports variable length byte array,
   * so increasing the BlobElementName field did not affect the DescriptorElement's fieldlist.
   * This conditional parsing supports ENTRYVERSION 5.
   * 
   * @param elementBytes byte array
   * @return index of the next byte not interpreted
   */
  private int parse(byte[] elementBytes)
  {

    // Below version 4 the layout is header 20, id 4, version 4, name 24, repeat 1, ACL 1, control
    // field name 24, which ends at byte 78. Version 4 appends compare 12, active 1, model tag 4
    // and formatting tag 4, ending at 99. Version 5 puts a 4-byte length before each of the three
    // strings in place of the fixed widths.
    int currentIndex = 0;

    // Eintragskopf der DescriptorElement-Klasse einlesen allocate new header object
    this.elementHeader = new DescriptorElementHeader(elementBytes);

    currentIndex += this.elementHeader.getSize();

    blobId = DataFormat.getValueAsInt(elementBytes, currentIndex);

    currentIndex += 4;

    blobVersion = DataFormat.getValueAsInt(elementBytes, currentIndex);

    currentIndex += 4;

    // ensure that conditional ENTRYVERSION 5 is supported
    int blobElementNameFieldLength = 24;
    if (this.elementHeader.entryVersion == 5)
    {
      blobElementNameFieldLength = DataFormat.getValueAsInt(elementBytes, currentIndex);
      currentIndex += 4;
    }

    // The name keeps its padding; the name lookups in Descriptor trim it.
    blobElementName = new String(elementBytes, currentIndex, blobElementNameFieldLength);
    
    currentIndex += blobElementNameFieldLength;
    
    // One byte. When Descriptor inserts subdescriptor fields, it leaves the value 0xff unchanged.
    repeatOffset = DataFormat.getByteValueAsInt(elementBytes[currentIndex]);
    
    currentIndex += 1;
    
    aclKey = DataFormat.getByteValueAsInt(elementBytes[currentIndex]);
    
    currentIndex += 1;

    int controlFieldNameLength = 24;
    if (this.elementHeader.entryVersion == 5)
    {
      controlFieldNameLength = DataFormat.getValueAsInt(elementBytes, currentIndex);
      currentIndex += 4;
    }
    controlFieldName = new String(elementBytes, currentIndex, controlFieldNameLength);

    currentIndex += controlFieldNameLength;

    // Below version 4, compare stays null, active stays false and both tags stay 0.
    if (this.elementHeader.entryVersion >= 4)  // support of ENTRYVERSION 4 and 5
    {

      int controlFieldCompareLength = 12;
      if (this.elementHeader.entryVersion == 5)
      {
        controlFieldCompareLength = DataFormat.getValueAsInt(elementBytes, currentIndex);
        currentIndex += 4;
      }

      controlFieldCompare = new String(elementBytes, currentIndex, controlFieldCompareLength);

      currentIndex += controlFieldCompareLength;

      // Any nonzero byte means active.
      if (DataFormat.getByteValueAsInt(elementBytes[currentIndex]) == 0)
      {
        controlFieldActive = false;
      }
      else
      {
        controlFieldActive = true;
      }

      currentIndex += 1;

      modelTag = DataFormat.getValueAsInt(elementBytes, currentIndex);

      currentIndex += 4;

      formattingTag = DataFormat.getValueAsInt(elementBytes, currentIndex);

      currentIndex += 4;

    }
    // Returns the offset after the last byte read. Trailing bytes of the entry are not read.
    return currentIndex;
  }

	/**
  * Returns the components of an object of type DescriptorElement as a String array.
  * 
  * @return String[]
  */
  public String[] getFields()
  {
    // The array length follows the version: 6 lines below version 4, 10 from version 4 on.
    String[] fields = null;

    if (this.elementHeader.entryVersion >= 4)  // support of ENTRYVERSION 4 and 5
    {
      fields = new String[10];
    }
    else
    {
      fields = new String[6];
    }

    fields[0] = new StringBuffer("Blob Id               : ").append(this.blobId).toString();
    fields[1] = new StringBuffer("Blob Version          : ").append(this.blobVersion).toString();
    fields[2] = new StringBuffer("Blob Element Name     : ").append(this.blobElementName).toString();
    fields[3] = new StringBuffer("RepeatOffset          : ").append(this.repeatOffset).toString();
    fields[4] = new StringBuffer("ACL Key               : ").append(this.aclKey).toString();
    fields[5] = new StringBuffer("Control Field Name    : ").append(this.controlFieldName).toString();

    if (this.elementHeader.entryVersion >= 4) // support of ENTRYVERSION 4 and 5
    {
      fields[6] = new StringBuffer("Control Field Compare : ").append(this.controlFieldCompare).toString();
      fields[7] = new StringBuffer("Control Field Active  : ").append(this.controlFieldActive).toString();
      fields[8] = new StringBuffer("Model Tag             : ").append(this.modelTag).toString();
      fields[9] = new StringBuffer("Formatting Tag        : ").append(this.formattingTag).toString();
    }

    return fields;
  }

}
