/*
 * Holds one field definition of a descriptor element and reads it from the binary field-list
 * layout. DescriptorElementFieldList creates each field with the list header's entry version and
 * calls parse with the running position. parse returns the position after this field, so the next
 * field is read from there; the version decides which parts are present. Fields can also be built
 * in code with defaults, or copied, which Descriptor.includeSubDescriptors does before moving a
 * break-condition tag onto a field. getFields and getFields_v3 render the values as labelled
 * lines.
 */
package town.dataserver.blobdecoder.descriptor;

import java.io.Serializable;

import town.dataserver.tools.DataFormat;

public class DescriptorElementField implements Serializable
{

  private static final long serialVersionUID = -550963980777386828L;

  private String fieldName;

	private String fieldCategory;

	private byte fieldDataType;

	private int fieldLength;

	private int fieldACL;

	private byte fieldValidCrit;

	private double fieldValidValue;

	private int fieldMatchListTag;

	private int formattingTag;

	private int breakConditionTag;

	private int calculatorTag;

	private int subDescriptorTag;

	/**
	 * Entry version of the owning field list; it selects the binary layout in parse and the array
	 * size in getFields.
	 */
	private int version;
	
	/**
	 * Set to true by DescriptorElementFieldList.parseSUBD for fields of a compound subdescriptor;
	 * the constructors that build a new field start it false.
	 */
	private boolean partOfVarDataSubDescriptor;

	/**
	 * Creates an empty field to be filled by parse; the strings start empty rather than null.
	 */
	public DescriptorElementField(int version)
	{
	  this.version = version;
	  partOfVarDataSubDescriptor = false;
		this.fieldName = "";
		this.fieldCategory = "";
		this.fieldDataType = 0;
		this.fieldLength = 0;
		this.fieldACL = 0;
		this.fieldValidCrit = 0;
		this.fieldValidValue = 0.0;
		this.fieldMatchListTag = 0;
		this.formattingTag = 0;
		this.breakConditionTag = 0;
		this.calculatorTag = 0;
		this.subDescriptorTag = 0;
	}
	/**
	 * Builds a field in code. The category defaults to "DEFAULT_", eight characters like the
	 * category that parse reads, and the ACL defaults to 40. The type is narrowed to a byte, so
	 * 200 would be stored as -56.
	 */
	public DescriptorElementField(int version,String fieldName,int type,int length)
	{
	  this.version = version;
	  partOfVarDataSubDescriptor = false;
		this.fieldName = fieldName;
		this.fieldCategory = "DEFAULT_";
		this.fieldDataType = (byte)type;
		this.fieldLength = length;
		this.fieldACL = 40;
		this.fieldValidCrit = 0;
		this.fieldValidValue = 0.0;
		this.fieldMatchListTag = 0;
		this.formattingTag = 0;
		this.breakConditionTag = 0;
		this.calculatorTag = 0;
		this.subDescriptorTag = 0;
	}
	/**
	 * Copies every value, including version and the compound flag, so the copy renders the same
	 * way; the string fields are shared references.
	 */
	public DescriptorElementField(DescriptorElementField copy)
	{
	  this.version = copy.version;
	  this.partOfVarDataSubDescriptor = copy.partOfVarDataSubDescriptor;
		this.fieldName = copy.fieldName;
		this.fieldCategory = copy.fieldCategory;
		this.fieldDataType = copy.fieldDataType;
		this.fieldLength = copy.fieldLength;
		this.fieldACL = copy.fieldACL;
		this.fieldValidCrit = copy.fieldValidCrit;
		this.fieldValidValue = copy.fieldValidValue;
		this.fieldMatchListTag = copy.fieldMatchListTag;
		this.formattingTag = copy.formattingTag;
		this.breakConditionTag = copy.breakConditionTag;
		this.calculatorTag = copy.calculatorTag;
		this.subDescriptorTag = copy.subDescriptorTag;
	}

	public String getFieldName()
	{
		return this.fieldName;
	}

  public void setFieldName(String name)
  {
    this.fieldName=name;
  }
	
	public String getFieldCategory()
	{
		return this.fieldCategory;
	}

	public void setFieldCategory(String category)
	{
	  this.fieldCategory=category;
	}
	
	public byte getFieldDataType()
	{
		return this.fieldDataType;
	}

	public void setFieldDataType(byte dataType)
	{
	  this.fieldDataType=dataType;
	}
	
	public int getFieldLength()
	{
		return this.fieldLength;
	}

	public void setFieldLength(int length)
	{
	  this.fieldLength=length;
	}
	
	public boolean isPartOfVarDataSubDescriptor()
	{
    return this.partOfVarDataSubDescriptor;
  }

  public void setPartOfVarDataSubDescriptor(boolean partOfVarDataSubDescriptor)
  {
    this.partOfVarDataSubDescriptor = partOfVarDataSubDescriptor;
  }

  public int getFieldACL()
	{
		return this.fieldACL;
	}

  public void setFieldACL(int fieldACL)
  {
    this.fieldACL=fieldACL;
  }
  
	public byte getFieldValidCrit()
	{
		return this.fieldValidCrit;
	}

	public double getFieldValidValue()
	{
		return this.fieldValidValue;
	}

	public int getFieldMatchListTag()
	{
		return this.fieldMatchListTag;
	}

	public int getFormattingTag()
	{
		return this.formattingTag;
	}

	public int getBreakConditionTag()
	{
		return this.breakConditionTag;
	}

	public void setBreakConditionTag(int breakConditionTag)
	{
		this.breakConditionTag = breakConditionTag;
	}
	
	public int getCalculatorTag()
	{
		return this.calculatorTag;
	}

	public int getSubDescriptorTag()
	{
		return this.subDescriptorTag;
	}

	/*************************************************************************
	Parses the data into an instance of class DescriptorElementField.
	Returns an internal pointer to the next byte not interpreted.
	The class contains supports variable length byte array,
	so increasing the fieldName and fieldCategory field did not affect the DescriptorElementField.
	This conditional parsing supports ENTRYVERSION 5.
	
	@param eF byte[]
	@param pos int
	@return int
	*************************************************************************/
	public int parse(byte[] eF, int pos)
	{
	  // Layout in bytes for versions below 4: name 24, category 8, type 1, length 4, ACL 1, valid
	  // crit 1, valid value 4, match-list tag 4, 47 in all. Version 4 adds formatting,
	  // break-condition and calculator tags for 59. Version 5 also prefixes the name with its
	  // 4-byte length and appends a subdescriptor tag. Example: version 4 at pos 20 returns 79.
	  int currentIndex = pos;

	  int sizeOfFieldName = 24;
	  // Only version 5 stores the name length; every other version reads a fixed 24 bytes, so the
	  // name keeps any fill bytes in that width.
	  if (this.version == 5)
	  {
	    sizeOfFieldName = DataFormat.getValueAsInt(eF, currentIndex);
	    currentIndex += 4;
	  }
    this.fieldName = new String(eF,currentIndex,sizeOfFieldName);
    
	  currentIndex += sizeOfFieldName;
	  
	  // The category stays fixed at 8 bytes in every version.
	  int sizeOfFieldCategory= 8;
	  this.fieldCategory= new String(eF,currentIndex,sizeOfFieldCategory);

	  currentIndex += sizeOfFieldCategory;    

  	// Kept as the signed raw byte, unlike the ACL below, which goes through getByteValueAsInt.
  	this.fieldDataType = eF[currentIndex];
  	currentIndex++;
  	
  	this.fieldLength = DataFormat.getValueAsInt(eF,currentIndex);
  	currentIndex += 4;
  	
  	this.fieldACL = DataFormat.getByteValueAsInt(eF[currentIndex]);
  	currentIndex++;
  	 	
  	this.fieldValidCrit = eF[currentIndex];
  	currentIndex++;

  	this.fieldValidValue = DataFormat.getValueAsDouble(eF,currentIndex);
  	currentIndex += 4;
  	
  	this.fieldMatchListTag = DataFormat.getValueAsInt(eF,currentIndex);
  	currentIndex += 4;
  	
  	// Before version 4 these tags are not read and keep the 0 set by the constructor.
  	if (this.version >= 4)
  	{
    	this.formattingTag = DataFormat.getValueAsInt(eF,currentIndex);
    	currentIndex += 4; 	 	
    	 	
    	this.breakConditionTag = DataFormat.getValueAsInt(eF,currentIndex);
    	currentIndex += 4;    	 	
    	 	
    	this.calculatorTag = DataFormat.getValueAsInt(eF,currentIndex);
    	currentIndex += 4;
    }
    
    // Uses >= so any later version also reads this tag, while the name length prefix above is read
    // for version 5 only. Example: version 5 with a 24-byte name ends 67 bytes after pos.
    if (this.version >= 5)
    {
      this.subDescriptorTag = DataFormat.getValueAsInt(eF,currentIndex);
      currentIndex += 4;
    }

    return currentIndex;
	}

	/**
	 * Returns a String array containing the Fields of the object.
	 * 
	 * @return String[]
	 */
  public String[] getFields_v3()
  {
    // Always eight lines, whatever the version, covering only the values common to every layout.
    String fields[] = new String[8];
    fields[0] = new StringBuffer("field name          : ").append(this.fieldName).toString();
    fields[1] = new StringBuffer("field category      : ").append(this.fieldCategory).toString();
    fields[2] = new StringBuffer("field data type     : ").append(this.fieldDataType).toString();
    fields[3] = new StringBuffer("field length        : ").append(this.fieldLength).toString();
    fields[4] = new StringBuffer("field ACL           : ").append(this.fieldACL).toString();
    fields[5] = new StringBuffer("field valid crit    : ").append(this.fieldValidCrit).toString();
    fields[6] = new StringBuffer("field valid value   : ").append(this.fieldValidValue).toString();
    fields[7] = new StringBuffer("field matchlist tag : ").append(this.fieldMatchListTag).toString();
    return fields;
  }
  
  /**
   * Returns a String array containing the Fields of the object.
   * 
   * @return String[]
   */
  public String[] getFields()
  {
    String fields[] = null;

    // The array size follows the version: 11 for 4, 12 for 5, and 8 for any other value.
    switch (this.version)
    {
      case 4:
        fields = new String[11];
        break;
      case 5:
        fields = new String[12];
        break;
      default:
        fields = new String[8];
        break;        
    }
    
    fields[0] = new StringBuffer("field name           : ").append(this.fieldName).toString();
    fields[1] = new StringBuffer("field category       : ").append(this.fieldCategory).toString();
    fields[2] = new StringBuffer("field data type      : ").append(this.fieldDataType).toString();
    fields[3] = new StringBuffer("field length         : ").append(this.fieldLength).toString();
    fields[4] = new StringBuffer("field ACL            : ").append(this.fieldACL).toString();    
    fields[5] = new StringBuffer("field valid crit     : ").append(this.fieldValidCrit).toString();
    fields[6] = new StringBuffer("field valid value    : ").append(this.fieldValidValue).toString();
    fields[7] = new StringBuffer("field matchlist tag  : ").append(this.fieldMatchListTag).toString();
    // Slots 8 to 10, and slot 11 below, are filled only for the versions whose layout parse reads
    // those tags from.
    if (this.version >= 4)
    {
      fields[8] = new StringBuffer("field formatting tag : ").append(this.formattingTag).toString();
      fields[9] = new StringBuffer("break condition tag  : ").append(this.breakConditionTag).toString();
      fields[10] = new StringBuffer("calculator tag       : ").append(this.calculatorTag).toString();
    }
    if (this.version >= 5)
    {
      fields[11] = new StringBuffer("subdescriptor tag : ").append(this.subDescriptorTag).toString();
    }
    return fields;
  }
}
