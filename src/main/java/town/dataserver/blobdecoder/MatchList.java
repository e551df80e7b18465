/*
 * Turns a field value into descriptive text using numbered match lists. getMatchListEntry parses
 * the value and looks up the list by number. It collects the descriptions of masked entries whose
 * masked bits match, or of the first unmasked entry that matches, and falls back to the list's
 * first default entry when nothing matched. When an event is given and the list enables ACL
 * checks, a matching entry whose ACL is not covered by the event's keys sets
 * matchListRepeateableAclOk to FALSE. The entry type constants feed three predicates: odd types
 * are masked, types 2 to 5 are defaults, and types 4 and 5 also display the value.
 */
package town.dataserver.blobdecoder;

import com.ibm.ts.citi.logging.LoggerCommand;

import java.util.HashMap;
import java.util.LinkedList;

import town.dataserver.blobdecoder.descriptor.MatchListEntry;
import town.dataserver.blobdecoder.descriptor.MatchListValues;
import town.dataserver.tools.AclLookup;

public class MatchList {
    public static String MODULE_NAME = "Match";
    public static final byte ENTRY_TYPE_NOT_SET    = -1;
    public static final byte STANDARD              = 0;
    public static final byte STANDARD_MASK         = 1;
    public static final byte DEFAULT               = 2;
    public static final byte DEFAULT_MASK          = 3;
    public static final byte DEFAULT_DISPLAY       = 4;
    public static final byte DEFAULT_DISPLAY_MASK  = 5;
    
	public static String getMatchListEntry(int matchListNumber, String fieldValue, HashMap matchList, Event event) {
		if (matchList == null) { return null; }
		StringBuffer list = new StringBuffer();

		long value = -1;
		// A value ending in h or H is read as hex up to the first h, so "1F3h" gives 499; anything
		// else is decimal. On a parse failure, value stays -1 and a warning is logged.
		try {
			if (fieldValue.toLowerCase().endsWith("h")) {
				value = Long.parseLong(fieldValue.substring(0, fieldValue.toLowerCase().indexOf("h")),16);
			} else {
			    value = Long.parseLong(fieldValue,10);
			}
		} catch (NumberFormatException e) {
		    LoggerCommand.getInstance().execute("WARNING", MODULE_NAME, "getMatchListEntry()", "Exception " + e.toString());
		}
		
		String description = null;  
		MatchListEntry entry = (MatchListEntry)matchList.get(new Integer(matchListNumber));
		if (entry == null) {
	        return null;
	    }
		
		LinkedList entryValues = entry.getValuesList();
		if (entryValues != null) {
    		MatchListValues defaultValues = findDefaultValues(entryValues);
			
    		for (int i = 0; i < entryValues.size(); i++) {
			    boolean sameValue = false;
    			MatchListValues values = (MatchListValues)entryValues.get(i);
    		    if (isMasked(values.getEntryType())) {
    		        // Mask and expected value are widened to unsigned 32 bits, so a stored -1
    		        // becomes 4294967295 before the AND comparison.
    		        long valueWithMask = values.getValueMask();
    		        if (valueWithMask < 0) {
    		            valueWithMask += 4294967296L;
    		        }
    		        long valueToMask = values.getValue();
    		        if (valueToMask < 0) {
    		            valueToMask += 4294967296L;
    		        }
    		        sameValue = (value & valueWithMask) == valueToMask;
        		    // Every matching masked entry is collected, with descriptions joined by the
        		    // section sign. Masked default types are not collected here.
        		    if (sameValue    // if values are equal
        		            && !isDefaultType(values.getEntryType())) {

        		        if (list.length() != 0) {
                            list.append("\u00A7" + values.getValueDescription());
                        } else {
                            list.append(values.getValueDescription());
                        }
        		    }
    		    } else {
    		        // An unmasked entry matches the exact value, or its negative stored value read
    		        // as an unsigned 32, 16 or 8-bit number, so -1 matches 4294967295, 65535 or
    		        // 255. Default types are not excluded here. The first match ends the loop and
    		        // is appended with no separator.
    		        long valueWithoutMask = values.getValue();
    		        // if values are equal
    		        if (value == valueWithoutMask
    		                || (valueWithoutMask < 0 && value == valueWithoutMask+4294967296L)
    		                || (valueWithoutMask < 0 && value == valueWithoutMask+65536L)
    		                || (valueWithoutMask < 0 && value == valueWithoutMask+256L)) {

                        list.append(values.getValueDescription());
                        if (event != null && entry.getMatchListHeader().getAclEnabled() && !AclLookup.contains(values.getAcl(), event.aclKeyList)) {
                            event.matchListRepeateableAclOk = Boolean.FALSE;
                        }                        	
                        break;       // if we found a matching value, the loop can be aborted
    		        }
		        }
    		}
		
    		// The fallback trims the default description. Masked display types then append a space
    		// and value & mask, in hex if the input was hex, so "1F3h" with mask 0xFF adds " f3".
    		// Unmasked display types append fieldValue with no space.
    		if (list.length() == 0 && defaultValues != null) { // no value was found so use the default value if available
    			if (event != null && entry.getMatchListHeader().getAclEnabled() && !AclLookup.contains(defaultValues.getAcl(), event.aclKeyList)) {
                    event.matchListRepeateableAclOk = Boolean.FALSE;
                }				
    			list.append(defaultValues.getValueDescription().trim());
    			if (isDisplayType(defaultValues.getEntryType())) {
    			    if (isMasked(defaultValues.getEntryType())) {
        			    if (fieldValue.toLowerCase().endsWith("h")) {
    	                    list.append(" " + Long.toHexString(value & defaultValues.getValueMask()));
        			    } else {
                            list.append(" " + (value & defaultValues.getValueMask()));        			        
        			    }
    			    } else {
    			        list.append(fieldValue);
    			    }
    			}
    		}
			description = list.toString();
		}		
	return description;
	}
	
	public static boolean isMasked(int entryType) {
	    if (entryType == STANDARD_MASK
	            || entryType == DEFAULT_MASK
	            || entryType == DEFAULT_DISPLAY_MASK) {
	        return true;
	    } else {
	        return false;
	    }
	}
	
	private static boolean isDefaultType(int entryType) {
	    if (entryType == DEFAULT
	            || entryType == DEFAULT_MASK
	            || entryType == DEFAULT_DISPLAY
	            || entryType == DEFAULT_DISPLAY_MASK) {
	        return true;
	    } else {
	        return false;
	    }
	}
	
    private static boolean isDisplayType(int entryType) {
        if (entryType == DEFAULT_DISPLAY || entryType == DEFAULT_DISPLAY_MASK) {
            return true;
        } else {
            return false;
        }
    }
	
	/**
	 * Returns the first default-type entry in list order, or null if there is none.
	 */
	private static MatchListValues findDefaultValues(LinkedList entryValues) {
	    MatchListValues values = null;
	    for (int i = 0; i < entryValues.size(); i++) {
            values = (MatchListValues)entryValues.get(i);
            if (isDefaultType(values.getEntryType())) {
                return values;
            }
        }
	    return (MatchListValues)null;
	}
}
