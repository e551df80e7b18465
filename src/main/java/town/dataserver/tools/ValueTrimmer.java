package town.dataserver.tools;

public class ValueTrimmer
{
	/**
	 * Strips every character that is not a letter or a digit.
	 */
	public String trimValue(String value)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			if (Character.isLetterOrDigit(value.charAt(i))) {
				sb.append(value.charAt(i));
			}
		}
		return sb.toString();
	}
}
