/*
 * Describes a styled span of text: a start offset and length, plus the font style and foreground
 * and background colors copied from a FormattedValue. The copy constructor duplicates all five
 * fields, so the copy's start can be moved with setStartOffset without touching the source. No
 * other field changes after construction.
 */
package town.dataserver.blobdecoder;

public class FieldFormattingData {
    private int startOffset;
    private int length;
    private int fontStyle;
    private int foregroundColor;
    private int backgroundColor;      
    
    /**
     * Values are read once here; the span keeps no reference to the FormattedValue.
     */
    public FieldFormattingData(int startOffset, int length, FormattedValue formattedValue) {
        this.fontStyle = formattedValue.getFontStyle();
        this.foregroundColor = formattedValue.getForegroundColor();
        this.backgroundColor = formattedValue.getBackgroundColor();      
        this.startOffset = startOffset;
        this.length = length;
    }
	    
    public FieldFormattingData(FieldFormattingData fieldFormattingData) {
        this.fontStyle = fieldFormattingData.getFontStyle();
        this.foregroundColor = fieldFormattingData.getForegroundColor();
        this.backgroundColor = fieldFormattingData.getBackgroundColor();
        this.startOffset = fieldFormattingData.startOffset;
        this.length = fieldFormattingData.length;
    }

    public void setStartOffset(int offset) {
        this.startOffset = offset;
    }
    
    public int getStartOffset() {
        return this.startOffset;
    }
    
    public int getLength() {
    	return this.length;
    }
    
    public int getForegroundColor() {
    	return this.foregroundColor;
    }
    
    public int getBackgroundColor() {
    	return this.backgroundColor;
    }
    
    public int getFontStyle() {
    	return this.fontStyle;
    }
}
