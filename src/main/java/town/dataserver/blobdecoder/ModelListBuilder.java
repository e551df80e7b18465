/*
 * Builds the list of model tags whose descriptor groups match the blob's events, and does this
 * once inside the constructor. For each group entry, the key event is fetched from the blob and
 * decoded if needed. One of its field values is then tested against a wildcard pattern. The entry
 * results are combined into a single group result, and the entry tag of every matching group is
 * kept. getModelTags returns the stored tags as an array.
 */
package town.dataserver.blobdecoder;

import com.ibm.ts.citi.logging.LoggerCommand;

import java.util.LinkedList;

import town.dataserver.blobdecoder.descriptor.BlobElement;
import town.dataserver.blobdecoder.descriptor.ValueListEntry;
import town.dataserver.tools.WildcardMatcher;

public class ModelListBuilder {
	
	private static String LOG_TAG = "MODEL";
	
	private LinkedList modelTags = new LinkedList();
	private LinkedList groupMatches = new LinkedList();	
	private LinkedList descriptorGroups;
	private Blob blob;

	
	public ModelListBuilder(Blob blob, LinkedList descriptorGroups) {
		this.blob = blob;
		this.descriptorGroups = descriptorGroups;
		// Because the list is built here, getModelTags reflects the descriptor groups and blob
		// state at construction time.
		this.buildModelList();
	}
	
	private void buildModelList() {
		
		
		if (this.descriptorGroups == null) {
			
			return;
		}
		
		for (int i = 0; i < this.descriptorGroups.size(); i++) {
			
			ValueListEntry g = (ValueListEntry) this.descriptorGroups.get(i);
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
				ModelMatchEntry me = new ModelMatchEntry(isMatched, el.getLink());
				this.groupMatches.add(me);
			}
						
			if (this.isGroupMatched()) {
				// Tags are not deduplicated, so two matching groups with the same entry tag add it
				// twice.
				this.modelTags.add(new Integer(g.getHeader().getEntryTag()));
				LoggerCommand.getInstance().execute("FINE", LOG_TAG, "buildList()", "Added model list entry: " + g.getHeader().getEntryTag());
			}
			this.groupMatches = new LinkedList();  // reset model matched list
		}
		
	}
	

	private boolean isGroupMatched() {
		
	    if (this.groupMatches.isEmpty()) 
	    	return false;
		
	    // A group with a single entry matches exactly when that entry matched, so its link type is
	    // ignored.
	    if (this.groupMatches.size() < 2) 
	    	return ((ModelMatchEntry) this.groupMatches.getFirst()).getMatched();
	    
		return this.evaluateGroup(this.countSeparators());
	    
	}
	
	
	private Event findKeyEvent(BlobElement el) {
		
		Event result = null;
	    
		// Name lookup is passed a 0-based index (number - 1), while id lookup receives the number
		// unchanged.
		if (el.getName().length() != 0)
		    result = this.blob.getEventByNameAndIndex(el.getName().trim(), el.getNumber() - 1, "event", 0, null);     
		else {
		    if (el.getId() == 0) 
		        return null;
		    result = this.blob.getEventByIdAndVersion(el.getId(), el.getVersion(), el.getNumber());
		}
		
		if (result == null) {
			LoggerCommand.getInstance().execute("WARNING", LOG_TAG, "searchKeyEvent()", "cannot find element: " + el.getName());
			return result;
		}		
		// Decodes the event when it has no data yet, so that matchesKey can read its fields.
		if (result.getEventDataList() == null) {
	        this.blob.decodeEvent(result);
	    }
		return result;
		
	}
	
	
	private boolean matchesKey(Event e, BlobElement el) {
		
		EventElement elm = e.getEventElementByName(el.getFieldName());
		
		if (elm != null) {
			String value = elm.getValue(el.getFieldNumber() - 1);
			if (value != null)
				return WildcardMatcher.matches(el.getComparePattern(), value);
			else 
				return false;
		} else {
			LoggerCommand.getInstance().execute("WARNING", LOG_TAG, "compareKeyElement()", "key element: " + el.getFieldName() + " not found");
			return false;
		}
	}
	
	
	/**
	 * Each segment starts as true and is combined with every entry by and; an entry following a
	 * type-5 entry contributes its negation instead. A separator entry closes its segment after
	 * contributing to it, and the last entry closes the final segment; the segments are then
	 * joined with or. For example, [true, AND], [true, 5], [false, PLAIN] gives true and true and
	 * not false, which is true.
	 */
	private boolean evaluateGroup(int nSeparators) {
		
		boolean[] sepResult = new boolean[nSeparators + 1];
		
		boolean data = true;			
		byte prevType = 0;
		int ndx = 0;
		for (int i = 0; i < this.groupMatches.size(); i++) {
			ModelMatchEntry me = (ModelMatchEntry) this.groupMatches.get(i);
			// type 5 negates the following match
			if (prevType == 5) {
				data &= !me.getMatched();
			} else {
				data &= me.getMatched();
			}
			prevType = me.getType();
			if (me.getType() == DescriptorCondition.TYPE_SEPARATOR) {
				sepResult[ndx] = data;
				ndx++;
				data = true;
			}
			if (i == this.groupMatches.size() - 1)
				sepResult[ndx] = data;
		}
		
		if (sepResult.length > 0)
			data = sepResult[0];
		for (int i = 1; i < sepResult.length; i++) {
			data |= sepResult[i];
		}

		return data;
		
	}

	
	private int countSeparators() {
		
		int result = 0;
		for (int i = 0; i < this.groupMatches.size(); i++) {
			ModelMatchEntry me = (ModelMatchEntry) this.groupMatches.get(i);
			if (me.getType() == DescriptorCondition.TYPE_SEPARATOR)
				result++;
		}
		return result;
		
	}
	
	
	private class ModelMatchEntry {
		
		private boolean matched;
		private byte type;
		
		public ModelMatchEntry(boolean m, byte t) {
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

	
	/**
	 * Returns null rather than an empty array when no group matched.
	 */
	public int[] getModelTags() {
		if (this.modelTags.isEmpty()) return null;
		int[] result = new int[this.modelTags.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ((Integer) this.modelTags.get(i)).intValue();
		}
		return result;
	}
	

}
