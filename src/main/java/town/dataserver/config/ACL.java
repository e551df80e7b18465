/*
 * Maps a license id to an int array of permitted ids; each call builds a fresh array.
 */
package town.dataserver.config;

public class ACL
{
	public static final int ERROR_LOG = 202;
	public static final int DFT_HIST_LOG = 204;
	public static final int POLAR_PLOT = 200;
	public static final int PES_PLOT = 209;
	public static final int BATHTUB_PLOT = 208;
	public static final int SECTOR_BIT_PLOT = 207;
	public static final byte LIC_DDD_OEM = 10;
	public static final byte LIC_DDD_CV = 11;
	public static final byte LIC_DDD_SI = 12;
	public static final byte LIC_DFT4LTO_SI = 99;
	public static final byte DATA_SWEEP = 80;
	public static final byte NO_LICENSE = -1;
	public static final byte LIC_OEM_OPEN = 0;
	public static final byte LIC_DFT4LTO_OEM = 1;
	public static final byte LIC_DFT4LTO_CV = 2;
	public static final byte LIC_DEVELOPER = 111;
	
	/**
	 * Only four ids have their own list. Any other byte, including NO_LICENSE, DATA_SWEEP and the
	 * DDD and SI licenses, falls to the default ids 0 to 19.
	 */
	public int[] getACL(byte licenseId)
	{
		int[] acl = (int[])null;
		switch (licenseId)
		{
		case LIC_OEM_OPEN: 
			acl = buildRange30();
			break;
		case LIC_DFT4LTO_OEM: 
			acl = buildRange40();
			break;
		case LIC_DFT4LTO_CV: 
			acl = buildRange60Extra();
			break;
		case LIC_DEVELOPER: 
			acl = buildRotatingRange256();
			break;
		default: 
			acl = buildRange20();
		}
		return acl;
	}
	
	/**
	 * Holds 0 to 59 plus 104 and 34, with 0 again in the last slot, so 34 and 0 each appear twice.
	 */
	private int[] buildRange60Extra()
	{
		int[] acl = new int[63];
		for (int i = 0; i < 60; i++) {
			acl[i] = i;
		}
		acl[60] = 104;
		acl[61] = 34;
		acl[62] = 0;
		return acl;
	}
	
	private int[] buildRange40()
	{
		int[] acl = new int[40];
		for (int i = 0; i < 40; i++) {
			acl[i] = i;
		}
		return acl;
	}
	
	private int[] buildRange20()
	{
		int[] acl = new int[20];
		for (int i = 0; i < 20; i++) {
			acl[i] = i;
		}
		return acl;
	}
	
	private int[] buildRange30()
	{
		int[] acl = new int[30];
		for (int i = 0; i < 30; i++) {
			acl[i] = i;
		}
		return acl;
	}
	
	/**
	 * Shifting by one and putting 0 at the end fills all 256 slots, so every id from 0 to 255 is
	 * present, including the plot and log ids 200 to 209.
	 */
	private int[] buildRotatingRange256()
	{
		int[] acl = new int[256];
		for (int i = 0; i < 255; i++) {
			acl[i] = (i + 1);
		}
		acl[255] = 0;
		return acl;
	}
}
