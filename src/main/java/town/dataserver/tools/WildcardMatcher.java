/*
 * Matches text against patterns in which '*' stands for any run of characters, including none, and
 * '?' stands for exactly one. Both sides are trimmed and repeated stars are collapsed before
 * matching.
 */
package town.dataserver.tools;

public class WildcardMatcher
{
	// collapses each run of consecutive '*' into a single '*'
	public static String collapseWildcards(String pattern)
	{
		int length = pattern.length();
		StringBuffer sb = new StringBuffer();
		int start = 0;
		// Each pass copies text up to and including a star, then skips the stars after it, so
		// "a**b*" becomes "a*b*".
		for (int starIndex = pattern.indexOf('*'); start <= starIndex; starIndex = pattern.indexOf('*', start))
		{
			starIndex++;
			sb.append(pattern.substring(start, starIndex));
			start = starIndex;
			while ((starIndex < length) && (pattern.charAt(starIndex) == '*')) {
				starIndex++;
				start = starIndex;
			}
		}
		sb.append(pattern.substring(start));
		return sb.toString();
	}
	
	public static boolean matches(String wildPattern, String s)
	{
		String wp = collapseWildcards(wildPattern.trim());
		return matchAt(wp.toCharArray(), 0, s.trim().toCharArray(), 0);
	}
	
	private static boolean matchAt(char[] wildPattern, int ww, char[] cs, int scanIx)
	{
		while (ww < wildPattern.length)
		{
			char pch = wildPattern[ww];
			if (pch == '*') {
				// A trailing star matches whatever text remains.
				if (ww >= wildPattern.length - 1) {
					return true;
				}
				// Tries every split point for the rest of the pattern, recursing once per
				// candidate position.
				for (int i = scanIx; i < cs.length; i++) {
					if (matchAt(wildPattern, ww + 1, cs, i)) {
						return true;
					}
				}
				ww++;
			} else {
				if (scanIx >= cs.length) {
					return false;
				}
				if ((pch != '?') && (pch != cs[scanIx])) {
					return false;
				}
				ww++;
				scanIx++;
			}
		}
		// A match also needs the text used up, so "ab" does not match "abc".
		if (scanIx >= cs.length) {
			return true;
		}
		return false;
	}
}
