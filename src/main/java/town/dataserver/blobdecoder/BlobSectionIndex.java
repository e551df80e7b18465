package town.dataserver.blobdecoder;

import java.util.Hashtable;
import java.util.Vector;

import town.dataserver.tools.DataFormat;

/**
 * Indexes NUL-terminated text lines grouped into sections that start with a "[KEY...]" line. Each
 * section's vector holds the start offset of every line after the header, plus the start of the
 * next header. For example, "desc", "a 4", "b 2" followed by a new header give four offsets and
 * three readable lines.
 */
public class BlobSectionIndex {
  private Hashtable sections = null;
  private byte[] data;

  boolean parse(byte[] _data)
  {
    int iAddress;
    // locate the section that holds the key field value index
    iAddress = findSectionOffset(_data);
    // Without a section of type 0xfd, nothing is indexed and every lookup returns null.
    if (iAddress == -1)
      return false;

    sections = new Hashtable();
    data = _data;
    
    int iBlobLen = DataFormat.getValueAsIntMoto(_data,iAddress+8);
    // Line text starts 68 bytes into the section. The scan stops at the length read at +8 or at
    // the end of the array, whichever comes first.
    int iOff = iAddress + 68;
    int iStart = iOff;
    int iDataStart = iOff;
    int iCount = 0;
    String strLastKey = "";
    String strFirstKey = "";
    while (iOff < iStart+iBlobLen && iOff < _data.length)
    {
      if (_data[iOff]==0)
      {
        iCount++;
        String strEntry = new String(_data,iDataStart,iOff-iDataStart);
        if (strEntry.startsWith("[KEY"))
        {
          // mark end offset of prior section, if any
          addOffset(strLastKey,iDataStart);
          // this is a new section start, trim off the brackets around the name if they exist
          if (strEntry.startsWith("["))
            strEntry = strEntry.substring(1);
          if (strEntry.endsWith("]"))
          	strEntry = strEntry.substring(0,strEntry.length()-1);  
          	
          // Check to ensure that the first key is used as a prefix
          if (strEntry.startsWith("KEY1="))
              strFirstKey = strEntry;
          else
              strEntry = strFirstKey + ":" + strEntry;
          	
          strLastKey = strEntry;
          // A repeated key replaces the earlier section's offsets.
          sections.put(strLastKey,new Vector());
          
          iCount = 0;
        }
        else
        {
          // mark the current offset, which will be the end offset of the previous field
          addOffset(strLastKey,iDataStart);
        }
        iDataStart = iOff+1;
      }
      iOff++;
    }
    
    return true;
  }
  
  private void addOffset(String _key,int _value)
  {
	if (sections == null)
		return;
	Vector entry = (Vector)sections.get(_key);
	if (entry != null)
		entry.add(new Integer(_value));
  }

  /**
   * Returns the line at position _index of the section _field, the section
   * header line not counted. Returns null if the section or line does not exist.
   */
  public String getStringAt(String _field, int _index)
  {
  	if (sections == null)
  		return null;
	Vector entry = (Vector)sections.get(_field);
	if ((entry == null) || (entry.size() < _index+3))
		return null;

	int start = ((Integer)entry.get(_index+1)).intValue();
	int end = ((Integer)entry.get(_index+2)).intValue();
	String value = new String(data,start,end-start-1);
	return value;
  } 
         
  /**
   * This method returns the number of entries for a section
   * @param _field
   * @return
   */
  public int getCount(String _field)
  {
  	int entryCnt = 0;
  	if (sections == null)
  		return 0;
	Vector entry = (Vector)sections.get(_field);
	if (entry == null)
		return 0;

	// A line is readable only when a later offset closes it, so the count includes the description
	// line.
	return entry.size() - 1;  // one less than the entry count since we have cutoffs - ends at end of the string
  }

  /* 
   * Method returns all items in the section
   */
  public String[] getStrings(String _field)
  {
	if (sections == null)
		return null;
	Vector entry = (Vector)sections.get(_field);
	if (entry == null)
		return null;

	String[] res = new String[entry.size()-1];
	for (int i=0; i<entry.size()-1; i++)
	{
		int start = ((Integer)entry.get(i)).intValue();
		int end = ((Integer)entry.get(i+1)).intValue();
		res[i] = new String(data,start,end-start-1);
	}
	return res;	
  }
  
  
  
  /**
   * This method looks through the section identified by _field until it
   * finds a line that starts with the string _starts.  It returns the value
   * of the line after the starting characters found.  This routine skips the
   * first line of the section, as this typically contains a description of
   * the following lines and should not be included in the search.
   * If the section does not contain that indicated value a null is returned.
   */
  public String findValueWithPrefix(String _field, String _starts)
  {
  	if (sections == null)
  		return null;
	Vector entry = (Vector)sections.get(_field);
	if (entry == null)
		return null;

	String res = null;
	// The prefix is upper-cased but the data is not, so lines must be upper case to match.
	// Lowercase hex from Integer.toHexString, for example "3a", matches lines starting "3A".
	for (int i=1; i<entry.size()-1; i++)
	{
		int start = ((Integer)entry.get(i)).intValue();
		int end = ((Integer)entry.get(i+1)).intValue();
		String strValue = new String(data,start,end-start-1);
		if (strValue.startsWith(_starts.toUpperCase()))
		{
			res = strValue.substring(_starts.length());
			res = res.trim();
			return res;
		}
	}
	return null;
			
  }

  
  /* 
   * This method looks of the function entry specified by the address passed
   * in and returns the closest function name and the offset into that function that
   * the address is located.  If there is no function with that address the term, 
   * FUNCTION NOT FOUND (@0xaddress) is returned.
   */
  public String lookupFunction(String _section, String _address)
  {
  	if (sections == null)
  		return null;
	Vector entry = (Vector)sections.get(_section);
	if (entry == null)
		return null;

	String funcName = new String();
	int startAddress = 0;
	int offset = 0;
	int value = 0;
	try
	{
		// Addresses above 7fffffff do not fit an int and give "Invalid address". Such lines in the
		// data are skipped.
		value = Integer.parseInt(_address,16);
	}
	catch (NumberFormatException ex)
	{
		return "Invalid address";
	}

	// Lines are "hexaddr name", and the loop stops at the first address above the target, so lines
	// must be in ascending address order. With "1000 _foo" and "1200 bar", address "1234" gives
	// "bar (+ 0x34)".
	for (int i=1; i<entry.size()-1; i++)
	{
		int start = ((Integer)entry.get(i)).intValue();
		int end = ((Integer)entry.get(i+1)).intValue();
		String strValue = new String(data,start,end-start-1);
		String[] sub = strValue.split(" ",2);
		if (sub.length < 2)
			continue;
		int addr = 0;
		try
		{
			addr = Integer.parseInt(sub[0],16);
			if (value < addr)
				break;
			offset = i;
			funcName = sub[1];
			startAddress = addr;					
		}
		catch (NumberFormatException ex)
		{
			continue;
		}

	}
	// offset only becomes non-zero once some line at or below the address was found, because i
	// starts at 1.
	if (offset > 0)
	{
		if (funcName.startsWith("_"))
			funcName = funcName.substring(1);
		funcName = funcName + " (+ 0x"+Integer.toHexString(value-startAddress)+")";
	}
	else
		funcName = "FUNCTION NOT FOUND (@0x"+Integer.toHexString(value)+")";
	return funcName;
  }
  
  /**
   * Walks records with a 20-byte header, a type short at +4 and a body length at +8. A body of 100
   * at 0 moves to 120. It stops at type 0x0b or an impossible length.
   */
  private int findSectionOffset(byte[] _data) {
    int iAddress = 0;
    int iSec = 0;
    long sType = 0;
    while (iAddress < _data.length-28)
    {
      iSec = DataFormat.getValueAsIntMoto(_data,iAddress+8);
      sType = DataFormat.getValueAsShortMoto(_data,iAddress+4); 
      if (sType == 0xfd)
        return iAddress;
      if (sType == 0x0b)
        break;
      if (iSec < 0 || iSec > _data.length)
        break;
      iAddress += 20+iSec;
    }
    return -1;
  }

  
  public String getFscDescription(int _fsc) 
  {
  	if (sections == null)
  		return null;
    String description = null;
    try
    {
        description = findValueWithPrefix("KEY1=_FSC_CODES", Integer.toHexString(_fsc));
        if (description == null)
            return null;
        // The first token of the code entry is a decimal line index into the _FSC section.
        description = getStringAt("KEY1=_FSC", Integer.valueOf(description.split(" ")[0]));
    }
    catch (Exception e) {} // in case FSC can't be found in BLOB

    return description;
  }

  public String getFidName(int _fid) {
    String fsc = findValueWithPrefix("KEY1=_FSC_CODES", Integer.toHexString(_fid));
    String fscValue = null;
    if (fsc != null)
    {
        //Found FSC, find corresponding FID in table
        fscValue = findValueWithPrefix("KEY1=_FID_CODES", fsc.split(" ")[1]);
        if(fscValue != null)
        {
            String[] fid = fscValue.split(" ");
            if (fid != null && fid.length > 1)
                return fid[1];
        }
    }
    return "--";
  }

  /**
   * Sums the sizes of the _VPD lines before _param. With "a 4" then "b 2", "b" is at offset 4 with
   * size 2. Returns -1 if _param is absent.
   */
  public int getOffsetOf(String _param)
  {
	int offset = 0;
	int index = 0;
	String line;
	while((line = getStringAt("KEY1=_VPD", index++)) != null)
	{
		String[] sub = line.split(" ");
		if(sub[0].compareTo(_param) == 0)
			return offset;
		offset += (Integer.valueOf(sub[1])).intValue();				
	}
	return -1;	
  }
  
  public int getSizeOf(String _param)
  {
		int index = 0;
		String line;
		while((line = getStringAt("KEY1=_VPD", index++)) != null)
		{
			String[] sub = line.split(" ");
			if(sub[0].compareTo(_param) == 0)
				return (Integer.valueOf(sub[1])).intValue();		
		}
		return 0;
  }
}
