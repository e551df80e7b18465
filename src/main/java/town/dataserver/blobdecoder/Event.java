/*
 * Decodes one event record held in a byte array into formatted text values, driven by a descriptor
 * element that lists the record's fields. storeEvent supplies the bytes, the start offset and the
 * descriptor. decodeEventData or decodeEventUntil then builds one EventElement per field with its
 * ACL flag and calls decodeEvent. decodeEvent builds a repeat plan of BlobRange ranges and walks
 * the bytes, decoding fields once in inactive ranges and cyclically in active ones, where break
 * conditions can end a pass, stop decoding or restart at another field. getEventData renders the
 * same plan back as "name: value" lines and column tables, optionally filling a list of formatting
 * positions. The decode methods share mutable state (breakFlag, stopFlag, noDataFlag,
 * repeatRestart, subDescriptorEnd, breakList), so one instance must not decode from two threads at
 * once.
 */
package town.dataserver.blobdecoder;

import com.ibm.ts.citi.logging.LoggerCommand;

import java.io.Serializable;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import town.dataserver.blobdecoder.descriptor.DescriptorElement;
import town.dataserver.blobdecoder.descriptor.DescriptorElementField;
import town.dataserver.blobdecoder.descriptor.DescriptorEntry;
import town.dataserver.blobdecoder.descriptor.ElementConditions;
import town.dataserver.blobdecoder.descriptor.FormatterValues;
import town.dataserver.tools.AclLookup;
import town.dataserver.tools.ComparisonEvaluator;
import town.dataserver.tools.DataFormat;
import town.dataserver.tools.DataValueFormatter;
import town.dataserver.tools.StringPadder;
import town.dataserver.tools.ValueTrimmer;
import town.dataserver.tools.WildcardMatcher;

/**
 * <br><br>
 * This class encapsulates blob decoding functionality.<p>
 *
 */
public class Event implements Serializable
{
  private static final long serialVersionUID = 8566477452675879441L;
  
  /**
   * Passed as the category argument to every logger call in this class.
   */
  private final String eventType="EVENT";
  /**
   * getRepeated compares the largest value count of a range against this limit and, when it is
   * exceeded, puts maxEntriesMessage in front of the table.
   */
  private final int maxEntries =2000;
  /**
   * Only stored and returned through setEventTreeIndex and getEventTreeIndex.
   */
  private int eventTreeIndex;
  private String eventName;
  /**
   * One EventElement per descriptor field, at the same index as the field in fieldList; the decode
   * and render methods use one index for both lists, so the two must stay aligned.
   */
  private LinkedList eventDataList;
  /**
   * Descriptor fields in record order, taken from descElement by storeFields, storeFieldsUntil or
   * decodeEvent.
   */
  private LinkedList fieldList;
  /**
   * Raw record bytes; the int read at byte 12 is the start of the region that getDataSize measures
   * and extractBinaryData copies into eventBinaryData.
   */
  private byte[] eventData;
  private byte[] eventBinaryData;


  private DescriptorElement descElement;
  /**
   * The ACL keys of the latest decodeEventData or decodeEventUntil call.
   */
  int[] aclKeyList;

  /**
   * Position in eventData where decodeEvent starts reading the first field.
   */
  private int dataOffset;
  /**
   * 0xff means no repeated fields, 0 means every field is repeated, and a value in between is the
   * index of the first repeated field (see buildRepeatPlan).
   */
  private int repeatOffset=0xff;
  /**
   * Minimum label width for getNonRepeated; decodeField raises it to the longest element name it
   * stores a value for.
   */
  private int maxNameLength=36; 
  /**
   * Reset to true at the start of every active range and at every wrap of a pass;
   * decodeFieldWithBreak stores a value only while it is true.
   */
  Boolean matchListRepeateableAclOk = new Boolean(true);

  /**
   * Byte position where the data of the current type-42 sub descriptor ends; fields marked as part
   * of it are clipped to it, and any other field resets it to 0.
   */
  private int subDescriptorEnd=0;
  /**
   * BlobRange list built by buildRepeatPlan; getEventData walks it, and when it is null falls back
   * to buildEventData.
   */
  private LinkedList repeatPlan;
  private long timeStamp;


  private boolean useNewFormat=false;

  /**
   * Set when a value validates as "break" or a break condition fires; it ends the current pass of
   * an active range, and decodeEvent clears it at the start of each range.
   */
  private boolean breakFlag;
  /**
   * Ends the whole decodeEvent loop; set by break behaviour 2 and cleared by decodeEventData.
   */
  private boolean stopFlag;
  /**
   * Set by applyValidation when a non-zero criterion classes a value as no data; in a range of
   * type 5 it ends that range.
   */
  private boolean noDataFlag;

  /**
   * -1 when no restart is pending, otherwise the 0-based field index where decodeEvent resumes
   * after break behaviour 1.
   */
  private int repeatRestart=-1;
    
  /**
   * One DescriptorCondition per field index whose repetition condition has been seen;
   * decodeEventData clears it before each decode.
   */
  private LinkedList breakList = new LinkedList();

  //============================ Constructors ======================

  public Event()
  {
  }

  public Event(boolean useNewFormat)
  {
    this.useNewFormat=useNewFormat;
  }

  /**
   * Only the name and the data array reference are taken from event0, so both events share one
   * byte array; the descriptor, offset and decoded lists start empty.
   */
  public Event(Event event0)
  {
    this.eventName = event0.getEventName();
    this.eventData=event0.getEventDataByteArray();
 }

  public Event(Event event0, boolean useNewFormat)
  {
    this.eventName = event0.getEventName();
    this.eventData=event0.getEventDataByteArray();
    this.useNewFormat=useNewFormat;
 }

  //============================ Name ===============================

  public String getEventName()
  {
    return this.eventName;
  }

  public void setEventName(String name)
  {
    this.eventName = name;
  }


  /**
   * Needs descElement, set through storeEvent or setDescElement, before it is called.
   */
  public int getBlobID()
  {
    return descElement.getBlobId();
  }

  public int getBlobVersion()
  {
    return descElement.getBlobVersion();
  }


//============================ EventDataList =======================
  public LinkedList getEventDataList()
  {
    return(this.eventDataList);
  }

  /**
   * Afterwards the name lookups return null or -1 and the render methods return null or an empty
   * string until the list is rebuilt.
   */
  public void resetEventDataList()
  {
    this.eventDataList = null;
  }

//=========getEventElementByName =======================
  public EventElement getEventElementByName(String elementName)
  {
    // Element names are normalised before comparison: a leading "-" becomes a space, every ';'
    // becomes a space, and the result is trimmed. For example "-Drive;ID" becomes "Drive ID" and
    // matches "drive id" ignoring case; the first ACL-approved match wins and hidden elements
    // never match.
    EventElement eventElement;

    if (eventDataList!=null)
    {
      for (int i=0;i<eventDataList.size();i++)
      {
        eventElement=(EventElement)eventDataList.get(i);

        String fieldElementName = eventElement.getName();
        if(fieldElementName.indexOf("-")==0)
        {
          fieldElementName=fieldElementName.replaceFirst("-" , " ");
        }
                 fieldElementName=fieldElementName.replace(';',' ').trim();

        if ((fieldElementName.equalsIgnoreCase(elementName.trim())) && (eventElement.getAclOk()))
          return(eventElement);
      }
      return(null);
    }
    else
      return(null);
  }

  /**
   * Returns the normalised names of all event elements.
   *
   */
  
  public LinkedList getAllEventElementsByName()
  {


    // Applies the same name normalisation as getEventElementByName but keeps elements whatever
    // their ACL flag, in list order; returns null when no list has been built.
    if (eventDataList!=null)
    {
      LinkedList resultList = new LinkedList(); 
    for (int i=0;i<eventDataList.size();i++)
      {
        String fieldElementName = ((EventElement)eventDataList.get(i)).getName();
        if(fieldElementName.indexOf("-")==0)
        {
          fieldElementName=fieldElementName.replaceFirst("-" , " ");
        }
        fieldElementName=fieldElementName.replace(';',' ').trim();
        resultList.add(fieldElementName);
      }
      return(resultList);
    }
    else
      return(null);
  }
 
//=========getEventElementIndex  ======================

  public int getEventElementIndex(String elementName)
  {
    // Returns the index into eventDataList of the element getEventElementByName would return, or
    // -1, so the result can be used with both list-based lookups.
    EventElement eventElement;
    if (eventDataList != null)
    {
      for (int i = 0; i < eventDataList.size(); i++)
      {
        eventElement = (EventElement) eventDataList.get(i);
        String fieldElementName = eventElement.getName();
        if(fieldElementName.indexOf("-")==0)
        {
          fieldElementName=fieldElementName.replaceFirst("-" , " ");
        }
        fieldElementName=fieldElementName.replace(';',' ').trim();

        // As in getEventElementByName, elementName is trimmed.
        if (fieldElementName.equalsIgnoreCase(elementName.trim()) && (eventElement.getAclOk()))
        {
          return (i);
        }
      }
    }
    return (-1);
  }

    /**
   * Find EventElement Descriptor by name
   *
   */
  
  public DescriptorElementField getEventElementDescriptor(String elementName)
  {


    // Searches the descriptor's field definitions rather than decoded elements, with the same
    // normalisation of stored names; unlike the other lookups, elementName is compared untrimmed
    // and no ACL flag is checked.
    DescriptorElementField descElementField = null;

    if (getDescElement() != null)
    {
    for (int i=0;i<getDescElement().getElementFieldList().getFieldList().size();i++)
      {
       descElementField=(DescriptorElementField)getDescElement().getElementFieldList().getFieldList().get(i);
        String fieldElementName = descElementField.getFieldName();
        if(fieldElementName.indexOf("-")==0)
        {
          fieldElementName=fieldElementName.replaceFirst("-" , " ");
        }
        fieldElementName=fieldElementName.replace(';',' ').trim();
        if (fieldElementName.equalsIgnoreCase(elementName))
        {
          return(descElementField);
         }
      }
    return(null);
    }
       else
    return(null);
  }



  public void setEventDataList(LinkedList eventDataList)
  {
    this.eventDataList = eventDataList;
  }

//=========getEventData ========================================

  public byte[] getEventDataByteArray()
  {
    return(this.eventData);
  }

  public byte[] getEventBinaryData()
  {
    return(this.eventBinaryData);
  }

//=========getDescElement ========================================

  public DescriptorElement getDescElement()
  {
    return(this.descElement);
  }

//=========setDescElement ========================================

  public void setDescElement(DescriptorElement descElement)
  {
    // Also resets eventName to the descriptor's blob element name, which matchListLookup may later
    // replace.
    this.descElement = descElement;
    this.eventName=new String(this.descElement.getBlobElementName());
  }


//===================== applyRepeatOffset =====================
  private void applyRepeatOffset()
  {
    // Runs on storeEvent and decodeEventData, so any value given to setRepeatOffset is replaced
    // whenever a descriptor is present.
    if (descElement!=null)
      repeatOffset=descElement.getRepeatOffset();
  }


//============================ storeEvent =======================

  public void storeEvent(byte[] eventData0, int dataOffset0, DescriptorElement descElement0)
  {
    // Must be called before decodeEventData; dataOffset0 is where the first field's bytes begin.
    this.eventData = eventData0;
    this.descElement=descElement0;
    this.dataOffset=dataOffset0;
    this.eventName=new String(this.descElement.getBlobElementName());
    applyRepeatOffset();
  }

  /**
   * Use this method if the set of descriptor elements will be provided on runtime.
   *
   */
  public void storeEvent(byte[] eventData0, int dataOffset0)
  {
    // Leaves descElement as it was, so decodeEventData and decodeEventUntil return at once unless
    // a descriptor is set by other means.
    this.eventData = eventData0;
    this.dataOffset=dataOffset0;
  }

//============================ storeFields =====================

  public void storeFields(int[] aclKeyList, DescriptorElementList descElementList)
  {
    // Builds one EventElement per descriptor field, flagged by whether its ACL matches one of the
    // keys, and stops after the first field whose break tag maps to a condition of type 0. The
    // aclKeyList parameter, not the field of the same name, is used for the ACL check.
    DescriptorElementField     deField;
    EventElement               tmpEventElement;
    DescriptorEntry            descEntry=null;
    int  i;
    int  size;
    boolean  aclOk;

    if (descElement!=null)
        fieldList = descElement.getElementFieldList().getFieldList();
    i=0;
    size = fieldList.size();

    eventDataList = new LinkedList();
    while (i < size)
    {
      deField=(DescriptorElementField)fieldList.get(i);
    descEntry=null;
     // Only fields with a non-zero break tag are looked up, so descElementList is only read when
     // such a field exists.
     if(deField.getBreakConditionTag()!=0)
      descEntry=descElementList.findElementByValue(deField.getBreakConditionTag());


      aclOk= AclLookup.contains(deField.getFieldACL(), aclKeyList);
      tmpEventElement=new EventElement(deField.getFieldName(), aclOk);
      tmpEventElement.setCategory(deField.getFieldCategory());
      eventDataList.add(i, tmpEventElement);
      i++;
      // The index is advanced before the type-0 test, so the field that carries the break is
      // itself in the list and every later field is left out.
      if (descEntry!=null)
      {
        // break condition type 0: stop decoding
        if(descEntry.getFields().getBreakConditionType()==0)
          break;
      }
   }
  }

//============================ storeFieldsUntil =====================

  public void storeFieldsUntil(String lastName, int[] aclKeyList)
  {
    // Like storeFields, but ends after the field whose trimmed name equals lastName ignoring case,
    // with no '-' or ';' normalisation; with no such field every field is stored.
    DescriptorElementField     deField;
    EventElement               tmpEventElement;
    int  i;
    int  size;
    boolean  aclOk;

    if (descElement!=null)
      fieldList = descElement.getElementFieldList().getFieldList();
    i=0;
    size = fieldList.size();

    eventDataList = new LinkedList();
    while (i < size)
    {
      deField=(DescriptorElementField)fieldList.get(i);
      aclOk= AclLookup.contains(deField.getFieldACL(), aclKeyList);
      tmpEventElement=new EventElement(deField.getFieldName(), aclOk);
      tmpEventElement.setCategory(deField.getFieldCategory());
      eventDataList.add(i, tmpEventElement);
      if (deField.getFieldName().trim().equalsIgnoreCase(lastName.trim()))
        break;
      i++;
    }
  }


//============================ extract binary data=====================

  private void extractBinaryData(DescriptorElementField field)
  {
    // Acts only for categories BINBLOB and DEFAULT_; the int at byte 12 gives the start of the
    // region and everything from there to the end of eventData is copied.
    if (((field.getFieldCategory().trim().equalsIgnoreCase("BINBLOB")) ) ||
        ((field.getFieldCategory().trim().equalsIgnoreCase("DEFAULT_"))  ))
    {
      int i=0;
      int offset = DataFormat.getValueAsInt(eventData,12);
      // An offset equal to the array length passes this test and gives an empty eventBinaryData.
      if ((offset < 0) || (offset > eventData.length))
        return;
      // For a 100-byte record whose int at byte 12 is 40, 60 bytes are copied from index 40
      // onwards.
      int size = eventData.length-offset;
      int target=offset;
      eventBinaryData = new byte[size];
      while (i < size)
      {
            eventBinaryData[i] = eventData[target];
            i++;
            target++;
      }
    }
    else
    {
      return;
    }
  }
//============================ buildRepeatPlan =====================

  private void buildRepeatPlan(LinkedList fieldList0, DescriptorElementList descEntryList)
  {
    // Turns repeatOffset and the break conditions into an ordered list of BlobRange ranges over
    // field indexes; decodeEvent and getEventData both walk this list.
    BlobRange     range=null;
    int           size = fieldList0.size();
    DescriptorElementField field;
    DescriptorEntry               descEntry;

    
   
    // The plan never covers more fields than storeFields or storeFieldsUntil created elements for.
    if (eventDataList.size()<fieldList0.size())
      size=eventDataList.size();

    repeatPlan=new LinkedList();

    // With repeatOffset 3 and 10 fields this yields an inactive range 0..2 followed by an active
    // range 3..9.
    if ((repeatOffset<0xff) && (repeatOffset!=0))
    {
      range = new BlobRange(0,repeatOffset-1,false);
      repeatPlan.add(repeatPlan.size(),range);
      range = new BlobRange(repeatOffset,size-1,true);
      repeatPlan.add(repeatPlan.size(),range);
    }
    else if (repeatOffset==0)
     {
       // repeatOffset 0: the whole record is a single repeated range.
       range = new BlobRange(0,size-1,true);
       repeatPlan.add(repeatPlan.size(),range);
     }
       else if (repeatOffset==0xff)
         {
            // repeatOffset 0xff: one inactive range; break conditions are not examined at all.
            range = new BlobRange(0,size-1,false);
            repeatPlan.add(repeatPlan.size(),range);
            return;
         }
         else
         {
           // Only values above 0xff reach this branch, and the plan is left empty, which makes
           // getEventData return "empty".
           System.err.println("Event - illegal repeatOffset "+repeatOffset);
           return;
         }
    // Check for break tags and repeat conditions

    if (descEntryList!=null)
    {
      // Every field is checked for a break tag; `range` is always the most recently added range,
      // so each break cuts that range and may open a new one.
      for (int i=0;i<size;i++)
      {
        field=(DescriptorElementField)fieldList0.get(i);
        descEntry = descEntryList.findElementByValue(field.getBreakConditionTag());
        if(descEntry!=null)
        { 
          ElementConditions fieldCond = descEntry.getFields(); 
          // Type 0 ends the plan: the current range closes at this field and no further ranges
          // follow.
          if ( fieldCond.getBreakConditionType()==0)
          {
            if (range!=null)
            {
               range.setEnd(i);
            }
            return;
          }
          else if ((fieldCond.getBreakConditionType()==1) ||
                   (fieldCond.getBreakConditionType()==2) ||
                   (fieldCond.getBreakConditionType()==3) ||
                   (fieldCond.getBreakConditionType()==5) ||
                   (fieldCond.getBreakConditionType()==4))
          {
            // Types 1 to 5 close the current range at this field and record the type, which
            // decodeEvent reads for type 5.
            range.setEnd(i);
            if(fieldCond.getBreakConditionType()==1)    
            {
                // A type-1 range without a repeated start becomes inactive, so its fields are
                // decoded only once.
                if(!fieldCond.isStartRepeated())
                    range.deactivate();
             }         
             range.setType(fieldCond.getBreakConditionType());
            // If fields remain, a new active range runs from the next field to the last; for 10
            // fields and a break at field 5 this adds range 6..9.
            if(i< size-1)
            {
             range = new BlobRange(i+1,size-1,true);
             repeatPlan.add(repeatPlan.size(),range);              
            } 
          }
        }
      }
   } 
  }


//============================ decodeField =====================

  private int decodeField(LinkedList fieldList0, HashMap matchListHash,
                            HashMap formattingHash, int offset, int i0)
  {
    // Decodes field i0 at offset, stores the formatted value in element i0 when its ACL allows,
    // and returns the offset after the field. Bytes are consumed whatever the ACL flag, so hidden
    // fields still advance the position.
    EventElement     eventElement;
    DescriptorElementField         field;
    byte             type;
    int              length;
    String           primaryElementName;
    FormatterValues  formatterValues;
    String           temp;
    String           temp2;
    String           temp3;
    int[]            backValue= new int[2];
    double           numericValue=0;


    eventElement=(EventElement)eventDataList.get(i0);
    field=(DescriptorElementField)fieldList0.get(i0);

    primaryElementName=null;
    type = field.getFieldDataType();
    length = field.getFieldLength();

// unveil subDescriptors.

    if (field.isPartOfVarDataSubDescriptor())
    {
      // For example, with subDescriptorEnd 124, offset 120 and a length of 8, the length is cut to
      // 4.
      if ((offset+length)>subDescriptorEnd)
      {
        length = subDescriptorEnd-offset;
      }
    }
    else
    {
      subDescriptorEnd=0;
    }

    // variable-length fields carry a 4-byte length prefix
    if ((type==23) || (type==25))
    {
      length = DataFormat.getValueAsInt(eventData,offset);
      offset=offset+4;
    }

    // A field running past the end of the record is shortened to the bytes that remain.
    if ((offset+length)>eventData.length)
      length = eventData.length-offset;

    // sub descriptor: remember where its data ends
    if ( type == 42)
    {
      length = DataFormat.getValueAsInt(eventData,offset);
      // With the length word at offset 100 holding 20, the sub descriptor ends at 124; offset is
      // returned unchanged, so the next field starts at the same position.
      subDescriptorEnd=DataFormat.getValueAsInt(eventData,offset)+offset+4;
       return(offset);
    }

    // backValue[0] carries the length in and decodeSafe reports the bytes it consumed in
    // backValue[1], which is what advances the offset.
    backValue[0]=length;
    temp= DataValueFormatter.decodeSafe(type, offset,backValue, eventData, field.getFieldCategory());
    offset=offset+backValue[1];

    if (eventElement.getAclOk())
    {
       if (type==24)
         extractBinaryData(field);

      // For the descriptor's primary field, primaryElementName lets matchListLookup rename the
      // event to the blob name, field name and value.
      if (field.getFieldName().trim().equalsIgnoreCase(descElement.getPrimaryBEField().trim()))
        {
          primaryElementName=new String(descElement.getBlobElementName().trim() +" " + field.getFieldName().trim());
        }


       // Order matters: validation may replace the text with " no_data_to_display" or "break"
       // before the formatter values, match list and formatting are applied to it.
       numericValue=DataFormat.convertToDouble(temp);
       temp=applyValidation(field.getFieldValidCrit(), field.getFieldValidValue(), numericValue, temp);
       formatterValues = FieldFormatter.matchValue(field.getFormattingTag(), temp, formattingHash);
       temp2=matchListLookup(temp,primaryElementName, field.getFieldMatchListTag(),matchListHash );
       temp3 = FieldFormatter.formatValue(field.getFormattingTag(), type, temp2, formattingHash);

      // Keeps the label column of getNonRepeated wide enough for every name that has a value.
      if (eventElement.getName().length()>maxNameLength)
          maxNameLength=eventElement.getName().length();
       // Values that end in "\r\n" keep their line break; all others are trimmed.
       if(!temp3.endsWith("\r\n"))
         temp3=temp3.trim();
       // decodeField records the value length as the entry length; decodeFieldWithBreak passes 0
       // instead.
       eventElement.addToList(temp3,temp3.length(), formatterValues );
    }
    return(offset);
  }


//============================ checkRepetitionBreak =====================

private  boolean  checkRepetitionBreak(int  id, ElementConditions fields, int maxRepeat)
{
 // Decides whether the repetition condition for field id has hit its limit. The first call for a
 // field creates a DescriptorCondition and keeps it in breakList unless its limit is already
 // reached; later calls return the stored condition's isLimitReached result.
 DescriptorCondition entry=null;
 DescriptorCondition tmpEntry;
 int                 i=0;
 boolean             found=false;
 EventElement        tmpElement;

  for (i=0;i<breakList.size();i++)
  {
     tmpEntry=(DescriptorCondition)breakList.get(i);
     if (tmpEntry.getId()==id)
     {
        entry=tmpEntry;
        found=true;
        break;
     }
  }
  // A condition already stored for this field answers directly; no new entry is made.
  if (found)
  {
    LoggerCommand.getInstance().execute("INFO", eventType,
 "processNonRepeated()", "Repetition Break triggered");
    return (entry.isLimitReached());
  }
  else
  {

    // Callers pass only types 2 and 3; for any other type the entry would stay null.
    if (fields.getBreakConditionType()==2)
    {
      entry = new DescriptorCondition(id,fields.getRepetitionNumber(),fields.getRepetitionType());
      if (fields.getRepetitionType()==2)
      {
        tmpElement=(EventElement)eventDataList.get(id);
        // For repetition type 2, isLimitReached is asked once per value this field already holds,
        // returning true as soon as it reports the limit.
        for (i=0;i<tmpElement.getValuesListSize();i++)
        {
          if (entry.isLimitReached())
            return(true);
        }
      }
    }
    else if (fields.getBreakConditionType()==3)
    {
      // Type 3 uses maxRepeat, the count read from another field, together with the descriptor's
      // multiplicator and offset.
      entry = new DescriptorCondition(id, maxRepeat, fields.getMultiplicator(),fields.getOffset());
    }

    if (entry.isLimitReached())
      return(true);

    // Only conditions not yet at their limit are remembered.
    breakList.add(entry);
  }
 return(false);
}


   /**
   * Compares the value against the validity criterion and marks it
   * as "no data" or as a break, setting the related flags.
   *
   * @param  argCrit byte
   * @param  argCritVal double
   * @param  value double
   * @param  valueString String
   * @return String
   */
    private String applyValidation(byte argCrit, double argCritVal, double value, String valueString)
    {
      // noDataFlag is cleared on every call, so it only reflects the latest validated value.
      byte comparisonResult = ComparisonEvaluator.evaluate(argCrit, argCritVal, value);
      noDataFlag=false;
      if(comparisonResult ==1)
      {
        // The leading space puts "no_data_to_display" at index 1, which is why callers test
        // indexOf(...) > 0.
        valueString =" no_data_to_display";
        // A zero criterion can still yield the no-data text but does not raise noDataFlag.
        if(argCrit!=0)
           noDataFlag=true; 
      }
      else if (comparisonResult==2)
      {
         valueString ="break";
         breakFlag = true;
      }
     return(valueString);
   }


//============================ decodeFieldWithBreak =====================

  private int decodeFieldWithBreak(LinkedList fieldList, HashMap matchListHash, HashMap formattingHash, DescriptorElementList                 descEntryList, int offset, int i0)
  {
    // Repeated-range version of decodeField: same position handling and output, plus the
    // descriptor's break conditions, which can set breakFlag, stopFlag or repeatRestart for
    // decodeEvent to act on.
    EventElement       eventElement;
    DescriptorElementField           field;
    byte          type;
    int           length;
    String        primaryElementName=null;
    FormatterValues     formatterValues=null;
    String              temp;
    String              temp2;
    String              temp3;
    int                 backValue[]= new int[2];
    double              numericValue=0;
    DescriptorEntry     descEntry;


    eventElement=(EventElement)eventDataList.get(i0);
    field=(DescriptorElementField)fieldList.get(i0);

    type = field.getFieldDataType();
    length = field.getFieldLength();

// unveil subDescriptors.

    if (field.isPartOfVarDataSubDescriptor())
    {
      if ((offset+length)>subDescriptorEnd)
      {
        length = subDescriptorEnd-offset;
      }
    }
    else
    {
      subDescriptorEnd=0;
    }

    // variable-length fields carry a 4-byte length prefix
    if ((type==23) || (type==25))
    {
      length = DataFormat.getValueAsInt(eventData,offset);
      offset=offset+4;
    }

    // sub descriptor: remember where its data ends
    if ( type == 42)
    {
         // Unlike decodeField, the sub descriptor is handled before the length is clipped to the
         // end of the record.
         int tmpval = DataFormat.getValueAsInt(eventData,offset);
         if( tmpval==0)
             System.out.println("SubDescriptor with varbin size ==0");
      length = DataFormat.getValueAsInt(eventData,offset);
      subDescriptorEnd=DataFormat.getValueAsInt(eventData,offset)+offset+4;
       return(offset);
    }



    if ((offset+length)>eventData.length)
      length = eventData.length-offset;


    temp=new String();
    // If decodeSafe throws, temp stays empty and the offset advances by whatever backValue[1]
    // holds, 0 unless decodeSafe set it.
    try
    {
      backValue[0]=length;
      temp= DataValueFormatter.decodeSafe(type, offset,backValue, eventData, field.getFieldCategory());
    }
    catch(Exception ex)
    {};

    offset=offset+backValue[1];
    numericValue=DataFormat.convertToDouble(temp);

//Check Breaks
    if (descEntryList!=null)
    {
      // The break tag is looked up for every field here, including tag 0.
      descEntry = descEntryList.findElementByValue(field.getBreakConditionTag());
      ElementConditions fieldCond;
      if( descEntry!=null)
      { 
         if (descEntry.getBreakConditionType()==2 || descEntry.getBreakConditionType()==3)
         {
           int mRep=0;
           
           if (descEntry.getBreakConditionType()==3)
           {
      
             // The repeat field number is 1-based: number 2 reads element 1, and a last value of
             // "5" there gives mRep 5.
             int sourceID=descEntry.getFields().getRepeatFieldNumber()-1;
             if ((sourceID < i0) && (sourceID<eventDataList.size()))
             {
               double d = DataFormat.convertToDouble(((EventElement)eventDataList.get(sourceID)).getLast());  
               Double dbl1 = new Double(d);    
               mRep=dbl1.intValue();
            }
             else
                mRep=Integer.MIN_VALUE;
           }
 
            // Integer.MIN_VALUE marks a source field that is not before this one, and then the
            // repetition check is skipped.
            if ( (mRep!=Integer.MIN_VALUE) && (checkRepetitionBreak( i0, descEntry.getFields(), mRep) ))
              breakFlag=true;
          }
          // signature condition
          else if ( descEntry.getBreakConditionType()==4)
          {
              fieldCond = descEntry.getFields(); 
              // Signatures are checked only against this field's own value, upper-cased on both
              // sides so the wildcard match ignores case.
              if( fieldCond.getSignatureField()==0 )
             { 
               // Mode 1 breaks when the value matches the signature; any other mode breaks when it
               // does not.
               if (fieldCond.getSignatureMode()==1)
               {
                 if (WildcardMatcher.matches(fieldCond.getSignatureString().toUpperCase(), temp.toUpperCase()))
                      breakFlag=true;
               }
               else
               {
                 if(!WildcardMatcher.matches(fieldCond.getSignatureString().toUpperCase(), temp.toUpperCase()))
                   breakFlag=true;
               }
             }      
          }    
         // field validity condition
         else if ( descEntry.getBreakConditionType()==5)
          {
              fieldCond = descEntry.getFields(); 
              if( fieldCond.getValidityMode()==1 )
             { 
               double tmpDouble=0.0;
               String  tmpString = null;
               // Validity field 0 tests this field's own value; any other number is a 0-based
               // index into eventDataList whose last value is tested.
               if( fieldCond.getValidityField()==0 )
               {
                 tmpString=temp;
                 tmpDouble=numericValue;
               }
               else
               {
                   int i = fieldCond.getValidityField();
                   tmpString=((EventElement)eventDataList.get(i)).getLast();
                   tmpDouble=DataFormat.convertToDouble(tmpString); 
               }
               String validated=applyValidation(field.getFieldValidCrit(), field.getFieldValidValue(), tmpDouble,tmpString );
               // applyValidation may also set breakFlag itself when it returns "break".
               if( (validated.indexOf("no_data_to_display")>0 )||  (validated.equalsIgnoreCase("break")))
                   breakFlag=true;
             }      
          }
      }
      // apply the break behaviour
      if( breakFlag )
      {
         // Behaviour 2 stops all decoding; behaviour 1 schedules a restart at the 1-based
         // continuing field, so field 4 gives repeatRestart 3; with any other behaviour breakFlag
         // ends the current pass.
         if(descEntry.getBreakBehaviour()==2)
         {
            stopFlag=true;
         }
         else if(descEntry.getBreakBehaviour()==1)
         {
            repeatRestart= descEntry.getFields().getBreakContinuingField()-1;
            breakFlag=true;
         }
      }
    }

    // The field's own validity test runs after the break checks and may set breakFlag, which ends
    // the pass before the next field.
    temp=applyValidation(field.getFieldValidCrit(), field.getFieldValidValue(), numericValue,temp );

    if (eventElement.getAclOk())
    {
       if (type==24)
         extractBinaryData(field);

      if (field.getFieldName().trim().equalsIgnoreCase(descElement.getPrimaryBEField().trim()))
        {
          primaryElementName=new String(descElement.getBlobElementName().trim() +" " + field.getFieldName().trim());
        }

       formatterValues = FieldFormatter.matchValue(field.getFormattingTag(), temp, formattingHash);
       temp2=matchListLookup(temp,primaryElementName, field.getFieldMatchListTag(),matchListHash );
      temp3 = FieldFormatter.formatValue(field.getFormattingTag(), type, temp2, formattingHash);
       if(!temp3.endsWith("\r\n"))
         temp3=temp3.trim();

      // Stored with entry length 0, unlike decodeField.
      if(matchListRepeateableAclOk)
        eventElement.addToList(temp3, 0, formatterValues );
   }
     return(offset);
  }

//=================================================================================

  private String matchListLookup(String orgString, String ext, int matchListTag, HashMap matchListHash)
  {
    // Maps a decoded value through its match list: tag 0 keeps the value, tag 10000 uses
    // ValueTrimmer, any other tag asks MatchList. An empty or null result keeps the original
    // value.
    String temp;
    String value = orgString;

    // Empty values are returned before any lookup, so they never rename the event.
    if(orgString.length()==0)
        return(value);
 
      temp = new String();
      if (matchListTag!=0)
      {
           // tag 10000: strip non-alphanumeric characters instead of a match list lookup
           if (matchListTag==10000 )
           {
           temp = new ValueTrimmer().trimValue(orgString);
           }
           else
            temp = MatchList.getMatchListEntry(matchListTag, value, matchListHash, this);
      }

      if ((temp==null) || (temp.length()<=0))
      {
        // ext is only non-null for the primary field; for ext "DRIVE SERIAL" and value "123" the
        // event name becomes "DRIVE SERIAL: 123".
        if ((ext!=null))
          eventName=new String(ext+": "+value);
      }
      else
      {
        value=temp;
        if ((ext!=null))
          eventName=new String(ext+": "+temp); 
      }

    return(value);
  }


/**
 * Decodes fields up to and including the one named untilSeparator, with no match lists, formatting
 * or break conditions, so only repeatOffset shapes the repeat plan.
 */
public void decodeEventUntil(String untilSeparator, int[] aclKeyList )
{
     try
  {
    if (descElement==null)
      return;

      this.aclKeyList=aclKeyList;
      storeFieldsUntil(untilSeparator, aclKeyList);
      decodeEvent(null,null, null);
      // Clearing the descriptor makes later decodeEventData or decodeEventUntil calls return at
      // once until a descriptor is set again.
      this.descElement=null;
    }
  catch (Exception x)
  {
      // Any exception is logged as a warning and the partly built lists are kept.
      LoggerCommand.getInstance().execute("WARNING",eventType, "decodeEventUntil()", this.eventName + " Exception " + x.getMessage());}
}

//============================ decodeEventData ======================
 public void decodeEventData(int[] aclKeyList0, DescriptorElementList descElementList, HashMap matchListHash,HashMap formattingHash, int[] aclKeyList)
  {
     // Full decode path: the last ACL array is stored and used for the ACL checks, then field
     // elements are built and decodeEvent runs with match lists, break conditions and formatting.
     this.aclKeyList=aclKeyList;
     LoggerCommand.getInstance().execute("FINER",eventType, "decodeEventData()", "starting");
     try
    {
      if (descElement==null)
        return;

      LoggerCommand.getInstance().execute("FINE",eventType, "decodeEventData()", new StringBuffer("processing using model tag ").append(descElement.getModelTag()).append(" (0=default descriptor)").toString());

      // Repeat offset, stop flag and repetition conditions are reset so that nothing from an
      // earlier decode carries over.
      applyRepeatOffset();
      stopFlag=false;
      breakList.clear();

      storeFields(aclKeyList, descElementList);
       decodeEvent(matchListHash,descElementList,formattingHash);
    }
    catch (Exception x)
    {
     LoggerCommand.getInstance().execute("WARNING",eventType, "decodeEventData()", new StringBuffer(String.valueOf(eventName)).append(" Exception ").append(x.toString()).toString());
   }
  }

//============================ decodeEvent =====================

  public void decodeEvent(HashMap matchListHash, DescriptorElementList descElementList, HashMap formattingHash)
  {
    // Walks the repeat plan from dataOffset; inactive ranges decode each field once, active ranges
    // decode start..end again and again, one more value per element on each pass, so each element
    // ends up holding one value per table row.
    int i;
    int end;
    int offset=0;
    BlobRange range;
     boolean  restart=false;


    LoggerCommand.getInstance().execute("FINER",eventType, "decodeEvent()", "decodeEvent start ");

    // Lets decodeEvent be called without storeFields, taking the fields straight from the
    // descriptor.
    if (fieldList==null)
    {
         if (descElement==null)
           return;
         else
           fieldList = descElement.getElementFieldList().getFieldList();
    }

    buildRepeatPlan(fieldList,descElementList );


    offset=dataOffset;

    ListIterator  it =repeatPlan.listIterator();
    range=null;
    
    // Decoding ends when the ranges run out or stopFlag is set; inside a range it also ends when
    // the offset reaches the end of eventData.
    while ((it.hasNext()) && !stopFlag)
    {
      range=(BlobRange)it.next();
     // A break only ends the range it occurred in; the next range starts without it.
     breakFlag=false;
     if (range==null)
          break;
      // After break behaviour 1 the iterator is moved back or forward to the range that contains
      // repeatRestart, and decoding resumes at that field instead of the range start.
      if (restart)
      {
         // move to the range that contains the restart field
         i=repeatRestart;
         // If no range is found in that direction, range becomes null.
         while(i < range.getStart())
         {
           if(it.hasPrevious())
             range=(BlobRange)it.previous();
           else
            {
             range=null;
             break;
            }
         }
         while(i > range.getEnd())
         {
           if(it.hasNext())
              range=(BlobRange)it.next();
            else
            {
              range=null;
              break;
            }
         }
         i=repeatRestart;
         repeatRestart=-1;
         restart=false;
      }
      else
      {
         i=range.getStart();
      }
      if (!range.isActive())
      {
        end=range.getEnd();
        while ((i<=end) && (offset<eventData.length))
        {
          offset=decodeField(fieldList, matchListHash, formattingHash, offset, i);
          i++;
        }
      }
      else
      {
        if (range.isActive())
        {
          end=range.getEnd();
          // Each active range starts with the gate for storing repeated values open.
          matchListRepeateableAclOk = new Boolean(true);
          while ((i<=end) && (offset<eventData.length))
          {
            if (breakFlag)
              break;
            offset=decodeFieldWithBreak(fieldList, matchListHash, formattingHash, descElementList, offset, i);
            if(stopFlag)
              break;
            // In a range of type 5, a no-data value ends the range and the flag is cleared for the
            // next one.
            if(noDataFlag && (range.getType()==5))
            {
             noDataFlag=false;
             break;
            }
            // A pending restart leaves this range so the outer loop can move to the range of the
            // restart field.
            if(repeatRestart>=0)
            {             
              restart=true;
              break;
            }
            // At the last field of the range the pass wraps back to the first field, starting the
            // next row.
            if(i==range.getEnd()){
               i=range.getStart();
               matchListRepeateableAclOk = new Boolean(true);            
              }
             else{ 
               i++;
              }
          }
        }
      }
    }
  }

  //============================ getNonRepeated ===========================
  /**
   *  Formats the non-repeated fields from indexStart to indexEnd
   *  as "name: value" lines.
   */
  public String getNonRepeated(int indexStart, int indexEnd, int offset, LinkedList fmtList)
  {

    // Renders approved elements with a first value, from indexStart to indexEnd inclusive, as
    // padded-name ": value" lines. The result starts with a space and each line ends in "\n ", and
    // non-default formats are recorded in fmtList at offset plus their position.
    StringBuffer  tempBuffer= new StringBuffer(" ");
    int i=indexStart;
    EventElement   tmpElement;
    String tmpString;
    StringTokenizer  tokenizer; 
    int              blocks;
    int              positionField;
      
     
    if (eventDataList ==null)
      return(null);

    
      
    while ((i<eventDataList.size()) && i<=indexEnd )
       {
            tmpElement=(EventElement)eventDataList.get(i);
        
            if (tmpElement.getAclOk())
            {
               if( tmpElement.getFirst()!=null)
               {
                  tempBuffer.append(new StringBuffer(StringPadder.fitToWidth(tmpElement.getName(),maxNameLength)).append(": ").toString());
            
                  // BINHEX categories are shown as a hex view of eventData built from the
                  // element's first value.
                  if((tmpElement.getCategory()!=null)&&(tmpElement.getCategory().startsWith("BINHEX")))
                  {
                    tmpString = DataFormat.formatHexDataForHexView(eventData, tmpElement.getFirst());
                  }
                  else
                  {
                   tmpString = tmpElement.getFirst();
                  }
                  if(tmpString.length()==0)
                  {
                            tempBuffer.append("\n ");
                  }
                  else
                  {
                     tokenizer=new StringTokenizer(tmpString,"\u00a7");
                     blocks=tokenizer.countTokens();
                     positionField =tempBuffer.length(); 
                     if( blocks!= 1)
                     {
                          for(int position=0; position<blocks;position++)
                          {
                             tempBuffer.append(new StringBuffer(tokenizer.nextToken()).append("\n ").toString());
                             if((position+1)<blocks)
                                for(int k=0; k<maxNameLength+2;k++)
                                  tempBuffer.append(" ");
                          }  
                     }
                     else
                     {
                        tempBuffer.append(new StringBuffer(tmpString).append("\n ").toString());
                     } 

                     if ( (!((FormattedValue)tmpElement.getValuesList().getFirst()).isDefault()) && (fmtList!=null) )
                     {
                          // The recorded length leaves out the trailing "\n " that closes the
                          // value.
                          fmtList.add(new FieldFormattingData(offset+positionField,tempBuffer.length()-positionField-2,(FormattedValue)tmpElement.getValuesList().getFirst()));
                     }
                  }
               } 
            }
            i++;
         }
   return(tempBuffer.toString());
  }


  //==========================================================================

  private EventElement  createNumberingElement( int indexStart, int indexEnd, int i0)
  {
    // Builds the "#NO " column for a table, holding "1" to "i0" as text. It returns null when
    // there is no list, or when the scan has passed indexEnd without finding an ACL-approved
    // element, so getRepeated draws no table for such a range.
    EventElement               tmpFieldElement;
    EventElement               tmpElement=null;
    int         i=indexStart;
    int         j=0; 

     
    if (eventDataList ==null)
      return(null);

    // Make sure that packages are not empty
    while ((i>=0) && (i<eventDataList.size()))
    {
      tmpElement=(EventElement)eventDataList.get(i);
      if (tmpElement.getAclOk())
        break;
      else
        if(i>indexEnd)
          return(null);
      i++;
    }

   if (tmpElement==null)
   {
     return(null);
   }
    
    tmpFieldElement = new EventElement("#NO ",true);
    // For i0 = 3 the column holds "1", "2" and "3", one per row.
    for (j=0;j<i0;j++)
        tmpFieldElement.addToList(String.valueOf(j+1)); 
    
    return(tmpFieldElement); 
  }


//======================returns the number of Acl approved elements==========
  private int countAclElements(int startIndex, int endIndex)
  {
     // Counts approved elements from startIndex to endIndex inclusive; endIndex must be a valid
     // list index.
     int counter=0;
     EventElement tmpElement;
     for (int i=startIndex; i<=endIndex; i++)
     {
            tmpElement=(EventElement)eventDataList.get(i);
            if(tmpElement.getAclOk())
                counter++;
     }
      
     return(counter);

  }

  /**
   * Builds the header labels of the approved elements, each padded or cut to its width and
   * followed by a space.
   */
  private LinkedList collectLabels(int startIndex, int endIndex )
  {
    LinkedList               labelList= new LinkedList(); 
    int         maxWidth = 0;
    EventElement               tmpElement;

    for (int i=startIndex;i<=endIndex;i++)
    {
      tmpElement=(EventElement)eventDataList.get(i);
      if (tmpElement.getAclOk())
      {  
        // Width rule: the position of a ';' after the first character, else the larger of name
        // length and entry length, so "COUNT;x" gets width 5.
        maxWidth=tmpElement.getName().length();
        if(tmpElement.getName().indexOf(';')>0)
          maxWidth=tmpElement.getName().indexOf(';');
        else if (maxWidth<tmpElement.getEntryLength())
          maxWidth=tmpElement.getEntryLength();
        String tmp = StringPadder.fitToWidth(tmpElement.getName(),maxWidth);
        if(tmp!=null)
          labelList.add(labelList.size(), new StringBuffer(tmp).append(" ").toString());
      }
    }
     return(labelList);
  }


  private String maxEntriesMessage()
  {
    // The limit is reported in the text; getRepeated itself does not drop rows.
    return("Only "+maxEntries+ " entries are shown:\n\n");
  }

  
  /**
   * Largest number of values held by an approved element in the range; this is the number of table
   * rows.
   */
  private int maxValuesCount( int indexStart, int indexEnd)
  {
       EventElement               tmpElement;
       int max=0;

      for (int i=indexStart;i<=indexEnd;i++)
      {
        tmpElement=(EventElement)eventDataList.get(i);
        if (tmpElement.getAclOk())     
          max= ((max<tmpElement.getValuesListSize())?tmpElement.getValuesListSize():max);
     }

    return(max);
  }

  /**
   * Writes the remaining blocks of multi-block cells as continuation lines: each token is indented
   * to one less than the start of its column, taken from positions through columnID. Returns null
   * when no cell had more than one block.
   */
  private String joinTokens( LinkedList tokenList, int[] positions,int[] columnID )
  {
      StringBuffer buffer = new StringBuffer();
      StringTokenizer[] tList = null;

      if (tokenList.isEmpty())
         return(null);
     
      tList = new StringTokenizer[tokenList.size()];
      for (int j=0;j<tokenList.size();j++)
        tList[j]=(StringTokenizer)tokenList.get(j);


      for (int counter = 0; counter < tList.length; counter++)
      while(tList[counter].hasMoreTokens())
      {
          buffer.append(StringPadder.spaces(0,positions[columnID[counter]]-1));
          buffer.append(new StringBuffer(tList[counter].nextToken()).append("\n").toString());
       }
      return(buffer.toString());
  }



//============================ getRepeated ===========================
  public String getRepeated(int indexStart, int indexEnd, int offset, LinkedList fmtList)
  {
    // Renders indexStart..indexEnd as a table: a header row with "#NO " and the element labels,
    // then one row per value index with each cell padded to the next header position, and
    // continuation lines after each row. positions holds buffer offsets of the header columns,
    // which the rows use for alignment.
    StringBuffer  tempBuffer;
    EventElement               tmpFieldElement;
    EventElement               tmpElement;
    int         i=indexStart;
    int         i0;
    int         j=0; 
    int         j0;
    String      tmpString;
    LinkedList       tmpList;
    StringTokenizer  tokenizer;
    String           eName    = "";
    int              maxWidth = 0;

    if (eventDataList ==null)
      return(null);


    tempBuffer= new StringBuffer("\n ");

    // The notice is put at the very front, before any header text.
    if (maxValuesCount(indexStart,indexEnd)>maxEntries)
      tempBuffer.insert(0,maxEntriesMessage());
 
    EventElement numberElement0=createNumberingElement(indexStart,indexEnd,maxValuesCount(indexStart,indexEnd));
    // A range with no visible field has no table.
    if (numberElement0==null)
      return(null);
    
    int aclElements=countAclElements(indexStart,indexEnd);    

    LinkedList  leadingString = collectLabels(indexStart, indexEnd);
    leadingString.add(0,numberElement0.getName());

    // One slot for the number column plus one per approved element.
    int[] positions=new int[aclElements+1];

    j=0;
    i=0;
    j0=0;
    while(i<leadingString.size())
    {
        maxWidth=0;
        positions[j0]=tempBuffer.length();
        eName=(String)leadingString.get(i);

        // Header column i belongs to the i-th approved element counted from indexStart; its label
        // is widened to fit the widest value that element holds.
        if(i>0)
        {
          j0=0;
          int k=0;
          do
          {
            tmpFieldElement=(EventElement)eventDataList.get(indexStart+k);
          if (tmpFieldElement.getAclOk())
            j0++;
          k++;
          }
          while(k<eventDataList.size() && j0 <i);
          if(tmpFieldElement==null)
            break;
          for (int k0=0;k0<maxValuesCount(indexStart,indexEnd);k0++)
          {
             if ((tmpFieldElement.getCategory()!=null) && (tmpFieldElement.getCategory().startsWith("BINHEX")))
                tmpString=DataFormat.formatHexDataForHexView(eventData, tmpFieldElement.getFirst());
             else
               tmpString=tmpFieldElement.getValue(k0);
             if (tmpString!=null)
             {
              if(!tmpString.endsWith("\r\n"))
                tmpString=tmpString.trim();
              if (tmpString.length()>maxWidth)
                   maxWidth=tmpString.length();
             }
          }
        }

       if (eName.length()<maxWidth)
        eName=new StringBuffer(eName).append(StringPadder.spaces(eName.length(),maxWidth+1)).toString();

       tempBuffer.append(eName);
       i++;
       j0++;
    }
   
    i=indexStart;

    tempBuffer.append("\n ");

    tmpList= new LinkedList();

    int[]  positions0= new int[aclElements];
    j=0;
    j0=0;
    i0=0;
    // i walks the columns and i0 the rows; at the last column of a row i returns to indexStart and
    // i0 moves on.
    while ((i<=indexEnd) && (i0<maxValuesCount(indexStart, indexEnd)))
    {
      // Every row starts with its number from the "#NO " column, padded to the first data column.
      if (i==indexStart)
      {
         tmpString=numberElement0.getValue(i0);
           if(tmpString!=null)
           {
             tempBuffer.append(tmpString  );
             if( j0< positions.length-1)
               tempBuffer.append(StringPadder.spaces(tmpString.trim().length()+positions[j0], positions[j0+1]))  ;     
           }
        j0++;
      } 
     
      tmpElement=(EventElement)eventDataList.get(i);
      if (tmpElement.getAclOk())
      {
        tmpString=tmpElement.getValue(i0);
        // A value missing from a shorter list ends the whole table at once.
        if (tmpString==null)
          return(new StringBuffer(tempBuffer.toString()).append("  ").toString());

        int          tmpStringCount;
        tokenizer = new StringTokenizer(tmpString,"\u00a7");
        tmpStringCount=tokenizer.countTokens();


        int startP=tempBuffer.length();
          
        // A cell holding "break" closes the table with a notice.
        if(tmpString.equalsIgnoreCase("break"))
        {
          tempBuffer.append("\n\nBreak conditioned reached!");
          break;
        }


      if((tmpElement.getCategory()!=null)&&(tmpElement.getCategory().startsWith("BINHEX")))
    {
          tmpString = DataFormat.formatHexDataForHexView(this.eventData,tmpElement.getFirst());
    }
        else if (tmpStringCount>1)
        {

          if(tmpStringCount==1)
          {
             tempBuffer.append(new StringBuffer(tmpString.substring(0,tmpElement.getEntryLength())).append(" ").toString());
          }
          else
          {
           // Only the first block goes into the row; the tokenizer, which still holds the rest, is
           // kept with its column index for joinTokens.
           tmpString=tokenizer.nextToken();
           if(!tmpString.endsWith("\r\n"))
                       tmpString=tmpString.trim();
           tempBuffer.append(tmpString);
           tmpList.add(tmpList.size(), tokenizer);
           positions0[j++]=j0;
          }
        }
        else
         {
         if(!tmpString.endsWith("\r\n"))
                        tmpString=tmpString.trim();
          tempBuffer.append(tmpString);
         }

                        
          // Non-default formats are recorded at offset plus their position in this buffer, so
          // callers get positions in the combined text.
          if ( (!((FormattedValue)tmpElement.getValuesList().get(i0)).isDefault()) && (fmtList!=null) && ((tempBuffer.length() - startP)>0))
          {
            fmtList.add(new FieldFormattingData(offset+startP,(tempBuffer.length() - startP),(FormattedValue)tmpElement.getValuesList().get(i0)));
          }
          // Pads the cell so the next one starts at the next header position.
          if( j0< positions.length-1)
          {
             tempBuffer.append(StringPadder.spaces((positions[j0]+tmpString.trim().length()),positions[j0+1]));
          }
          j0++;
      }

      // End of a row: newline, continuation lines, a leading space for the next row, and fresh
      // lists for the next row.
      if (i==indexEnd)
      {
        j=0;
        j0=0;
        i=indexStart;
        i0++;
        tempBuffer.append("\n");
        tmpString=joinTokens(tmpList,positions,positions0);
        if ((tmpString!=null) && (tmpString.length()>0))
          tempBuffer.append(tmpString);
        tempBuffer.append(" ");
        positions0= new int[aclElements];
        tmpList= new LinkedList();
      }
      else
      {
        i++;
      }
    } 
    return(tempBuffer.toString());
  }


//=========================================================================
   public void  setEventTreeIndex(int treeIndex)
  {
      eventTreeIndex= treeIndex;
   }

   public int  getEventTreeIndex()
  {
      return(eventTreeIndex);
   }

   public int  getDataSize()
   {
      // Bytes from the position stored at byte 12 to the end; a 100-byte record with 40 there
      // gives 60.
      return(eventData.length - DataFormat.getValueAsInt(eventData,12));
    }
   
   public boolean sort(LinkedList sortBySeparators )
    {
         FormattedValue tmpFormattedValue;
         int size=0;

         // Sorts table rows by the named key columns in order. It returns false without changing
         // anything when a key is missing, hidden or has a different number of values from the
         // first key.
         if(sortBySeparators==null)
            return(false);

         EventElement eventElement;
         for(int count=0; count < sortBySeparators.size();count++)
         {
             eventElement= getEventElementByName((String)sortBySeparators.get(count));
             if(eventElement==null)
                return(false);
         }
         size=(getEventElementByName((String)sortBySeparators.get(0))).getValuesListSize();
         for(int count=0; count < sortBySeparators.size();count++)
         {
             if((getEventElementByName((String)sortBySeparators.get(count))).getValuesListSize()!=size)
                return(false);
         }

         // The rows to reorder are the block of adjacent approved elements around the first key
         // that have the same value count; hidden elements inside the block are skipped, not
         // counted as ends.
         int top=getEventElementIndex((String)sortBySeparators.get(0));
         int min=top;
         int max=top;
         int i=top;
         while (i>0)
         {
            eventElement=(EventElement)getEventDataList().get(i-1);
             if (eventElement.getAclOk())
               {
                  if (eventElement.getValuesListSize()==size)
                  {
                       i--;
                       min=i;
                   }
                  else
                      break;
             }
            else
                 i--;
          }
          i=getEventElementIndex((String)sortBySeparators.get(0));
          while (i<getEventDataList().size()-1)
          {
            eventElement=(EventElement)getEventDataList().get(i+1);
             if (eventElement.getAclOk())
               {
                   if (eventElement.getValuesListSize()==size)
                   {
                        i++;
                        max=i;
                   }
                   else
                       break;
             }
              else
                 i++;
          }
          LoggerCommand.getInstance().execute("FINER",eventType, "sort()", new StringBuffer("Sort for ").append(getEventName()).append(" starts at ").append(min).append(" ends at ").append(max).toString());
          // Exchange sort: each pair of rows is compared and swapped in every approved element of
          // the block, so every column of a row moves together.
          for(int row0=0;row0<size-1;row0++)
          {
             for(int row1=row0+1;row1<size;row1++)
             {
                 String val1 ="";
                 String val2 = "";
                 int count =0;
                 while(count<sortBySeparators.size())
                 {
                     eventElement=getEventElementByName((String)sortBySeparators.get(count));
                     if(eventElement.getAclOk())
                     {
                       val1 = (eventElement.getValue(row0)).trim();
                       val2 = eventElement.getValue(row1).trim();
                       // Values are trimmed and left-padded with spaces to equal length so numbers
                       // compare by size: "9" and "10" become " 9" and "10", and " 9" sorts first.
                       while(val1.length()<val2.length())
                           val1=new StringBuffer(" ").append(val1).toString();
                       while(val2.length()<val1.length())
                           val2=new StringBuffer(" ").append(val2).toString();
                       // A greater value, or a no-data value in the earlier row, swaps the rows; a
                       // smaller value keeps them; only equal values move on to the next key.
                       if ((val1.compareTo(val2)>0)||(val1.indexOf("no_data_to_display")>0))
                       {
                          for(i=min;i<=max;i++)
                           {
                             eventElement=(EventElement)this.getEventDataList().get(i);
                         if (eventElement.getAclOk())
                             {
                                 tmpFormattedValue = (FormattedValue)eventElement.getValuesList().get(row0);
                                 eventElement.replaceValue(row0,(FormattedValue)eventElement.getValuesList().get(row1));
                                 eventElement.replaceValue(row1,tmpFormattedValue);
                          }
                       }
                       break;
                     }
                     else if (val1.compareTo(val2)<0)
                         break;
                  }
                  count++;
               } 
           }
        }
    return(true);
 }

   public long getTimeStamp()
   {
       String tmp;

      // Reads the first values of the elements named "TIME STAMP" and "DATE STAMP"; without
      // either, 0 is returned.
      EventElement eventElement=getEventElementByName("TIME STAMP");
      if(eventElement==null)
        return(0l);
      tmp = eventElement.getFirst();
      EventElement dateElement =getEventElementByName("DATE STAMP");
      if(dateElement==null)
         return(0l);

      String date=dateElement.getFirst();

      // Expects "hh:mm:ss" and "dd.mm.yy". "12:30:00" with "05.03.07" gives 5 March 2007,
      // 12:30:00, in the default time zone. A number format error or a missing part returns 0.
      StringTokenizer val = new StringTokenizer(tmp,":");
     try
     {
         int hour=Integer.parseInt(val.nextToken());
        int minute=Integer.parseInt(val.nextToken());
        int second=Integer.parseInt(val.nextToken());
        val = new StringTokenizer(date,".");
        int day=Integer.parseInt(val.nextToken());
        int month=Integer.parseInt(val.nextToken())-1;
        int year= Integer.parseInt(val.nextToken());
        // Two-digit years below 90 fall in the 2000s and the rest in the 1900s, so "89" is 2089
        // and "95" is 1995.
        if(year<90)
          year+=2000;
        else
          year+=1900;
        GregorianCalendar cal = new GregorianCalendar(year,month,day,hour,minute,second);
        // The result is also stored in timeStamp.
        timeStamp=cal.getTimeInMillis();
        return(timeStamp);
     }
     catch (NumberFormatException | NoSuchElementException e1)
     {
        LoggerCommand.getInstance().execute("FINER",eventType, "getTimeStamp()", new StringBuffer("Exception ").append(e1.getMessage()).toString());
     }
     return(0l);
   }
   
   public void addEventElement(EventElement element4add)
   {
      if (eventDataList ==null)
          eventDataList = new LinkedList();
      // Added elements are always marked approved, so the name lookups and the render methods
      // include them.
      element4add.setAclOk(true);
      eventDataList.add(element4add);
   }

//============================ setRepeatOffset =====================

  public void setRepeatOffset(int repeatOffset)
  {
    // Replaced by the descriptor's value on the next storeEvent or decodeEventData when a
    // descriptor is set.
    this.repeatOffset = repeatOffset;
  }

  /**
   * Render path used when there is no repeat plan, for example for elements added with
   * addEventElement. Here fields 0..repeatOffset are all non-repeated, so repeatOffset 3 gives
   * lines for 0..3 and a table from 4 on, whereas buildRepeatPlan starts the table at field 3
   * itself.
   */
  private String buildEventData(LinkedList fmtList)
  {
      String tableDescription="";
      String nonRepeatedDescription="";

    if (eventDataList ==null)
      return("");
    if( repeatOffset==255)
    {
      nonRepeatedDescription=getNonRepeated(0, eventDataList.size()-1, 0, fmtList);
    }
    else
    if (repeatOffset!=0)
    {
          nonRepeatedDescription=getNonRepeated(0,repeatOffset,0,fmtList);
          tableDescription = getRepeated((repeatOffset+1), eventDataList.size()-1, nonRepeatedDescription.length(), fmtList);
        }
    else
    {
        // With repeatOffset 0 the non-repeated text is empty, so the table starts at offset 0.
        tableDescription = getRepeated(0, eventDataList.size()-1, nonRepeatedDescription.length(), fmtList);
    }

    return(new StringBuffer().append(nonRepeatedDescription).append(tableDescription).toString());
  }

  /**
   * Renders the decoded event and fills fmtList with formatting positions for it.
   */
  public String getEventData(LinkedList fmtList)
  {
      String     nonRepeatedString;
      String     repeatedString;
      StringBuffer returnString;
      int        offset=0;
 

      // Any earlier contents of fmtList are cleared so its positions only refer to this result.
      if( fmtList!=null)
        fmtList.clear();
      
      LinkedList resultList=new LinkedList();
      if(repeatPlan ==null)
        return(buildEventData(fmtList));
     
      // An empty plan, left by an out-of-range repeatOffset, renders as "empty".
      if (repeatPlan.isEmpty())
        return("empty");

      ListIterator  it =repeatPlan.listIterator();
      while (it.hasNext())
      {
          BlobRange range=(BlobRange)it.next();
          
          if (!range.isActive())
          {
             nonRepeatedString =getNonRepeated(range.getStart(),range.getEnd(),offset,fmtList);
             if(nonRepeatedString!=null)
             {
               resultList.add(resultList.size(),nonRepeatedString);
               // Each part is followed by a "\n" when joined, hence the +1, which keeps the
               // fmtList positions aligned with the final string.
               offset+=nonRepeatedString.length()+1;
             }
          }
          else
          {
             repeatedString = getRepeated(range.getStart(),range.getEnd(),offset,fmtList);
             // Ranges that render to null, such as a repeated range with no approved field, add
             // nothing and do not move the offset.
             if(repeatedString!=null)
             {
               resultList.add(resultList.size(),repeatedString);
               offset+=repeatedString.length()+1;
             }
          }
      }

      returnString = new StringBuffer();
      ListIterator  li = resultList.listIterator();
      while (li.hasNext())
      {
        returnString.append(new StringBuffer((String)li.next()).append("\n").toString());
      }

      return(returnString.toString()); 
  }

}
