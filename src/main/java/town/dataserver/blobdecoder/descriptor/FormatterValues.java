/*
 * Decodes one formatter record from a byte buffer and keeps its parts for the getters. parse
 * reads, in order, a four-byte type, a length-prefixed primary string, a length-prefixed secondary
 * string, then foreground colour, background colour and font style as four-byte ints. It returns
 * the index just past the last field it read, so a caller can walk several records in one buffer.
 * The colour and style constants give names to the numbers those int fields hold.
 */
package town.dataserver.blobdecoder.descriptor;

import town.dataserver.tools.DataFormat;
import town.dataserver.tools.StringPadder;

public class FormatterValues {

    public static final int BLACK = 0;
    public static final int RED = 1;
    public static final int BLUE = 2;
    public static final int GREEN = 3;
    public static final int YELLOW = 4;
    public static final int GRAY = 5;
    public static final int CYAN = 6;
    public static final int MAGENTA = 7;
    public static final int ORANGE = 8;
    public static final int WHITE = 9;

    public static final int DARK_RED = 11;
    public static final int DARK_BLUE = 12;
    public static final int DARK_GREEN = 13;
    public static final int DARK_YELLOW = 14;
    public static final int DARK_GRAY = 15;
    public static final int DARK_MAGENTA = 16;

    public static final int SYSTEM_BACKGROUND_COLOR = 255;

    public static final int FS_NORMAL = 0;
    public static final int FS_BOLD = 1;
    public static final int FS_CURSIVE = 2;
    public static final int FS_BOLD_CURSIVE = 3;

    private int type;
    private String value = "";
    private String secondaryValue = "";
    private int fontStyle = 0;
    private int foregroundColor = 0;
    /**
     * Starts at 255, the SYSTEM_BACKGROUND_COLOR value, so a record that fails before its colours
     * are read keeps that background.
     */
    private int backgroundColor = 255;

    /**
     * Parses the values from the data buffer
     * @param   buffer byte[]
     * @param   startIndex int
     * @return  int  the last evaluated offset
     */
    public int parse(byte[] buffer, int startIndex){

        int currentIndex = startIndex;
        int valueLength;
        int string2Length;

        // Any exception ends parsing silently. Fields already read keep their new values and the
        // rest keep their earlier ones. For example, a value length longer than the bytes left
        // makes new String throw, and the method returns startIndex + 8.
        try{
            // type
            type = DataFormat.getValueAsInt(buffer, currentIndex);
            currentIndex += ElementSizes.SIZE_FOUR;

            // value
            valueLength = DataFormat.getValueAsInt(buffer, currentIndex);
            currentIndex += ElementSizes.SIZE_FOUR;

            // Each string is read with the length stored just before it, then cut at its first
            // null character by trimNullTerminated.
            value = new String(buffer, currentIndex, valueLength);
            value = StringPadder.trimNullTerminated(value);
            currentIndex += valueLength;

            // second String
            string2Length = DataFormat.getValueAsInt(buffer, currentIndex);
            currentIndex += ElementSizes.SIZE_FOUR;

            secondaryValue = new String(buffer, currentIndex, string2Length);
            secondaryValue = StringPadder.trimNullTerminated(secondaryValue);
            currentIndex += string2Length;

            // colors
            foregroundColor = DataFormat.getValueAsInt(buffer, currentIndex);
            currentIndex += ElementSizes.SIZE_FOUR;

            backgroundColor = DataFormat.getValueAsInt(buffer, currentIndex);
            currentIndex += ElementSizes.SIZE_FOUR;

            // font style
            fontStyle = DataFormat.getValueAsInt(buffer, currentIndex);
            currentIndex += ElementSizes.SIZE_FOUR;

        }catch(Exception exc){

        }

        // With a five-byte value and an empty secondary string, the result is startIndex + 4 + 4 +
        // 5 + 4 + 0 + 12 = startIndex + 29.
        return currentIndex;
    }

    public int getType(){
        return type;
    }

    public String getValue(){
        return value;
    }

    public String getSecondaryValue(){
        return secondaryValue;
    }

    public int getForegroundColor(){
        return foregroundColor;
    }

    public int getBackgroundColor(){
        return backgroundColor;
    }

    public int getFontStyle(){
        return fontStyle;
    }


}
