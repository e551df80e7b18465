package town.dataserver.blobdecoder;

import town.dataserver.blobdecoder.descriptor.DescriptorElement;

/**
 * This class evaluates a descriptor element that is a control and
 * determines if the field specifed is in the event specified.
 */

public class ControlFieldMatcher
{
  public ControlFieldMatcher()
  {
  }
  
  /**
   * True only when the control is active and the named event element's first value equals the
   * compare text, ignoring case and surrounding whitespace. A missing element gives false.
   */
  public boolean matches(DescriptorElement _elem, Event _evt)
  {
    if (_elem.getControlFieldActive())
    {
      EventElement elem = _evt.getEventElementByName(_elem.getControlFieldName().trim());
      if (elem != null)
      {
        if (elem.getFirst().trim().equalsIgnoreCase(_elem.getControlFieldCompare().trim()))
        {
          return true;
        }
      }
    }
    return false;
  }

}
