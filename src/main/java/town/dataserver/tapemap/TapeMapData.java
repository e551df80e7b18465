/*
 * Decodes a tape-map event into a grid of TrackCell objects, one per group and row, each holding
 * per-element flags, values and written markers. loadFromEvent reads the volser and the "Tape Map
 * ID" element, derives elementCount and trackCount from it, and picks one of three initializers by
 * trackCount. Each initializer reads the "W-Order n" elements, splits every hex element into bit
 * fields, and spreads one mask bit per row across 16 rows into the shared tracks list, setting
 * trackOrder as it goes. The getters expose that decoded state, so loadFromEvent must run before
 * them.
 */
package town.dataserver.tapemap;

import com.ibm.ts.citi.logging.LoggerCommand;

import java.io.Serializable;
import java.util.ArrayList;

import town.dataserver.blobdecoder.Event;
import town.dataserver.blobdecoder.EventElement;

public class TapeMapData implements Serializable {

	private static final long serialVersionUID = 1813659612977140794L;
	/**
	 * Holds TrackCell objects addressed as group + row * groupCount, where groupCount is 8, 16 or
	 * 24 depending on the initializer; it is cleared at the start of every load.
	 */
	private ArrayList tracks;
  private String volser;
  private int elementCount; // Elements per track
  private int trackCount; // Element tracks, always in multiples of 32
  /**
   * Set by the chosen initializer; each cell's track is the position in this array whose entry
   * equals the cell's group. A load whose trackCount matches no initializer leaves it as it was.
   */
  private int[] trackOrder;
   private final String logSource = "TapeMapData";

  
  public TapeMapData() {
    tracks = new ArrayList();
  }
  
  /**
   * Replaces the decoded state from anEvent. A missing or empty VOL value becomes "EMPTY VOLSER";
   * a missing Tape Map ID leaves tracks empty but keeps both counts from any earlier load.
   */
  public void loadFromEvent(Event anEvent) {
    EventElement eventVol = anEvent.getEventElementByName("VOL");
    if (eventVol != null) {
      volser = eventVol.getValue(0);
    }
    if (volser == null || volser.length() < 1) {
      this.volser = "EMPTY VOLSER";
    }
    EventElement eventTmi = anEvent.getEventElementByName("Tape Map ID");

    tracks.clear();
    if (eventTmi != null) {
      String tmi = eventTmi.getValue(0);
      // The 'h' suffix is blanked and trimmed so parseInt sees plain hex; for "00040200h" the
      // value 0x40200 gives elementCount 0x200 = 512 and trackCount 4 * 32 = 128, which selects
      // the B1x layout. A non-hex value throws NumberFormatException out of this method, since
      // nothing here catches it.
      tmi = tmi.replace('h', ' ').trim();
      elementCount = Integer.parseInt(tmi, 16) & 0xffff;
      trackCount = (Integer.parseInt(tmi, 16) >> 16) * 32;
      if ((trackCount > 0) && (elementCount > 0)) {
        // Only 128, 256 and 384 have a decoder; any other count leaves tracks empty while
        // trackCount keeps the derived value.
        switch(trackCount) {
        case 128:
          initializeB1x(anEvent);
          break;
        case 256:
          initializeE1x(anEvent);
          break;
        case 384:
          initializeH1x(anEvent);
          break;
        } // End switch
      } // End trackCount & elementCount > 0
    } // End event is not null

    // Warn about cells whose flags were never set
    for (int i = 0; i < 128 && i < tracks.size(); i++) {
      // Every completed pass over a cell and element adds at least one nonzero flag, so zero flags
      // on element 0 mean decoding stopped before reaching this cell, for example after a caught
      // exception. Only the first 128 cells are checked.
      if (((TrackCell)tracks.get(i)).getFlags(0) == 0) {
          LoggerCommand.getInstance().execute("WARNING",logSource,"initialize()", new StringBuffer("Unintialized Track ").append(i).toString());
      }
    }
  } // End loadFromEvent()
  
  /**
   * Interpret a B1x tape
   * 
   * @param anEvent
   */
  public void initializeB1x(Event anEvent) {
    EventElement tmi = anEvent.getEventElementByName("Tape Map ID");
    String tmiElement="";
    int tempTrack;
    
    // Eight groups map to positions; for example group 0 is stored at position 6, so cells of
    // group 0 get track 6.
    trackOrder = new int[8]; 
    trackOrder[0] = 1;
    trackOrder[1] = 5;
    trackOrder[2] = 2;
    trackOrder[3] = 6;
    trackOrder[4] = 3;
    trackOrder[5] = 7;
    trackOrder[6] = 0;
    trackOrder[7] = 4;

    // Cells are created up front so that tracks.get(tarKey) can reach any of the 128 cells during
    // decoding; elementCount sizes each cell's arrays.
    for (int i = 0; i < trackCount; i++) {
      TrackCell trackCell = new TrackCell(elementCount);
      tracks.add(trackCell);
    }
    // One try wraps all groups, so the first exception, such as a non-hex value, ends decoding of
    // every remaining group and is only logged.
    try {
      for (int i = 0; i < 8; i++) {
        EventElement ew = anEvent.getEventElementByName(new StringBuffer("W-Order ").append(i).toString());
        
        for (int x=0; x<elementCount; x++) {
          // Each element is one hex word: bits 16 and up form the row mask ww, bits 8..15 form the
          // flag byte cc, and bits 0..7 form the value vv.
          long tempValue = Long.parseLong(ew.getValue(x).replace('h', ' ').trim(), 16);
          int  ww = (int) ((tempValue) >> 16);
          // A zero mask becomes 0xFFFF, so every row is treated as set; the raw upper bits are
          // checked again in the written test below.
          if (ww == 0) {ww = 0xFFFF;}
          
          for (int y=0; y<16; y++) {
            // Groups interleave, so row y of group i is cell i + 8y; 8 groups by 16 rows fill
            // exactly cells 0..127.
            int tarKey = 0 + i + (y*8);
            
            ((TrackCell) tracks.get(tarKey)).setRow(y);
            
            tempTrack = 0;
            
            // Linear search for the position whose entry equals i. Every i from 0 to 7 appears in
            // the table, so tempTrack stays below 8.
            while ((tempTrack < trackOrder.length) && (trackOrder[tempTrack] != i)) {
              tempTrack++;
            }
            
            ((TrackCell) tracks.get(tarKey)).setTrack(tempTrack);
            ((TrackCell) tracks.get(tarKey)).setWritten(x,false);
            
            // cc and vv do not depend on y, so every row of this element receives the same flags
            // and value; only the mask bit differs from row to row.
            int  cc = (int) ((tempValue >> 8) & 0xFF);
            int vv = (int)  (tempValue & 0xFF);
                    
            // Bit 15 of the shifting mask decides this row. Because ww moves left once per row,
            // row y tests original bit 15 - y; mask 0x8001 marks rows 0 and 15.
            if ((ww & 0x8000) == 0x8000) {
              
              // One flag per set bit of cc
              if ((cc & 0x01) != 0) {((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_512);}
              if ((cc & 0x02) != 0) {((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_256);}
              if ((cc & 0x04) != 0) {((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_128);}
              if ((cc & 0x08) != 0) {((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_64);}
              if ((cc & 0x10) != 0) {((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_32);}
              if ((cc & 0x20) != 0) {((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_16);}
              if ((cc & 0x40) != 0) {((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_8);}
              if ((cc & 0x80) != 0) {((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_4);}
              
              // With no cc bits set, vv selects exactly one flag. 0xFF and 0xC0 are tested before
              // the two-top-bits case, so 0xC0 yields FLAG_4096 while 0xC1 yields FLAG_2048, and
              // any other value except 0x80 yields FLAG_1024.
              if (cc == 0x00) {
                if (vv == 0xFF) {((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_1);}
                else if (vv == 0x80) {((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_2);}
                else if (vv == 0xC0){((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_4096);}
                else if ((vv & 0xC0) == 0xC0) {((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_2048);} 
                else {((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_1024);}
              }
              
              // A cell is marked written only when the raw mask was zero, the 0xFFFF substitute
              // case, and its flags are neither exactly FLAG_1 nor exactly FLAG_2.
              if ((int) (tempValue >> 16) == 0x00) {
                int tmpFlags = ((TrackCell) tracks.get(tarKey)).getFlags(x);
                if ((tmpFlags != TrackCell.FLAG_2) && (tmpFlags != TrackCell.FLAG_1)) {
                  ((TrackCell) tracks.get(tarKey)).setWritten(x,true);
                }
              }
            } else { // Not WW
              ((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_2);
            }
            ((TrackCell) tracks.get(tarKey)).setValue(x,vv);

            // The shift is kept within 16 bits so that the next row's bit lands in position 15.
            ww = (ww << 1) & 0xFFFF;
          } // End y
        } // End x
      } // End i
    } catch (Exception e) {
        // Only the message is logged, at WARNING level; cells already filled keep their data.
        LoggerCommand.getInstance().execute("WARNING",logSource,"initializeB1xModel()",
        		new StringBuffer("Exception ").append(e.getMessage()).toString());
    }
  } // End initialize B1x
  
  /**
   * Interpret an E1x tape
   * 
   * @param anEvent
   */
  public void initializeE1x(Event anEvent) {
    EventElement tmi = anEvent.getEventElementByName("Tape Map ID");
    int tempTrack;
    
    // Sixteen positions; for example group 0 sits at position 6 and group 1 at position 14.
    trackOrder = new int[16];

    trackOrder[0] = 2;
    trackOrder[1] = 10;
    trackOrder[2] = 4;
    trackOrder[3] = 12;
    trackOrder[4] = 6;
    trackOrder[5] = 14;
    trackOrder[6] = 0;
    trackOrder[7] = 8;
    trackOrder[8] = 3;
    trackOrder[9] = 11;
    trackOrder[10] = 5;
    trackOrder[11] = 13;
    trackOrder[12] = 7;
    trackOrder[13] = 15;
    trackOrder[14] = 1;
    trackOrder[15] = 9;

    for (int i = 0; i < trackCount; i++) {
      TrackCell trackCell = new TrackCell(elementCount);
      tracks.add(trackCell);
    }
    // Each group has its own try, so an exception in one group is logged at FINER and the loop
    // continues with the next group.
    for (int i = 0; i < 24; i++) {
      try {
        EventElement ew = anEvent.getEventElementByName(new StringBuffer("W-Order ").append(i).toString());
        
        String hexString="";
        String value="";

        for (int x=0; x<elementCount; x++) {
          // The element is left-padded to 16 hex digits and split into halves. The first half
          // gives ww from bits 16..23 and the row mask vv from bits 0..15, and the top byte of the
          // second half gives cc, so mask and value swap roles compared with B1x.
          String element = ew.getValue(x).replace('h', ' ').trim();
          while (element.length() < 16) {element = "0" + element;}
          String elementFlagDb = element.substring(0, 8);
          String elementFlagCc = element.substring(8, 16);

          int  cc = (int) ((Long.parseLong(elementFlagCc, 16) >> 24) & 0xFF);
          
          // For example, "12FF000040000000" gives ww 0xFF, vv 0 replaced by 0xFFFF, and cc 0x40.
          // Every row then gets FLAG_8 and is marked written, because the low 16 bits are zero.
          long tempValue = Long.parseLong(elementFlagDb, 16);
          int  ww = (int) ((tempValue >> 16) & 0xFF);
          int vv = (int)  (tempValue & 0xFFFF);
          if (vv == 0) {vv = 0xFFFF;}
          
          for (int y=0; y<16; y++) {
            // Row y of group i is cell i + 16y, spread over the 256 cells.
            int tarKey = 0 + i + (y*16);
            
            ((TrackCell) tracks.get(tarKey)).setRow(y);
            
            tempTrack = 0;
            while ((tempTrack < trackOrder.length) && (trackOrder[tempTrack] != i)) {
              tempTrack++;
            }
            
            ((TrackCell) tracks.get(tarKey)).setTrack(tempTrack);
            ((TrackCell) tracks.get(tarKey)).setWritten(x,false);
            
            // Bit 15 of the shifting mask vv decides this row; row y tests original bit 15 - y.
            if ((vv & 0x8000) == 0x8000) {
              
              // One flag per set bit of cc
              if ((cc & 0x01) != 0) {((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_512);}
              if ((cc & 0x02) != 0) {((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_256);}
              if ((cc & 0x04) != 0) {((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_128);}
              if ((cc & 0x08) != 0) {((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_64);}
              if ((cc & 0x10) != 0) {((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_32);}
              if ((cc & 0x20) != 0) {((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_16);}
              if ((cc & 0x40) != 0) {((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_8);}
              if ((cc & 0x80) != 0) {((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_4);}

              // Same single-flag choice as B1x, with ww in the place of vv.
              if (cc == 0x00) {
                if (ww == 0xFF) {((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_1);}
                else if (ww == 0x80) {((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_2);}
                else if (ww == 0xC0) {((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_4096);}
                else if ((ww & 0xC0) == 0xC0) {((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_2048);} 
                else{((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_1024);}
              }
              
              // This tests the raw low 16 bits, which is the mask before its 0xFFFF substitution.
              if ((int) (tempValue & 0xFFFF) == 0x00) {
                int tmpFlags = ((TrackCell) tracks.get(tarKey)).getFlags(x);
                if ((tmpFlags != TrackCell.FLAG_2) && (tmpFlags != TrackCell.FLAG_1)) {
                  ((TrackCell) tracks.get(tarKey)).setWritten(x,true);
                }
              }
            } else { // Not WW
              ((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_2);
            }
            ((TrackCell) tracks.get(tarKey)).setValue(x,ww);

            // The shift is kept within 16 bits so that the next row's bit lands in position 15.
            vv = (vv << 1) & 0xFFFF;
          } // End y
        } // End x
      } catch (Exception e) {
          LoggerCommand.getInstance().execute("FINER",logSource,"initializeE1xModel()",
        		  new StringBuffer("Exception ").append(e.getMessage()).toString());
      }
    } // End i
  } // End initialize E1x

  /**
   * Interpret H1x tape
   * 
   * @param anEvent
   */
  public void initializeH1x(Event anEvent) {
    EventElement tmi = anEvent.getEventElementByName("Tape Map ID");
    int tempTrack;
    
    // 24 positions; for example group 11 sits at position 0 and group 0 at position 22.
    trackOrder = new int[24];
    trackOrder[0] = 11;
    trackOrder[1] = 23;
    trackOrder[2] = 10;
    trackOrder[3] = 22;
    trackOrder[4] = 9;
    trackOrder[5] = 21;
    trackOrder[6] = 8;
    trackOrder[7] = 20;
    trackOrder[8] = 7;
    trackOrder[9] = 19;
    trackOrder[10] = 6;
    trackOrder[11] = 18;
    trackOrder[12] = 5;
    trackOrder[13] = 17;
    trackOrder[14] = 4;
    trackOrder[15] = 16;
    trackOrder[16] = 3;
    trackOrder[17] = 15;
    trackOrder[18] = 2;
    trackOrder[19] = 14;
    trackOrder[20] = 1;
    trackOrder[21] = 13;
    trackOrder[22] = 0;
    trackOrder[23] = 12;

    for (int i = 0; i < trackCount; i++) {
      TrackCell trackCell = new TrackCell(elementCount);
      tracks.add(trackCell);
    }
    // The element decoding matches E1x; only the group count of 24 and the cell stride change.
    for (int i = 0; i < 24; i++) {
      try {
        EventElement ew = anEvent.getEventElementByName(new StringBuffer("W-Order ").append(i).toString());
        
        String hexString="";
        String value="";

        for (int x=0; x<elementCount; x++) {
          String element = ew.getValue(x).replace('h', ' ').trim();
          while (element.length() < 16) {element = "0" + element;}
          String elementFlagDb = element.substring(0, 8);
          String elementFlagCc = element.substring(8, 16);

          int  cc = (int) ((Long.parseLong(elementFlagCc, 16) >> 24) & 0xFF);
                    
          long tempValue = Long.parseLong(elementFlagDb, 16);
          int  ww = (int) ((tempValue >> 16) & 0xFF);
          int vv = (int)  (tempValue & 0xFFFF);
          if (vv == 0) {vv = 0xFFFF;}
          
          for (int y=0; y<16; y++) {
            // Row y of group i is cell i + 24y; 24 groups by 16 rows fill cells 0..383.
            int tarKey = 0 + i + (y*24);
            
            ((TrackCell) tracks.get(tarKey)).setRow(y);
            
            tempTrack = 0;
            while ((tempTrack < trackOrder.length) && (trackOrder[tempTrack] != i)) {
              tempTrack++;
            }
            
            ((TrackCell) tracks.get(tarKey)).setTrack(tempTrack);
            ((TrackCell) tracks.get(tarKey)).setWritten(x,false);
            
            if ((vv & 0x8000) == 0x8000) {
              
              // One flag per set bit of cc
              if ((cc & 0x01) != 0) {((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_512);}
              if ((cc & 0x02) != 0) {((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_256);}
              if ((cc & 0x04) != 0) {((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_128);}
              if ((cc & 0x08) != 0) {((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_64);}
              if ((cc & 0x10) != 0) {((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_32);}
              if ((cc & 0x20) != 0) {((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_16);}
              if ((cc & 0x40) != 0) {((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_8);}
              if ((cc & 0x80) != 0) {((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_4);}

              if (cc == 0x00) {
                if (ww == 0xFF) {((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_1);}
                else if (ww == 0x80) {((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_2);}
                else if (ww == 0xC0) {((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_4096);}
                else if ((ww & 0xC0) == 0xC0) {((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_2048);} 
                else{((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_1024);}
              }
              
              if ((int) (tempValue & 0xFFFF) == 0x00) {
                int tmpFlags = ((TrackCell) tracks.get(tarKey)).getFlags(x);
                if ((tmpFlags != TrackCell.FLAG_2) && (tmpFlags != TrackCell.FLAG_1)) {
                  ((TrackCell) tracks.get(tarKey)).setWritten(x,true);
                }
              }
            } else { // Not WW
              ((TrackCell) tracks.get(tarKey)).addFlags(x,TrackCell.FLAG_2);
            }
            ((TrackCell) tracks.get(tarKey)).setValue(x,ww);

            vv = (vv << 1) & 0xFFFF;
          } // End y
        } // End x
      } catch (Exception e) {
          LoggerCommand.getInstance().execute("FINER",logSource,"initializeH1xModel()",
        		  new StringBuffer("Exception ").append(e.getMessage()).toString());
      }
    } // End i
  } // End initialize H1x
  
  /**
   * Get a track from the tapemap internal list
   * 
   * @param key
   * @return the track 
   */
  public TrackCell getTrack(int key) {
    // Keys follow the group + row * groupCount layout; a key outside the list size throws
    // IndexOutOfBoundsException.
    return (TrackCell) tracks.get(key);
  }
  /**
   * Obtain the volser
   * 
   * @return the volser
   */
  public String getVolser() {return volser;}
  /**
   * Obtain the number of elements in a track
   * 
   * @return the element count
   */
  public int getElementCount() {return elementCount;}
  /**
   *  Obtain the number of tracks in a cartridge
   * 
   * @return the track count
   */
  public int getTrackCount() {return trackCount;}
  /**
   * Obtain the track order
   * 
   * @return the track order
   */
  public int[] getTrackOrder() {return trackOrder;}
}
