/*
 * Tests whether a product id appears in an id list. The list is either one built from ACL and
 * cached, or one the caller passes in.
 */
package town.dataserver.tools;

import town.dataserver.config.ACL;

public class AclLookup
{
	private static int[] cachedIds = null;
	
	public static boolean isAllowed(int product, byte license)
	{
		// The list is built once, from the license of the first call, and reused for every later
		// call whatever license is passed.
		if (cachedIds == null) {
			cachedIds = new ACL().getACL(license);
		}
		boolean result = false;
		int arrayLen = cachedIds.length;
		for (int i = 0; i < arrayLen; i++) {
			if (product == cachedIds[i])
			{
				result = true;
				break;
			}
		}
		return result;
	}
	
	public static boolean contains(int product, int[] acl)
	{
		boolean result = false;
		for (int i = 0; i < acl.length; i++) {
			if (product == acl[i])
			{
				result = true;
				break;
			}
		}
		return result;
	}
}
