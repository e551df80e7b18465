/*
 * Static helpers that apply format descriptors, looked up by integer id in a map the caller
 * supplies, to decoded field values. matchValue picks the first descriptor entry whose comparison
 * rule fits a value. formatValue decorates a value with the descriptor's decimal trimming, name
 * prefix, alias suffix and flag truncation, in that order. Neither keeps state. A null map, an id
 * of 0 or an unknown id leaves the value unmatched or unchanged.
 */
package town.dataserver.blobdecoder;

import com.ibm.ts.citi.logging.LoggerCommand;

import java.util.HashMap;
import java.util.LinkedList;

import town.dataserver.blobdecoder.descriptor.FormatDescriptor;
import town.dataserver.blobdecoder.descriptor.FormatterValues;

public class FieldFormatter {
  public static String logSource = "FieldFormatter";
  /**
   * Comparison rules held in each FormatterValues type; matchValue switches on these numbers.
   */
  public static final int TYPE_EQUAL = 0;
  public static final int TYPE_RANGE = 1;
  public static final int TYPE_ANY = 2;
  public static final int TYPE_LESS = 3;
  public static final int TYPE_GREATER = 4;


  /**
   * Determines where a value fits into the match list of the format
   * descriptor with the given id.
   */
  public static FormatterValues matchValue(int _id, String _value, HashMap _formatters) 
  {
      // A null map or id 0 yields an empty FormatterValues rather than null, as do an unknown id
      // and a value that fits no entry.
      if (_formatters != null && _id != 0) 
      {
          FormatDescriptor fDescriptor = (FormatDescriptor) _formatters.get(new Integer(_id));
          if (fDescriptor == null) 
          {
              return new FormatterValues();
          }
          try 
          {
              // A trailing h marks hex, so "1Fh" becomes "31" before comparison. If the digits do
              // not parse, a warning is logged and the original text is compared unchanged.
              if (_value.toLowerCase().endsWith("h"))
                  _value = Long.toString(Long.parseLong(_value.substring(0,_value.toLowerCase().indexOf("h")),16));
          }
          catch(NumberFormatException nfe)
          {
              LoggerCommand.getInstance().execute(
                      "WARNING", logSource, "getMatchListEntry()",
                      "Exception " + nfe.toString());
          }
          LinkedList values = fDescriptor.getValues();
          if (values != null) 
          {
              for (int idx = 0; idx < values.size(); idx++) 
              {
                  FormatterValues v = (FormatterValues) values.get(idx);
                  // Entries are tried in list order and the first fit wins, so a TYPE_ANY entry
                  // ends the search wherever it sits. Comparisons are lexicographic on trimmed
                  // strings, not numeric: "9" counts as greater than "10".
                  switch (v.getType()) 
                  {
                      case TYPE_EQUAL:
                          if (_value.trim().compareTo(v.getValue().trim()) == 0)
                              return v;
                          break;
                      // Both range bounds are exclusive; a value equal to either bound does not
                      // match.
                      case TYPE_RANGE:
                          if (_value.trim().compareTo(v.getValue().trim()) > 0
                                  && _value.trim().compareTo(v.getSecondaryValue().trim()) < 0)
                              return v;
                          break;
                      case TYPE_ANY:
                          return v;
                      case TYPE_LESS:
                          if (_value.trim().compareTo(v.getValue().trim()) < 0)
                              return v;
                          break;
                      case TYPE_GREATER:
                          if (_value.trim().compareTo(v.getValue().trim()) > 0)
                              return v;
                          break;
                  }
              }
          }
          return new FormatterValues();
      }
      return new FormatterValues();
  }

  
  /**
   * Only formats 12 and 13 change the digits; every format gets the name, alias and flag handling
   * below.
   */
  public static String formatValue(int _id, int _format, String _value, HashMap _formatters)
  {
      if (_formatters != null && _id!= 0)
      {
          FormatDescriptor fDescriptor = (FormatDescriptor)_formatters.get(new Integer(_id));
          if (fDescriptor == null)  // This field is not defined in the formatter table
          {
              return _value;      
          }

          // Formats 12 and 13 adjust digits after the last dot to the descriptor version, without
          // rounding. With version 2, "3.14159" becomes "3.14"; with version 3, "3.1" becomes
          // "3.100". Version 0 drops the fraction. A value without a dot stays as it is.
          if (_format == 12 || _format == 13)
          {
              // The count > 0 tests skip a value whose only dot is its first character, such as
              // ".5", which stays as it is.
              int count =_value.lastIndexOf(".");
              if (fDescriptor.getVersion() > 0)
              {
                  if ((count > 0) && (_value.length()-count > fDescriptor.getVersion()))
                      _value = _value.substring(0, count+1+fDescriptor.getVersion());
                  while ((count > 0) && (_value.length()-count <= fDescriptor.getVersion()))
                      _value = _value + "0";
              }
              else
              {
                  if (count > 0)
                      _value = _value.substring(0, count);
              }            
          }
          // The name is prepended before the flag truncation runs, so a long name can push the
          // value out. With sequence 4, name "ID:" and value "123", the result is "ID:1". The
          // alias is appended after trimming.
          if (fDescriptor.getName().length() > 0)
              _value = fDescriptor.getName() + _value;
          if (fDescriptor.getAlias().length() > 0)
            _value = _value.trim() + fDescriptor.getAlias();
          if (fDescriptor.isFlag() && _value.length() > fDescriptor.getSequence())
              _value = _value.substring(0, fDescriptor.getSequence());
      }
      return _value;
  }
}
