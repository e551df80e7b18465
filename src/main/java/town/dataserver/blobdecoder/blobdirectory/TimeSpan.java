/*
 * Splits a tick count, given as a high and a low word, into whole seconds and a remainder by
 * dividing the combined value by 264000000 with a shift-and-subtract loop, and formats second
 * counts as text. The constructor does all the work and the getters and formatElapsed only read
 * its results, while formatSeconds is static.
 */
package town.dataserver.blobdecoder.blobdirectory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import town.dataserver.tools.StringPadder;

/**
 * <p>
 * Elapsed time decoded from a pair of tick words.</p>
 *
 */
public class TimeSpan
{
    int totalSeconds;
    int ratio;
    int kind;
    
    final static int FLAG_BIT1   = 0x1;
    final static int FLAG_BIT2   = 0x2;
    final static int FLAG_BIT4   = 0x4;
    final static int FLAG_BIT8   = 0x8;
    final static int FLAG_BIT16  = 0x10;
    final static int FLAG_BIT32  = 0x20;
    final static int FLAG_BIT64  = 0x40;
    final static int SECONDS_PER_YEAR = 31536000;
            
    public TimeSpan( int ticks_hi, int ticks_low, int totalBytes )
    {
        kind = totalBytes;
        long ticks        = ticks_hi;
        long time         = ticks_low;
        long rem          = 0;            // Shift count of the divisor
        long mod_res      = 0;
        long base         = 264000000;
        long ctr          = 33;           // Counter

        // Doubles the divisor while it is below the high word and below bit 31; each doubling adds
        // one quotient step and one to the shift count rem.
        for ( ; base < ticks && (base & ~0x7FFFFFFFL) == 0; base = ( base << 1 ) & 0xFFFFFFFF ) {
            ctr++;
            rem++;
        }

        // Shift and subtract division of the tick words
        while ( ctr != 0 ) {
            // Each pass yields one quotient bit in mod_res and shifts the next bit of the low word
            // into the remainder, e.g. ticks_hi 0 and ticks_low 528000066 end with mod_res 2 and
            // remainder 66.
            if ( ticks >= base ) {
                mod_res = ( ( mod_res << 1 ) + 1 ) & 0xFFFFFFFF;
                ticks   = ( ticks - base ) & 0xFFFFFFFF;
            }
            else {
                mod_res = ( mod_res << 1 ) & 0xFFFFFFFF;
            }

            ctr--;

            if ( ctr != 0 ) {
                ticks = ( ( ( ticks & 0xFFFFFFFF ) << 1 ) & 0xFFFFFFFF ) | ( ( time >> 31 ) & 0x1L );
                time   = ( ( time << 1 ) & 0xFFFFFFFF );
            }
        }

        // Calculate time ratio and time seconds
        ratio        = 125 * ( ( int ) ( ( ticks >> ( int ) rem ) / 33 ) );
        totalSeconds = ( int ) mod_res;
    }

    public int getTotalSeconds()
    {
        return totalSeconds;
    }

    public int getRatio()
    {
        return ratio;
    }

    String formatElapsed(int nBytes)
    {
        String result = "";
        Date dt       = null;

        if(totalSeconds >= SECONDS_PER_YEAR && totalSeconds < -195287296){
            dt = new Date(totalSeconds);
        }
        // Java's remainder keeps the sign, so a negative count gives negative parts; 90061 gives
        // day 1, hour 1, minute 1, second 1.
        int sec       = totalSeconds % 60;
        int min       = (totalSeconds / 60) % 60;
        int hou       = ( totalSeconds / 3600 ) % 24;
        int day       = totalSeconds / 86400;
        result        = Integer.toString(day) + "d ";
        result       += StringPadder.padLeft( Integer.toString(hou), 2, "0" ) + "h:";
        result       += StringPadder.padLeft( Integer.toString(min), 2, "0" ) + "m:";
        result       += StringPadder.padLeft( Integer.toString(sec), 2, "0" ) + "s";
        return result;
    }
    
    /**
     * Formats the seconds as a date when they span one to 130 years,
     * else as days, hours, minutes and seconds.
     */
    static public String formatSeconds( int totalSeconds )
    {
        String result = "";
        int sec       = totalSeconds % 60;            // seconds
        int min       = (totalSeconds / 60) % 60;     // minutes
        int hou       = ( totalSeconds / 3600 ) % 24; // hours
        int day       = totalSeconds / 86400;         // day
        
        // the time is greater than 1 year and less than 130 years
        if ( day >= 365 && day < 47450) {
            // The 1000L factor widens to long first, so counts above 2147483 seconds do not
            // overflow int.
            long seconds = totalSeconds * 1000L;
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis( seconds );

            SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
            result                     = formatter.format( cal.getTime() );
        }
        else {
            result       = Integer.toString(day) + "d ";
            result      += StringPadder.padLeft( Integer.toString(hou), 2, "0" ) + "h:";
            result      += StringPadder.padLeft( Integer.toString(min), 2, "0" ) + "m:";
            result      += StringPadder.padLeft( Integer.toString(sec), 2, "0" ) + "s";
        }
        
        return result;
    }
}
