package town.dataserver.blobdecoder.descriptor;

import java.util.LinkedList;

/**
 * This class contains the match-list entry data. <p>
 *
 * It provides functions to access it's data.
 *
 */
public class MatchListEntry{

    private MatchListHeader header;

    private LinkedList valuesList = new LinkedList();

    /**
     * Constructor
     * @param buffer byte[] : the entries buffer
     */
    public MatchListEntry(byte[] buffer){
      parseValues(buffer);
    }

    /**
     * Returns the matchlist header
     * @return MatchListHeader
     */
    public MatchListHeader getMatchListHeader(){
        return header;
    }

    /**
     * Returns the list containing the MatchListValues objects
     * @return LinkedList
     */
    public LinkedList getValuesList(){
        return valuesList;
    }

    /**
     * Creates a MatchListHeader and parses the header fields from the fieldsBuffer.
     *
     * @param   fieldsBuffer byte[]
     */
    private void parseValues(byte[] fieldsBuffer){

        int currentIndex = 0;

        // Get Match List Header
        header = new MatchListHeader(fieldsBuffer);
        currentIndex += header.getSize();

        // Get Match List values
        while (currentIndex < header.getEntrySize()){
          MatchListValues values = new MatchListValues();

          int nextIndex = values.parse(fieldsBuffer, currentIndex, header.entryVersion);
          // A parse that does not move forward would loop forever, so stop at the first one.
          // Exceptions from MatchListValues.parse are not caught and leave the constructor.
          if (nextIndex <= currentIndex){
              break;
          }
          currentIndex = nextIndex;
          // Appending at size() keeps the values in buffer order.
          valuesList.add(valuesList.size(), values);
        }

    }

}
