/*
 * String helpers that cut text at a NUL, fit it to a width and pad it.
 */
package town.dataserver.tools;

public class StringPadder
{
	public static String trimNullTerminated(String s)
	{
		try
		{
			// With no NUL, indexOf returns -1, the substring throws, and the string comes back
			// unchanged; "AB\0\0" becomes "AB".
			s = s.substring(0, s.indexOf(0));
		}
		catch (Exception exc) {}
		return s;
	}
	
	public static String fitToWidth(String s, int width)
	{
		if (s.length() < width) {
			s = new StringBuffer(s).append(spaces(s.length(), width)).toString();
		} else if (s.length() > width) {
			s = s.substring(0, width);
		}
		return s;
	}
	
	public static String spaces(int currentLength, int desiredLength)
	{
		int spaceCount = desiredLength - currentLength;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < spaceCount; i++) {
			sb.append(" ");
		}
		return sb.toString();
	}
	
	public static String padLeft(String s, int finalSize, String padString)
	{
		if ((padString == null) || (padString.length() == 0)) {
			return s;
		}
		while (s.length() < finalSize) {
			// The whole pad string is prepended on each pass, so the result can overshoot: "7"
			// padded to 4 with "00" becomes "00007".
			s = new StringBuffer(padString).append(s).toString();
		}
		return s;
	}
}
