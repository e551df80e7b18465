/*
 * Holds one named event field together with an ordered list of FormattedValue items and a display
 * width. The width starts from the name, and each value added through addToList can only widen it;
 * setEntryLength overwrites it outright. Value lookups return null while the list has not been
 * created. Index errors in replaceValue and roundValue are logged at FINER level and otherwise
 * ignored.
 */
package town.dataserver.blobdecoder;

import com.ibm.ts.citi.logging.LoggerCommand;

import java.io.Serializable;
import java.util.LinkedList;

import town.dataserver.blobdecoder.descriptor.FormatterValues;
import town.dataserver.tools.DataFormat;

public class EventElement implements Serializable {
	private static final long serialVersionUID = 3047619637695821748L;
	private final String loggerName="eElement";
    private String name;
    private String category;
    private int dataSize;
    private LinkedList valuesList;  
    private boolean aclOk;
    private int entryLength;
    
    
    public EventElement() {
    }
    
    public EventElement(String name) {      
	    this.name = name;
	    setEntryLength(name);
    }
    
    public EventElement(String name, boolean aclOk) {      
	    this.name = name;
	    this.aclOk = aclOk;
	    setEntryLength(name);
    }
    
    public EventElement(String name, String value, FormatterValues formattingValues) {      
	    this.name = name;
	    
	    // A missing formatter falls back to a fresh FormatterValues. The width then becomes the
	    // longer of value and name, measured by setEntryLength, so value "abcd;" with name "ab"
	    // gives 4.
	    if (formattingValues == null) {
	        formattingValues = new FormatterValues();
	    }
	    addToList(value, value.length(), formattingValues);
	    
	    if (value.length() > name.length()) {
	        setEntryLength(value);
	    } else {
	        setEntryLength(name); 
	    }	 
    }
    
    public void setName(String name) {
       this.name = name;
    }
    
    public void setCategory(String category) {
        this.category = category;
    }
    
    public void setDataSize(int dataSize) {
    	this.dataSize = dataSize;
    }
    
    public void setEntryLength(String value) {
        // A trailing semicolon after trimming is not counted, so " ab; " gives 2. "ab " without
        // one gives 3 because the untrimmed length is used.
        if ( value.trim().endsWith( ";" ) ) {
            this.entryLength = value.trim().length() - 1;
        } else {
            this.entryLength = value.length();
        }
    }
    
    public void setEntryLength(int value) {
          this.entryLength = value;
    }
    
    public String getName(){
       return name;
    }
    
    public String getCategory(){
        return category;
    }
    
	public int getDataSize() {
		return this.dataSize;
	}
    
	public int getEntryLength() {
		return this.entryLength;
	}
    
    public boolean getAclOk() {
        return aclOk;
    }
    public void setAclOk(boolean aclOk) {
        this.aclOk = aclOk;
    }
    
    public void addToList(String value, int entrySize, FormatterValues formattingValues) {
        if (valuesList == null) {
            valuesList = new LinkedList();
        }  
        
        // entrySize is the caller's width for the value and need not equal its text length.
        if (this.entryLength < entrySize) {
            this.entryLength = entrySize;
        }
        valuesList.add(valuesList.size(), new FormattedValue(value, formattingValues));      
    } 
    
    public void addToList(String value) {
        if (valuesList == null) {
            valuesList = new LinkedList();
        }  
        
        if (this.entryLength < value.length()) {
            this.entryLength = value.length();
        }
        valuesList.add(valuesList.size(), new FormattedValue(value, new FormatterValues()));      
    } 
    
    public LinkedList getValuesList() {
        return valuesList;
    }
    
    
    /**
     * An existing but empty list makes get(0) throw IndexOutOfBoundsException here, unlike
     * getLast.
     */
    public String getFirst() {
        if (this.valuesList != null) {
            return ((FormattedValue)this.valuesList.get(0)).getText();
        }
        return null;
        
    }
    public String getLast() {
        if (this.valuesList != null && !this.valuesList.isEmpty()) {
            return ((FormattedValue)this.valuesList.getLast()).getText();
        }
        return null;
        
    }
    
    /**
     * A negative index passes the size check and makes get throw.
     */
    public String getValue(int i) {
        if (this.valuesList != null && valuesList.size() > i) {
            return ((FormattedValue)this.valuesList.get(i)).getText();
        }
        return null;
        
    }
    
    public int getValuesListSize() {
        if (valuesList != null) {
            return valuesList.size();
        } else {
            return 0;
        }
    }
    
    /**
     * Does nothing when no value was ever added.
     */
    public void replaceValue(int index, FormattedValue entry) {
        if (valuesList != null) {
            try {
                this.valuesList.set(index, entry);
            } catch (IndexOutOfBoundsException e) {
                LoggerCommand.getInstance().execute("FINER", this.loggerName, "replaceValue()", e.getMessage());
            }
        }
    }
    
    /**
     * The list lookup runs before the rounding argument is built, so an index beyond the list
     * throws at once and is only logged.
     */
    public void roundValue(int index, int resultDigits) {
        if (valuesList != null) {
            try {
                ((FormattedValue)valuesList.get(index)).setText(DataFormat.round(getValue(index), resultDigits));
            } catch (IndexOutOfBoundsException e) {
                LoggerCommand.getInstance().execute("FINER", this.loggerName, "roundValue()", e.getMessage());
            }
        }
    }
    
}
