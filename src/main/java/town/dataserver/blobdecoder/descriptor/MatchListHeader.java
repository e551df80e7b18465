package town.dataserver.blobdecoder.descriptor;

import town.dataserver.tools.DataFormat;

/**
 * This class contains the matchlist header fields and their related properties.
 */
public class MatchListHeader extends DescriptorElementHeader{
    /**
     * UID
     */
    private static final long serialVersionUID = -4484815546674042874L;

    /**
     * The size of the entire Header
     */
    private short endOffset = 0;

    /**
     * The name of the matchlist
     */
    private String matchListName = null;

    /**
     * Set only by parseHeader; false unless the version is 6 or higher and the stored int is
     * non-zero.
     */
    boolean aclEnabled;

    /**
     * Contructor
     * @param fieldsBuffer byte[]
     */
    public MatchListHeader(byte[] fieldsBuffer){
        parseHeader(fieldsBuffer);
    }

    /**
     * Returns the size of the header
     * @return int
     */
    public short getSize(){

        return endOffset;
    }

    /**
     * Returns the matchlist name
     * @return String
     */
    public String getMatchListName(){

        return matchListName;
    }

    public boolean getAclEnabled(){
        return aclEnabled;
    }

    /**
     * Parses the header fields from the fieldsBuffer.
     *
     * @param   fieldsBuffer byte[]
     */
    private void parseHeader(byte[] fieldsBuffer){

        int currentIndex = 0;
        int valueLength = 0;

        // Get Entry Size
        entrySize = DataFormat.getValueAsInt(fieldsBuffer, currentIndex);
        currentIndex += ElementSizes.SIZE_FOUR;

        // Get Entry Id
        entryId = new String(fieldsBuffer, currentIndex, ElementSizes.SIZE_FOUR);
        currentIndex += ElementSizes.SIZE_FOUR;

        // Get Entry Version
        entryVersion = DataFormat.getValueAsInt(fieldsBuffer, currentIndex);
        currentIndex += ElementSizes.SIZE_FOUR;

        // Get Entry Fixed Length
        entryFixedLength = DataFormat.getValueAsInt(fieldsBuffer, currentIndex);
        currentIndex += ElementSizes.SIZE_FOUR;

        // Get EntryTag
        entryTag = DataFormat.getValueAsInt(fieldsBuffer, currentIndex);
        currentIndex += ElementSizes.SIZE_FOUR;

        // The name width depends on the version: 1 uses 8 bytes, 2 uses 24 (SIZE_BYTE), and 5 and
        // 6 read a 4-byte length first. Any other version leaves the length at 0, giving an empty
        // name that consumes no bytes.
        switch (entryVersion){
            case 1:     valueLength = ElementSizes.SIZE_EIGHT;
                        break;
            case 2:     valueLength = ElementSizes.SIZE_BYTE;
                        break;
            case 5:     valueLength = DataFormat.getValueAsInt(fieldsBuffer, currentIndex);
                        currentIndex += ElementSizes.SIZE_FOUR;
                        break;
            case 6:     valueLength = DataFormat.getValueAsInt(fieldsBuffer, currentIndex);
                        currentIndex += ElementSizes.SIZE_FOUR;
                        break;
            default:	break;
          }

        // Unlike the other headers, the name is kept as read, including any null padding.
        matchListName = new String(fieldsBuffer, currentIndex, valueLength);
        currentIndex += valueLength;

        aclEnabled = false;
        // get aclEnabled in last 4 bytes as integer in entryVersion >= 6
        if (entryVersion >= 6){
            int val= DataFormat.getValueAsInt(fieldsBuffer, currentIndex);
            if(val != 0)
              aclEnabled = true;

            currentIndex += ElementSizes.SIZE_FOUR;
        }

        // Cast to short, so a header longer than 32767 bytes wraps negative. For version 6 with a
        // 20-byte name: 5*4 + 4 + 20 + 4 = 48.
        endOffset = (short)currentIndex;
    }

    /**
     * Returns an array containing the header fields and their values.
     *
     * @return  String[]
     */
    public String[] getFields(){

        // Six lines; aclEnabled is not listed.
        String[] headerFields = new String[6];
        headerFields[0] = new StringBuffer("entry Size         : ").append(entrySize).toString();
        headerFields[1] = new StringBuffer("entry Id           : ").append(entryId).toString();
        headerFields[2] = new StringBuffer("entry Version      : ").append(entryVersion).toString();
        headerFields[3] = new StringBuffer("entry Fixed Length : ").append(entryFixedLength).toString();
        headerFields[4] = new StringBuffer("entry Tag          : ").append(entryTag).toString();
        headerFields[5] = new StringBuffer("matchlist Name     : ").append(matchListName).toString();

        return headerFields;
    }

}
