/*
 * Turns six bytes of a record into a printable name. readName looks at the first byte: zero yields
 * "Unknown", a clear high bit copies the six bytes as characters, and a set high bit sends them
 * through translate, after which '+' is appended. translate looks each byte up in CHAR_MAP and
 * returns as many characters as its template string has. No state is kept between calls.
 */
package town.dataserver.blobdecoder.blobdirectory;

/**
 * <p>
 * Use this method to decode the name information to ASCII
 * </p>
 *
 */
public class NameDecoder
{
    /**
     * Lookup table of 256 entries indexed by the unsigned value of a byte; the trailing comments
     * count entries, so the row ending in 72 holds indexes 64 to 71.
     */
    final static byte CHAR_MAP[] = { 
            (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.',  //  8
            (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.',  // 16
            (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.',  // 24
            (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.',  // 32
            (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.',  // 40
            (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.',  // 48
            (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.',  // 56
            (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.',  // 64
            (byte)' ', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.',  // 72
            (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'<', (byte)'(', (byte)'+', (byte)'.',  // 80
            (byte)'&', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.',  // 88
            (byte)'.', (byte)'.', (byte)'!', (byte)'$', (byte)'*', (byte)')', (byte)';', (byte)'.',  // 96
            (byte)'-', (byte)'/', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.',  // 104
            (byte)'.', (byte)'.', (byte)'.', (byte)',', (byte)'%', (byte)'_', (byte)'>', (byte)'?',  // 112
            (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.',  // 120
            (byte)'.', (byte)'`', (byte)':', (byte)'#', (byte)'@', (byte)'\'', (byte)'=', (byte)'"', // 128
            (byte)'.', (byte)'a', (byte)'b', (byte)'c', (byte)'d', (byte)'e', (byte)'f', (byte)'g',  // 136
            (byte)'h', (byte)'i', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.',  // 144
            (byte)'.', (byte)'j', (byte)'k', (byte)'l', (byte)'m', (byte)'n', (byte)'o', (byte)'p',  // 152
            (byte)'q', (byte)'r', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.',  // 160
            (byte)'.', (byte)'.', (byte)'s', (byte)'t', (byte)'u', (byte)'v', (byte)'w', (byte)'x',  // 168
            (byte)'y', (byte)'z', (byte)'.', (byte)'.', (byte)'.', (byte)'[', (byte)'.', (byte)'>',  // 176
            (byte)'=', (byte)'(', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.',  // 184
            (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.',  // 192
            (byte)'{', (byte)'A', (byte)'B', (byte)'C', (byte)'D', (byte)'E', (byte)'F', (byte)'G',  // 200
            (byte)'H', (byte)'I', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.',  // 208
            (byte)'}', (byte)'J', (byte)'K', (byte)'L', (byte)'M', (byte)'N', (byte)'O', (byte)'P',  // 216
            (byte)'Q', (byte)'R', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.',  // 224
            (byte)'\\', (byte)'.', (byte)'S', (byte)'T', (byte)'U', (byte)'V', (byte)'W', (byte)'X', // 232
            (byte)'Y', (byte)'Z', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.',  // 240
            (byte)'0', (byte)'1', (byte)'2', (byte)'3', (byte)'4', (byte)'5', (byte)'6', (byte)'7',  // 248
            (byte)'8', (byte)'9', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.', (byte)'.'   // 256
   };

    /// *****************************************************
    /// <Summary>
    /// Translate the EBCDIC name bytes of the record to ASCII chars
    /// </Summary>
    /// <param name="output">The record bytes</param>
    /// <param name="leap">Offset of the name in the record</param>
    /// <param name="str">Template giving the number of chars</param>
    /// *****************************************************
    static String translate(byte output[], int leap, String str)
    {
        // The template's bytes only provide a buffer of the right size; every slot is overwritten
        // below, so their content does not matter.
        byte[] bytes = str.getBytes();

        for (int i = 0; i < str.length(); i++)
        {
            // Masking with 0xFF turns the signed byte into an index from 0 to 255, e.g. byte -63
            // becomes index 193; output must hold str.length() bytes starting at leap, or an
            // ArrayIndexOutOfBoundsException is thrown.
            bytes[i] = CHAR_MAP[output[(i + leap)] & 0xFF];
        }

        // The bytes are turned back into text with the platform default charset.
        return new String(bytes);
    }

    /// *****************************************************
    /// <Summary>
    /// Read the six character name at the given offset
    /// </Summary>
    /// <param name="blob">The record bytes</param>
    /// <param name="leap">Offset of the name in the record</param>
    ///
    /// <returns>Will return "Unknown" if the name is empty</returns>
    /// *****************************************************
    public static String readName(byte[] blob, int leap)
    {
        // Six-character template, so translate reads exactly six bytes.
        String name = "......";
        String namepartial = "";
        String str;
        
        // Only the first byte is tested for zero; the other five may be anything.
        if (blob[leap] != 0x0) {
            // The choice between copying and translating rests on the first byte's high bit alone.
            if ((blob[leap] & 0x80) == 0) {
                for (int i = 0; i < 6; ++i) {
                    // Each byte is cast straight to char and anything but a letter or digit
                    // becomes '.', so the bytes of "AB 12!" come out as "AB.12.".
                    if (Character.isLetterOrDigit((char)blob[i + leap])) {
                        namepartial += (char)blob[i + leap];
                    } else {
                        namepartial += '.';
                    }
                }
                str = namepartial;
            } else {
                // Translated names carry a '+' suffix, so they are seven characters long, one more
                // than the copied form.
                str = translate(blob, leap, name) + '+';
            }
        } else {
            str = "Unknown";
        }

        return str;
    }
}
