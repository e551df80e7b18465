package town.dataserver.blobdecoder;

/**
 * Decoder for LZW (Unix compress) compressed BLOB fields.
 */
public class LzwDecoder {

    static final int INITIAL_CODE_BITS = 9;
    static final int DEFAULT_MAX_BITS = 16;
    static final int MAX_BITS_LIMIT = 16;
 
    /**
     * Entries below 65536 hold the code table, and indices from 65536 up are the stack for decoded
     * bytes, leaving 69001 - 65536 = 3465 slots for one string.
     */
    static final int TABLE_SIZE = 69001;

    /**
     * In block mode code 256 is the clear code, so new entries start at 257.
     */
    static final int STOP_CODE = 257;

    static final int CLEAR_CODE = 256;
 
    static final int FIRST_CODE = 256;
 
    static final int BITS_MASK = 0x1F;
    static final int BLOCK_MODE_FLAG = 0x80;
    
    /**
     * readHeader accepts the input only when it starts with these two bytes.
     */
    static final short     MAGIC[] = { 0x1F, 0x9D };
 
    static final short     HIGH_BIT_MASKS[] = { (short)0x00ff, (short)0xfe, (short)0xfc, (short)0xf8,
        (short)0xf0, (short)0xe0, (short)0xc0, (short)0x80, (short)0x00 };

    static final short     LOW_BIT_MASKS[] = { (short)0x00, 0x01, 0x03, 0x07, 0x0f, 0x1f, 0x3f, 0x7f,
        (short)0xff };

    int    codeWidth;
    int       maxBits;
    
    long     maxCode;
    long    tableCapacity;
    
    short        suffixTable[];
    short        prefixTable[];
    short        inputBuffer[];
  
    long    nextCode;
    
    int     outputOverflow;
    int     blockMode;
    int     clearPending;
    int     bufferLength;
    int     bitPos;
      
    long    outputCount;    // length of the output in bytes
 
    byte        outputBuffer[];
    int         outputPos;
    
    short        input[];
    int         inputPos;
 
    LzwDecoder() {}

    /**
     * Resets the decoder so that a new set of input data can be processed.
     */
    void reset() {
        outputOverflow = 0;
        // set up the parameters for the decompression
        maxBits               = DEFAULT_MAX_BITS;
        tableCapacity         = 65536;
        blockMode             = BLOCK_MODE_FLAG;
        nextCode              = 0;
        clearPending          = 0;
        outputCount           = 0;
        bitPos                = 0;
        inputPos              = 0;
        bufferLength          = 0;
        suffixTable           = new short[TABLE_SIZE];
        prefixTable           = new short[TABLE_SIZE];
        inputBuffer           = new short[MAX_BITS_LIMIT];
    }
  
    //---------------------------------------------------------------------
    //
    //  Helpers
    //
    
    /**
     * Calculates the mask of the given bits
     *
     * @param  bits
     * number of bits to be set
     * @return
     * the mask
     */
    long codeMask(long bits) {
        // The shift is done on int, so bits must stay below 31; codeMask(9) is 511.
        return (1 << (int) bits) - 1L;
    }
    
    //---------------------------------------------------------------------
    //
    //  Input Functions
    //
    
    /**
     * return -1 if the number of bytes consumed is greater than the input.
     */
    int readByte() {
        // Returns the next input value as 0 to 255, or -1 once the input is used up, which never
        // equals a magic byte.
        short val;

        if ( inputPos >= input.length ) {
            val = (short) -1;
        }
        else {
            val = (short) ( input[inputPos++] & 0x00ff );
        }

        return val;
    }
 
    /**
     * Accept only the input on the corect bounds.
     */
    int readBytes( short[] buf, int off, int len ) {
        // off acts as the element size: with off 1 this copies len values, or only what remains
        // when the input is shorter, and returns that count, 0 at the end of input.
        int cnt = off * len;

        if ( (cnt) > (input.length - inputPos) ) {
            len = ( (input.length - inputPos) / off );
            cnt = len * off;
        }

        int bytes = len;
        int i     = 0;

        while ( cnt-- > 0 ) {
            buf[i++]  = (short)(input[inputPos++] & 0x00ff);
        }

        return bytes;
    }
  
    /**
     * Writes one byte to the output buffer and flags an overflow when it is full.
     */
    int writeByte( int value ) {
        // outputCount keeps counting past the buffer end; the overflow flag is set once, when the
        // first byte does not fit.
        outputCount++;

        if ( outputPos >= outputBuffer.length ) {
            if ( outputPos == outputBuffer.length ) {
                outputOverflow = 1;
            }
        }
        else {
            outputBuffer[outputPos] = (byte) value;
        }

        ++outputPos;
        return value;
    }
    
    /**
     * Read the next code
     */
    long readCode() {
        long outBits = 0;

        // A new chunk is read after a clear, when the chunk is used up, or when the table has
        // outgrown the code width; leftover bits of the old chunk are dropped.
        if ( (clearPending > 0) || (bitPos >= bufferLength) || (nextCode > maxCode) ) {
          if ( nextCode > maxCode ) {
            codeWidth++;

            // At the widest code the limit becomes the table capacity, so the width never grows
            // past maxBits.
            if ( codeWidth == maxBits ) {
                maxCode = tableCapacity;
            }
            else {
                maxCode = codeMask( codeWidth );
            }
          }
 
          if ( clearPending > 0 ) {
            codeWidth    = INITIAL_CODE_BITS;
            maxCode     = codeMask( INITIAL_CODE_BITS );
            clearPending = 0;
          }
          // A chunk is codeWidth bytes, which is exactly eight codes: width 9 reads 9 bytes, 72
          // bits.
          bufferLength = readBytes( inputBuffer, 1, codeWidth );
          
          if ( bufferLength <= 0 ) {
              return -1;
          }
          // Round bit buffer length down to the nearest code.
          bitPos        = 0;
          // This is the length in bits minus codeWidth - 1, so bitPos passes it once less than a
          // full code remains: 72 - 8 = 64, and the eighth code starts at bit 63.
          bufferLength <<= 3;
          bufferLength -= codeWidth - 1;
        }
 
        int bp = bitPos;
        int sp = codeWidth;
        int i  = bp >> 3;
        int j  = bp & 7;
            
        // Codes are packed low bit first; a code of up to 16 bits spans at most three bytes,
        // starting at bit j of byte i.
        outBits   = inputBuffer[i++]  >> j;
        sp       -= ( 8 - j );
        j         = 8 - j;

        if ( sp >= 8 ) {
            outBits |= inputBuffer[i++] << j;
            j += 8;
            sp -= 8;
        }

        // Keeps the final read inside inputBuffer.
        if ( i >= inputBuffer.length ) {
            i = inputBuffer.length - 1;
        }

        // sp is the number of bits still needed, 0 to 8.
        outBits  |= (long) ( (inputBuffer[i]  &  LOW_BIT_MASKS[sp] ) << j );
        bitPos   += codeWidth;

        return ( outBits );
    }

    /**
     * Decompresses the codes of the input into the output buffer.
     */
    int decompress() {
        // set up the parameters for the decompression
        codeWidth   = INITIAL_CODE_BITS;
        maxCode     = codeMask(INITIAL_CODE_BITS);
        
        // Codes 0 to 255 stand for the single byte of the same value.
        for (int i = 0; i < 256; i++) {
            prefixTable[i] = 0;
            suffixTable[i] = (short) i;
        }
        
        // Block mode reserves 256 for the clear code.
        if ( blockMode != 0 ) {
            nextCode = STOP_CODE;
        } else {
            nextCode = FIRST_CODE;
        }
        
        int code     = -1;
        int oldCode  = -1;
          
        // read first code
        oldCode = ( short ) readCode();

        // Empty input yields success with 0 bytes written.
        if ( oldCode == -1 ) {
            return ( 0 );
        }
      
        // first code must be 8 bits = char
        short finChar = ( short ) oldCode;
        // decoded characters are stacked above the table entries
        int   outSP   = 1 << MAX_BITS_LIMIT;
          
        writeByte( finChar );

        code = (int) readCode();

        while ( code > -1 ) {
            // A clear code in block mode resets the table
            if ( ( code == CLEAR_CODE ) && ( blockMode != 0 ) ) {
                for ( int j = 0; j < 256; j++ ) {
                    prefixTable[j] = 0;
                }

                // Makes the next readCode reset the width to 9 bits and start a fresh chunk.
                clearPending = 1;
                nextCode     = FIRST_CODE;
                code         = ( int ) readCode();

                if ( code == -1 ) {
                    return( 0 );
                }
            }
            
            int inCS = code; // save the current code

            // A code not yet in the table is the previous string followed by that string's first
            // byte.
            if ( code >= nextCode ) {
                suffixTable[outSP++]  = finChar;
                code = oldCode;
            }
 
            // Now generate the output characters in reverse order.
            while ( code >= FIRST_CODE ) {
                suffixTable[outSP++] = suffixTable[code];
                // Masked so table entries above 32767 read back as positive codes.
                code = prefixTable[code] & 0x0000FFFF;
            }

            // The first byte of the string is kept for the next table entry.
            finChar = suffixTable[outSP++] = suffixTable[code & 0x0000FFFF];

            // Pops the stack so the bytes come out in forward order.
            do {
              outSP--;
              writeByte( suffixTable[outSP] );
            }
            while( outSP > (1<<MAX_BITS_LIMIT) );

            // ... and put it on the prefix/suffix table (If possble)...
            int ncI = (int) nextCode;
            
            // Once the table is full no entries are added, and later codes decode from the
            // existing table.
            if ( ncI < tableCapacity ) {
                prefixTable[ncI] = ( short ) oldCode;
                suffixTable[ncI] = finChar;
                nextCode = ++ncI;
            }

            // The current code becomes the prefix of the next entry.
            oldCode = inCS;
            code = (int) readCode();
        }

        return 0;
    }
 
    //---------------------------------------------------------------------
    //
    //  Decoding
    //
    
    /**
     * Reads the magic bytes of the compressed data and the header flags.
     *
     * @see #decompress
     */
    int readHeader() {
        int status = 1;

        if ( readByte() == MAGIC[0] && readByte() == MAGIC[1] ) {
            // The third byte holds the maximum code width in its low five bits and the block mode
            // flag in its high bit.
            maxBits        = readByte();
            blockMode     = ( maxBits & BLOCK_MODE_FLAG );
            maxBits           &= BITS_MASK;
            // For example a width of 16 gives 65536 entries.
            tableCapacity   = 1L << maxBits;

            // Widths above 16 are rejected because the tables hold 16-bit codes.
            if ( maxBits > MAX_BITS_LIMIT ) {
                status = 0;
            }
        }
        else {
            status = 0;
        }

        return status;
    }
  
    /**
     * Decompresses the given LZW compressed data into the output array.
     *
     * @param  input_buf reference to the short array to be decompressed
     * @param output_bytes reference to the output
     *
     * @return The number of bytes in the array, 0 if the output is too small, -1 if error occures
     */
    public int decode( short []input_buf, byte []output_bytes )
    {
        int rc = 0;
        // All state lives in fields and is rebuilt here, so one instance must not decode two
        // inputs at the same time.
        this.reset(); // Reset internal data
        
        // Check on input data
        if ( input_buf == null || output_bytes == null ) {
            // Null arguments return 0, the same as an output that is too small.
            return rc;
        }

        outputBuffer = output_bytes;
        outputPos    = 0;

        input      = input_buf;
        inputPos   = 0;
 
        try {
            if ( readHeader() == 1 && decompress() == 0 ) {
                rc = outputPos;
            }

            // An overflow returns 0 although the buffer holds the bytes that fit.
            if ( outputOverflow != 0 ) {
                rc = 0;
            }
        }
        catch ( Exception ex ) {
            // Any runtime error while reading corrupt input ends in -1.
            rc = -1;
        }

        // return the number of decompressed bytes
        return rc;
    }
  
    /**
     *  Dumps the Hex representation for debugging purposes.
     */
    public static String hexDump( short[] signed_data, int hex_length )
    {
        String hd = "Hex Data(" + hex_length + "):";

        for ( int j = 0; j < signed_data.length && j < hex_length; j++ ) {
            // A line break comes every 32 values; negative values print as eight hex digits
            // because toHexString takes an int.
            hd += ( j % 32 == 0 ? " \n" : "" ) + (" " + Integer.toHexString( signed_data[j] ));
        }

        return hd;
     }
}
