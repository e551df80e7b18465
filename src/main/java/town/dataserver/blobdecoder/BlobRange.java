/*
 * Holds an integer start/end pair, flags recording which ends were set, an active state and a byte
 * type tag. isComplete is true only when both ends were set, end is not below start, and the range
 * was initialized by an active-taking constructor or by activate/deactivate. The start-only
 * constructor leaves a range incomplete until one of those is called.
 */
package town.dataserver.blobdecoder;

public class BlobRange
{

	private int start;
	private int end ;
	private boolean active;
	private boolean startSet = false;
	private boolean endSet = false;
	private boolean initialized = false;
	private byte type = 0;

	public BlobRange(int start, int end, boolean active)
	{
		this.start = start;
		startSet = true;
		this.end = end;
		endSet = true;
		this.active = active;
		initialized = true;
	}

	public BlobRange(int start, boolean active)
	{
 		this.start = start;
		startSet = true;
		this.active = active;
		initialized = true;
	}

	public BlobRange(int start)
	{
 		this.start = start;
		startSet = true;
	}

	public boolean isComplete()
	{
		// For example, new BlobRange(5, 3, true) stays incomplete because end 3 is below start 5.
		if(initialized && startSet && endSet && end >= start)
			return true;
		
		return false;
	}

    public int getStart(){ return start; }
    
    public void setStart(int start){ this.start = start; startSet = true; }

    public int getEnd() { return end; }

    public void setEnd(int end) { this.end = end; endSet = true; }

    public boolean isActive() { return active; }

    public void activate() { active = true; initialized = true; }

    public void deactivate() {  active = false; initialized = true; }

	public boolean sameRange(BlobRange neighbour)
	{
		if(neighbour == null)
			return false;
		
		// Only start and end are compared; flags, active state and type are ignored.
		if(start == neighbour.getStart() && end == neighbour.getEnd())
			return true;

		return false;
	}

	public byte getType() { return type; }

	public void setType(byte type) { this.type = type; }

}
