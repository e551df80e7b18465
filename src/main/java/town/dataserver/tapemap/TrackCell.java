/*
 * Holds one tape-map cell: per-element flag bits, values and written markers in three parallel
 * arrays sized at construction, plus the row and track set by the decoder. Any index outside 0 to
 * size - 1 throws ArrayIndexOutOfBoundsException.
 */
package town.dataserver.tapemap;

import java.io.Serializable;

public class TrackCell implements Serializable {

	private static final long serialVersionUID = 7827590436877177731L;
	/**
	 * Per-element bit set; addFlags only ORs bits in, and nothing here clears them.
	 */
	private int[] flags;
  private int[] values;
  private boolean[] written;
  private int row;
  private int track;
  
  // Flag values
  public static final int FLAG_0 = 0;
  /**
   * The nonzero constants are distinct powers of two, so any OR of them can be split back into its
   * parts.
   */
  public static final int FLAG_1 = 1;
  public static final int FLAG_2 = 2;
  public static final int FLAG_4 = 4;
  public static final int FLAG_8 = 8;
  public static final int FLAG_16 = 16;
  public static final int FLAG_32 = 32;
  public static final int FLAG_64 = 64;
  public static final int FLAG_128 = 128;
  public static final int FLAG_256 = 256;
  public static final int FLAG_512 = 512;
  
  // Flags are OR'd together.
  public static final int FLAG_1024 = 1024;
  public static final int FLAG_2048 = 2048;
  public static final int FLAG_4096 = 4096;
  
  /**
   * Constructor
   * 
   * @param size
   */
  public TrackCell(int size) {
    // Java zero-fills new arrays, so every element starts with no flags, value 0 and not written.
    flags = new int[size];
    values = new int[size];
    written = new boolean[size];
  }
  
  /**
   * @param index
   */
  public int getFlags(int index) {
    return flags[index];
  }
  
  /**
   * @param index
   */
  public int getValue(int index) {
    return values[index];
  }
  
  /**
   * @param index
   * @param flag
   */
  public void addFlags(int index, int flag) {
    // OR keeps earlier bits, so adding the same flag twice changes nothing.
    flags[index] = flags[index] | flag;
  }
  
  /**
   * @param index
   * @param value
   */
  public void setValue(int index, int value) {
    values[index] = value;
  }
  
  /**
   * @param row
   */
  public void setRow(int row) {
    this.row = row;
  }
  
  /**
   * @return row
   */
  public int getRow() {
    return row;
  }
  
  /**
   * @param index
   * @param value
   */
  public void setWritten(int index, boolean value) {
    written[index] = value;
  }
  
  /**
   * @param index
   */
  public boolean isWritten(int index) {
    return written[index];
  }
  
  /**
   * @param track
   */
  public void setTrack(int track) {
    this.track = track;
  }
  
  /**
   * @return track
   */
  public int getTrack() {
    return track;
  }
}
