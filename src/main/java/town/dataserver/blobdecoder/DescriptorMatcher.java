/*
 * Picks the descriptor element that applies to an event. For each descriptor group, each entry's
 * key event is looked up by name or id, and one of its field values is tested against a wildcard
 * pattern. The entry's result is recorded in groupMatches together with its link type, and the
 * group is then evaluated as a whole. Elements whose model tag equals the entry tag of a matched
 * group become candidates. Control-field matching chooses among the candidates, falling back to a
 * candidate with no active control field, then to a default element. groupMatches is shared state
 * that is emptied after every group.
 */
package town.dataserver.blobdecoder;

import com.ibm.ts.citi.logging.LoggerCommand;

import java.util.LinkedList;

import town.dataserver.blobdecoder.descriptor.BlobElement;
import town.dataserver.blobdecoder.descriptor.DescriptorElement;
import town.dataserver.blobdecoder.descriptor.ValueListEntry;
import town.dataserver.tools.WildcardMatcher;

public class DescriptorMatcher {
	
	private static String LOG_TAG = "GetModel";

	
	private LinkedList groupMatches = new LinkedList();
	private LinkedList descriptorGroups;
	private LinkedList events;
	LinkedList elements;
	LinkedList candidates; 
	int[] keyIndexes;

	
	public DescriptorMatcher(LinkedList events, LinkedList descriptorGroups, LinkedList elements, int[] keyIndexes) {
		this.elements = elements;
		this.events = events;
		this.descriptorGroups = descriptorGroups;
		this.keyIndexes = keyIndexes;
	}

	
	/**
	 * Returns the first element that has no active control field and model tag 0, or null if there
	 * is none or if elements is null.
	 */
	public DescriptorElement getDefaultElement() {
		
		if (elements == null) {
			return null;
		}
			
		for (int j = 0; j < elements.size(); j++) {
			DescriptorElement e = (DescriptorElement) elements.get(j);
			if (!e.getControlFieldActive()) {
				if (e.getModelTag() == 0) {
					return e;
				}
			}
		}

		return null;
	}

	
	public DescriptorElement getDescriptor(Event ev) {

		DescriptorElement result = null;
		
		if (descriptorGroups == null) {
			return null;
		}
		
		// A single element with model tag 0 is returned without any matching; otherwise the
		// general group logic below runs.
		if (elements.size() == 1) {  // return single one, no match needed
			
			DescriptorElement e = (DescriptorElement) elements.getFirst();
			if (e.getModelTag() == 0) {
				return e;
			}
			
		}
			
		// general match logic for several descriptors
		
		candidates = new LinkedList();

		for (int i = 0; i < descriptorGroups.size(); i++) {
			
			ValueListEntry g = (ValueListEntry) descriptorGroups.get(i);
			LinkedList entries = g.getEntries();
					
			for (int j = 0; j < entries.size(); j++) {
				
				BlobElement el = (BlobElement) entries.get(j);
				Event e = this.findKeyEvent(el);
						
				boolean isMatched = false;
				if (e != null) {
					if (matchesKey(e, el)) {
						isMatched = true;
					}
				}
				// The entry's link type decides how the next entry's result is combined in
				// evaluateGroup.
				MatchEntry me = new MatchEntry(isMatched, el.getLink());
				groupMatches.add(me);
			}
					
			if (isGroupMatched()) {
				
				for (int m = 0; m < elements.size(); m++) {
					DescriptorElement e = (DescriptorElement) elements.get(m);
					if (e.getModelTag() == g.getHeader().getEntryTag()) {
						candidates.add(e);
						LoggerCommand.getInstance().execute("FINER", LOG_TAG,
								"getDescriptor()", "Added model list entry: "
										+ g.getHeader().getEntryTag());
					}
				}
			}
			// Without this reset, one group's results would carry over into the evaluation of the
			// next group.
			groupMatches = new LinkedList();  // reset model matched list
		}
		
		if (!candidates.isEmpty()) {
			// A candidate accepted by the control-field matcher wins; if none is accepted, the
			// first candidate with no active control field is used.
			result = findMatchingElement(candidates, ev);
			for (int i = 0; result == null && i < candidates.size(); i++) {
				DescriptorElement de = (DescriptorElement) candidates.get(i);
				if (!de.getControlFieldActive()) {
					result = de;
					break;
				}
			}
		}

		if (result == null) {
			result = getDefaultElement();
		}
		
		
		return result;
	}

	
	// method finds the first matched event(if name specified, if not then search in events as id block)
	private Event findKeyEvent(BlobElement el) {
			
		// An entry with a name is found by name and 1-based occurrence; otherwise id 0 means it
		// has no key event.
		Event result = null;
		    
			if (el.getName().length() != 0) {
				result = this.findEventByName(el.getName().trim(), el.getNumber());
			} else {
				if (el.getId() == 0)
					return null;
				result = this.findEventById(el.getId(), el.getVersion(), el.getNumber());
			}
						
			if (result == null) {
		        return result;
		    }
		    return result;
	}

	
	/**
	 * Binds the first candidate to the event, decodes the event up to a candidate's control field
	 * if it has no data yet, and returns the first candidate the matcher accepts.
	 */
	private DescriptorElement findMatchingElement(LinkedList list, Event e) {
			
			ControlFieldMatcher matcher = new ControlFieldMatcher();
			DescriptorElement result = (DescriptorElement) list.getFirst();
			
			e.setDescElement(result);
			for (int m = 0; m < list.size(); m++) {
				DescriptorElement de = (DescriptorElement) list.get(m);
				if (e.getEventDataList() == null) {
					if (de.getControlFieldName().trim().length() != 0) {
						e.decodeEventUntil(de.getControlFieldName(), keyIndexes);
					}
				}
				if (matcher.matches(de, e))
					return de;
			}
			
			return null;
		}
	
	
	private boolean matchesKey(Event e, BlobElement el) {
		
		EventElement elm = e.getEventElementByName(el.getFieldName());
		if (elm != null) {
			// The field number is 1-based, so it is converted to a 0-based value index.
			String value = elm.getValue((el.getFieldNumber() - 1));
			if (value != null)
				return WildcardMatcher.matches(el.getComparePattern(), value);
			else 
				return false;
		} else {
			LoggerCommand.getInstance().execute("WARNING", LOG_TAG, "compareKeyElement()", "key element: " + el.getFieldName() + " not found");
			return false;
		}
	}

	
	 private boolean isGroupMatched() {
		    
		    if (this.groupMatches.isEmpty()) 
		    	return false;		    
		    
			int nSeparators = countSeparators();
			return evaluateGroup(nSeparators);
		    
		}

	 
	 /**
	  * Each entry is combined with the previous result according to the previous entry's type: AND
	  * combines it with and, type 5 combines its negation with and, and separator closes a segment
	  * and restarts with this entry. Any other type leaves the result unchanged. The closed
	  * segments are then joined with or. For example, with [true, AND], [false, SEPARATOR], [true,
	  * PLAIN], the segments are false and true, so the group matches.
	  */
	 private boolean evaluateGroup(int nSeparators) {
			
			boolean[] sepResult = new boolean[nSeparators + 1];
			
			boolean data = ((MatchEntry) this.groupMatches.get(0)).getMatched();
			byte type = ((MatchEntry) this.groupMatches.get(0)).getType();
		
			int ndx = 0;
			for (int i = 1; i < this.groupMatches.size(); i++) {
				MatchEntry me = (MatchEntry) this.groupMatches.get(i);
				
				// type 5 negates the following match
				if (type == 5)
					data &= !me.getMatched();
				if (type == DescriptorCondition.TYPE_AND)
					data &= me.getMatched();

				if (type == DescriptorCondition.TYPE_SEPARATOR) {
					sepResult[ndx] = data;
					ndx++;
					if (i < this.groupMatches.size())
						data = ((MatchEntry) this.groupMatches.get(i)).getMatched();
				}
				type = me.getType();
			}
			sepResult[ndx] = data;
			
		
			if (sepResult.length > 0)
				data = sepResult[0];
			for (int i = 1; i < sepResult.length; i++) {
				data |= sepResult[i];
			}
						
			return data;
			
		} 


	 	/**
	 	 * The count sizes the segment array in evaluateGroup.
	 	 */
	 	private int countSeparators() {
			
			int result = 0;
			for (int i = 0; i < this.groupMatches.size(); i++) {
				MatchEntry me = (MatchEntry) this.groupMatches.get(i);
				if (me.getType() == DescriptorCondition.TYPE_SEPARATOR)
					result++;
			}
			return result;
			
		}

	 /**
	  * Compares names trimmed and case-insensitively and returns the number-th match, counting
	  * from 1.
	  */
	 private Event findEventByName(String name, int number) {
			
			if (events == null) {
				LoggerCommand.getInstance().execute("WARNING",
						LOG_TAG, "indexSearchInEventList()",
						"EventList is not loaded so far!");
				return null;
			}
			int counter = 0;
			for (int eventCounter = 0; eventCounter < events.size(); eventCounter++) {
				Event iter = (Event) events.get(eventCounter);
				if (iter.getEventName().trim().equalsIgnoreCase(name.trim())) {
					counter++;
					if (counter == number) {
						return iter;
					}
				}
			}
			return null;			
		}
	 
	 /**
	  * Only considers events that already have a descriptor element; the 1-based number is
	  * compared with the event's 0-based tree index.
	  */
	 private Event findEventById(int id, int version, int number) {
			
			if (events == null)
				return null;
			for (int eventCounter = 0; eventCounter < events.size(); eventCounter++) {
				Event iter = (Event) events.get(eventCounter);
				if (iter.getDescElement() != null && iter.getBlobID() == id && iter.getBlobVersion() == version
						&& iter.getEventTreeIndex() == (number - 1)) {
					return iter;
				}
			}
			return null;			
		}
	 
	 
	 private class MatchEntry {
			
			private boolean matched;
			private byte type;
			
			public MatchEntry(boolean m, byte t) {
				this.matched = m;
				this.type = t;
			}
			
			public boolean getMatched() {
				return this.matched;
			}
			
			public byte getType() {
				return this.type;
			}	
		
	}

	
}
