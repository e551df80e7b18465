/*
 * Pairs a text with a font style and two colors read once from a FormatterValues. Afterwards only
 * the text can change, for example when EventElement rounds a value.
 */
package town.dataserver.blobdecoder;

import town.dataserver.blobdecoder.descriptor.FormatterValues;

public class FormattedValue {
    private String text;
    private int fontStyle;
    private int foregroundColor;
    private int backgroundColor;
    
    public FormattedValue(String text, FormatterValues formattingValues) {
        this.text = text;
        this.fontStyle = formattingValues.getFontStyle();
        this.foregroundColor = formattingValues.getForegroundColor();
        this.backgroundColor = formattingValues.getBackgroundColor();
    }
    
    public void setText(String text) {
        this.text = text;
    }
    
    public String getText() {
        return this.text;
    }
    
    /**
     * Only the combination of style 0, foreground 0 and background 255 counts as default; any
     * other value in any of the three does not.
     */
    boolean isDefault() {
        if (this.fontStyle == 0 && this.foregroundColor == 0 && this.backgroundColor == 255) {
            return true;
        } else {
            return false;
        }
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
