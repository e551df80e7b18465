/*
 * Reads a binary blob descriptor into in-memory lookup structures. The constructor loads the file
 * bytes, and loadDescriptors walks them as a sequence of size-prefixed elements. Each element is
 * dispatched on its four-character tag to the file header, the element list, the match-list and
 * formatter maps, or the calculator, model, break-condition and subdescriptor lists. Only after
 * the whole buffer is consumed is the descriptor marked loaded and includeSubDescriptors run,
 * which splices subdescriptor fields into each element's field list. The lookup methods then
 * search these collections, which the getters hand out directly rather than as copies.
 */
package town.dataserver.blobdecoder.descriptor;

import com.ibm.ts.citi.logging.LoggerCommand;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.StringTokenizer;

import town.dataserver.blobdecoder.BlobFile;
import town.dataserver.tools.DataFormat;
import town.version.Version;

public class Descriptor
{

  /**
   * Module name passed to the logger when the version check fails.
   */
  private final String moduleName = "DECODER";

  /**
   * Stays null until a BDFH element has been read.
   */
  private FileHeader fileHeader;
  private LinkedList elementList = new LinkedList();
  /**
   * Keyed by match-list entry tag; a later entry with the same tag replaces the earlier one.
   */
  private HashMap matchList = new HashMap();
  /**
   * Keyed by formatter header entry tag, with the same replace-on-duplicate rule as matchList.
   */
  private HashMap formatterMap = new HashMap();
  private LinkedList calculatorList = new LinkedList();
  private LinkedList modelDescriptorList = new LinkedList();
  private LinkedList breakConditionList = new LinkedList();
  private LinkedList subDescriptorList = new LinkedList();
  /**
   * Set only when the element loop reaches the end of the buffer; any early return leaves it
   * false.
   */
  private boolean loaded = false;

  /**
  Constructs a newly allocated <code>Descriptor</code> object
  for the given file. This constructor loads the complete
  descriptor and interpretes all information stored in there.
  For doing this it uses the below available private methods.

  @param blobDescriptor the descriptor file to read
  */
  public Descriptor(File blobDescriptor)
  {
    BlobFile blobFile= new BlobFile(blobDescriptor);
    // All parsing happens inside the constructor, so a constructed object may still be unloaded;
    // callers check isLoaded.
    loadDescriptors(blobFile.loadBytes());
  }
  
  public Descriptor(File blobDescriptor, boolean validation)
  {
    BlobFile blobFile= new BlobFile(blobDescriptor);
    loadDescriptors(blobFile.loadBytes());
  }
  
  private void loadDescriptors(byte[] readBytes)
  {
  	  
 
    // Nothing to parse: the descriptor stays unloaded and subdescriptors are not included.
    if (readBytes == null || readBytes.length == 0)
    {
    	return;
    }
    int interpretedBytes = 0;
    int elemSize = 0; //holds the current descriptor element size
    byte[] elemCopy; //holds the copied binary data of the descriptor elements
   
    
    while (interpretedBytes < readBytes.length)
    {
      // At least four bytes are needed to read the next element size.
      if (readBytes.length - interpretedBytes < 4)
      {
        return; //error handling
      }
      // Each element begins with its own total size, and the copy below starts at these size
      // bytes. Example: a size of 32 at offset 0 copies bytes 0 to 31 and leaves interpretedBytes
      // at 32, the start of the next element.
      elemSize = DataFormat.getValueAsInt(readBytes, interpretedBytes);
      // A zero or negative size would never advance the loop, and a size past the buffer end would
      // overrun the copy, so either ends parsing.
      if (elemSize <= 0 || elemSize > readBytes.length - interpretedBytes)
      {
        return; //error handling
      }
      elemCopy = new byte[elemSize];
      int i = 0;
      while (i < elemSize)
      {
        elemCopy[i] = readBytes[interpretedBytes];
        ++i;
        ++interpretedBytes;
      }

      String des;
      try
      {
        // The tag sits in bytes 4 to 7; an element shorter than eight bytes makes this throw, and
        // the resulting null ends parsing.
        des = new String(elemCopy, 4, 4);
      }
      catch (StringIndexOutOfBoundsException e)
      {
        des = null;
      }

      if (des == null)
      {
        return; //error handling
      }
      else if (des.equalsIgnoreCase("BDFH")) //BlobDescriptorFileHeader
      {
        this.fileHeader = new FileHeader(elemCopy);

        // Check version of decoder

        String decoderVersion = Version.getVersion();
        // Compat versions are a whitespace-separated token list. The decoder is accepted if any
        // token matches exactly (ignoring case), is a lone "*", or has text before its first "*"
        // that starts the decoder version (case-sensitive). Example: token "1.2*" gives usPtr 3
        // and accepts "1.2.5".
        String compatVersion = fileHeader.getCompatVersion();
        boolean validDecoderVersion = false;
        StringTokenizer st = new StringTokenizer(compatVersion);
        while (st.hasMoreTokens())
        {
          String compatibleVersion = st.nextToken();
          if (compatibleVersion.equalsIgnoreCase(decoderVersion))
          {
            validDecoderVersion = true;
          }
          int usPtr = compatibleVersion.indexOf("*");
          if ((usPtr > 0) && (decoderVersion.startsWith(compatibleVersion.substring(0, usPtr))))
          {
            validDecoderVersion = true;
          }
          else if (compatibleVersion.equalsIgnoreCase("*"))
          {
            validDecoderVersion = true;
          }
        }
        if (!validDecoderVersion)
        {
          System.out.println("Exit - version mismatch");
          LoggerCommand.getInstance().execute("SEVERE", moduleName, "readDescFile()", "Exit - version mismatch");
          // A mismatch ends the whole JVM with status 0 after printing and logging at SEVERE.
          System.exit(0);
        }
      }
      else if (des.equalsIgnoreCase("BDHD")) // BlobDescriptorElement
      {
        // A BDHD element is followed directly by its field list as a separate size-prefixed block,
        // which is read and consumed here rather than by the main loop.
        DescriptorElement element = new DescriptorElement(elemCopy);
        //Now read the belonging Field List
        if (readBytes.length - interpretedBytes < 4)
        {
          return; //error handling
        }
        int fieldListSize = DataFormat.getValueAsInt(readBytes, interpretedBytes);
        // The minimum of 8 guarantees the tag at bytes 4 to 7 can be read.
        if (fieldListSize < 8 || fieldListSize > readBytes.length - interpretedBytes)
        {
          return; //error handling
        }

        byte[] fieldListCopy = new byte[fieldListSize];
        int iL = 0;
        while (iL < fieldListSize)
        {
          fieldListCopy[iL] = readBytes[interpretedBytes];
          ++iL;
          ++interpretedBytes;
        }

        String fieldListStartTag = new String(fieldListCopy, 4, 4);

        // With any other tag the block is still consumed, but no field list is stored on the
        // element.
        if (fieldListStartTag.equalsIgnoreCase("BDFL"))
        {
          element.storeInElementFieldList(new DescriptorElementFieldList(fieldListCopy));

        }

        // Elements keep file order, which decides which one the lookup methods return first.
        this.elementList.add(this.elementList.size(), element);

      }
      else if (des.equalsIgnoreCase("MLVA")) // MatchListElement
      {
        MatchListEntry mle = new MatchListEntry(elemCopy);
        this.matchList.put(new Integer(mle.getMatchListHeader().getEntryTag()), mle);
      }
      else if (des.equalsIgnoreCase("BVMD")) // ModelDescrElement
      {
        ValueListEntry vl = new ValueListEntry(elemCopy);
        this.modelDescriptorList.add(this.modelDescriptorList.size(), vl);
      }
      else if (des.equalsIgnoreCase("BVBC")) // BreakCondition
      {
        DescriptorEntry de = new DescriptorEntry(elemCopy);
        this.breakConditionList.add(this.breakConditionList.size(), de);
      }
      else if (des.equalsIgnoreCase("BVCA")) // Calculator
      {
        BlobDescriptor bd = new BlobDescriptor(elemCopy);
        this.calculatorList.add(this.calculatorList.size(), bd);
      }
      else if (des.equalsIgnoreCase("BVFF")) // FormatingFunction
      {    	
        FormatDescriptor fd = new FormatDescriptor(elemCopy);
        this.formatterMap.put(new Integer(fd.getHeader().getEntryTag()), fd);
      }
      else if (des.equalsIgnoreCase("DBUS")) // SubDescriptor
      {
        SubDescriptorEntry sde = new SubDescriptorEntry(elemCopy);
        this.subDescriptorList.add(this.subDescriptorList.size(), sde);
      }
     
    }
    
  
    // Elements with an unrecognised tag match no branch and are skipped, their bytes already
    // consumed; reaching here means the buffer ended exactly on an element boundary.
    this.loaded = true;
   
    // Runs after all elements are read, since a field may refer to a subdescriptor that appears
    // later in the file.
    includeSubDescriptors();
    
    
  }

  /***
  Returns true if descriptor is loaded.

  @return boolean
  */
  public boolean isLoaded()
  {
    return this.loaded;
  }

  /**
  Incudes subdescriptor functions in SubDescriptor Elements */
  public void includeSubDescriptors()
  {
    for (int i = 0; i < this.elementList.size(); i++)
    {

      DescriptorElement tmp_de = (DescriptorElement)this.elementList.get(i);
      // The bound is re-read on each pass because insertions grow the field list.
      for (int j = 0; j < tmp_de.getElementFieldList().getFieldList().size(); j++)
      {
        DescriptorElementField tmp_deField = (DescriptorElementField)tmp_de.getElementFieldList().getFieldList().get(j);
        // data type 42 marks a subdescriptor field
        if (tmp_deField.getFieldDataType() == 42)
        {
          SubDescriptorEntry tmp_sde = this.getSubDescriptorByFunctionTag(tmp_deField.getSubDescriptorTag());
          if (tmp_sde != null)
          {
            // Sollten die Indizes Records bzw. Profileinträge dabei beinhalten, müßten die folgenden Felder auch nach hinten
            // verschoben werden bzw. deren Verweis auf den betroffenen Index nach hinten korrigiert werden.
            // Dazu müßte die ganze Liste durch traversiert werden.
            // Hier wird nur für die Indizes gerechnet. Andere nachfolgende Felder müssen beachtet werden.
            
            tmp_de.getElementFieldList().getFieldList().addAll(j + 1, tmp_sde.getSubdescriptors());
            
            // Inserting after position j moves every later field back, so a repeat offset beyond j
            // shifts by the inserted count; the value 0xff is left unchanged.
            if (j < tmp_de.getRepeatOffset() && tmp_de.getRepeatOffset() != 0xff)
            {
              tmp_de.setRepeatOffset(tmp_de.getRepeatOffset() + tmp_sde.getSubdescriptors().size());
            }
            // For a simple subdescriptor the marker itself is dropped, so the repeat start moves one
            // less. The index steps back so it still refers to the field before the inserted ones.
            if(tmp_sde.getHeader().getKind()==NamedDescriptorHeader.KIND_SIMPLE)
            {
	            // Example: fields [A, S, B] with marker S at j=1, repeat offset 2 and a simple
	            // subdescriptor [X, Y]. The insert gives [A, S, X, Y, B] and offset 4; removing S
	            // gives [A, X, Y, B] and offset 3, and j becomes 0.
	            tmp_de.getElementFieldList().getFieldList().remove(j);
	            if (j < tmp_de.getRepeatOffset() && tmp_de.getRepeatOffset() != 0xff)
	              tmp_de.setRepeatOffset(tmp_de.getRepeatOffset() - 1);
	            j--;
            }
          
            // Moves j onto the last inserted field (index 2, Y, in the example; for a non-simple
            // kind, index 3, also Y). The loop's j++ then resumes after the inserted fields, so
            // they are not themselves scanned for type 42.
            j += tmp_sde.getSubdescriptors().size();
            
            // The marker's break condition moves to the last inserted field: a fresh copy replaces
            // that list entry and takes the tag, and the marker's own tag is cleared.
            if (tmp_deField.getBreakConditionTag() != 0)
            {
              DescriptorElementField tmpField = new DescriptorElementField((DescriptorElementField)tmp_de.getElementFieldList().getFieldList().get(j));
              tmpField.setBreakConditionTag(tmp_deField.getBreakConditionTag());
              tmp_de.getElementFieldList().getFieldList().set(j, tmpField);
              tmp_deField.setBreakConditionTag(0);
            }
          }
        }
      }
    }
  }

  public FileHeader getFileHeader()
  {
    return this.fileHeader;
  }

  /**
   * Returns the first element in file order matching both id and version, or null.
   */
  public DescriptorElement getDescriptorElementByID(int bId, int bVers)
  {
    DescriptorElement elem = null;
    for (int i = 0; i < this.elementList.size(); i++)
    {
      elem = (DescriptorElement)this.elementList.get(i);

      if ((elem.getBlobId() == bId) && (elem.getBlobVersion() == bVers))
      {
        return elem;
      }
    }
    return null;
  }

  /**
   * Searches the given descriptor's elements, not this one's. Matching is a prefix test on the
   * trimmed, upper-cased element name, so elementName must already be upper case to match.
   */
  public DescriptorElement getDescriptorElementByName(Descriptor desc, String elementName)
  {
    DescriptorElement elem = null;
    for (int i = 0; i < desc.elementList.size(); i++)
    {
      elem = (DescriptorElement)desc.elementList.get(i);
      if (elem.getBlobElementName().trim().toUpperCase().startsWith(elementName))
      {
        return elem;
      }
    }
    return null;
  }

  /**
   * Same prefix match as the overload above, over this descriptor's own elements.
   */
  public DescriptorElement getDescriptorElementByName(String elementName)
  {
    DescriptorElement elem = null;
    for (int i = 0; i < this.elementList.size(); i++)
    {
      elem = (DescriptorElement)this.elementList.get(i);
      if (elem.getBlobElementName().trim().toUpperCase().startsWith(elementName))
      {
        return elem;
      }
    }
    return null;
  }

  /**
   * Returns the live list; changes made by callers are seen by this descriptor.
   */
  public LinkedList getElementList()
  {
    return this.elementList;
  }

  public HashMap getMatchList()
  {
    return this.matchList;
  }

  public HashMap getFormatterMap()
  {
    return this.formatterMap;
  }

  public LinkedList getCalculatorList()
  {
    return this.calculatorList;
  }

  public LinkedList getModelDescriptorList()
  {
    return this.modelDescriptorList;
  }

  public LinkedList getBreakConditionList()
  {
    return this.breakConditionList;
  }

  /**
   * Linear search by subdescriptor header entry tag; returns the first match or null.
   */
  public SubDescriptorEntry getSubDescriptorByFunctionTag(int tag)
  {
    for (int j = 0; j < this.subDescriptorList.size(); j++)
    {
      if (((SubDescriptorEntry)this.subDescriptorList.get(j)).getHeader().getEntryTag() == tag)
      {
        return (SubDescriptorEntry)this.subDescriptorList.get(j);
      }
    }
    return null;
  }

}
