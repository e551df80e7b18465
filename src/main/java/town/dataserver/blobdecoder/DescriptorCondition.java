/*
 * Holds a condition's id, link type and count limit, where each call to isLimitReached advances a
 * counter that starts at one until it equals the limit.
 */
package town.dataserver.blobdecoder;

public class DescriptorCondition {
	
	public static final byte TYPE_PLAIN = 1;
	public static final byte TYPE_AND = 2;
	public static final byte TYPE_SEPARATOR = 3;
	private int id;
	private int limit;
	private byte type;
	private int count = 1;  // counting starts at one
	
	public DescriptorCondition(int id, int number, byte type) {
		this.id = id;
		this.limit = number;
		this.type = type;
	}
	
	/**
	 * Leaves type at its default of zero and folds the three numbers into one limit.
	 */
	public DescriptorCondition(int id, int multiplies, int compareWith, int division) {
		this.limit = multiplies * compareWith + division;
		this.id = id;
	}
	
	/**
	 * With limit 3, successive calls return false, false, true, and then true from then on, since
	 * count stops advancing once it equals the limit.
	 */
	public boolean isLimitReached() {
		if (count == limit) return true;
		count++;
		return false;
	}
	
	public int getId() {
		return id;
	}
	
	public byte getType() {
		return type;
	}

}
