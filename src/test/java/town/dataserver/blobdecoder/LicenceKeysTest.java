/*
 * Checks the key list that ACL gives each licence, both its length and which keys it holds, using
 * AclLookup. It then checks that one descriptor element, and one field inside it guarded by key
 * 45, decode or stay hidden depending on the licence passed to Desc.open.
 */
package town.dataserver.blobdecoder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static town.dataserver.blobdecoder.Desc.f;
import static town.dataserver.blobdecoder.Desc.values;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import town.dataserver.config.ACL;
import town.dataserver.tools.AclLookup;

class LicenceKeysTest
{
	@TempDir
	File dir;

	@Test
	void eachLicenceHasItsKeyList()
	{
		ACL acl = new ACL();
		// The lists grow with the licence: 20, 20, 30, 40, 63 and 256 keys.
		assertEquals(20, acl.getACL(ACL.NO_LICENSE).length);
		assertEquals(20, acl.getACL(ACL.LIC_DDD_CV).length);
		assertEquals(30, acl.getACL(ACL.LIC_OEM_OPEN).length);
		assertEquals(40, acl.getACL(ACL.LIC_DFT4LTO_OEM).length);
		int[] cv = acl.getACL(ACL.LIC_DFT4LTO_CV);
		assertEquals(63, cv.length);
		assertTrue(AclLookup.contains(104, cv));
		assertTrue(AclLookup.contains(40, cv));
		assertFalse(AclLookup.contains(111, cv));
		int[] developer = acl.getACL(ACL.LIC_DEVELOPER);
		assertEquals(256, developer.length);
		assertTrue(AclLookup.contains(111, developer));
		assertTrue(AclLookup.contains(0, developer));
		assertFalse(AclLookup.contains(20, acl.getACL(ACL.NO_LICENSE)));
		// isAllowed takes the licence itself rather than a key list.
		assertTrue(AclLookup.isAllowed(29, ACL.LIC_OEM_OPEN));
		assertFalse(AclLookup.isAllowed(30, ACL.LIC_OEM_OPEN));
	}

	@Test
	void elementAndFieldKeysFollowTheLicence() throws Exception
	{
		// The Engineering field alone carries key 45.
		Desc desc = new Desc().element(1, 1, "Service Data", 0xff, 25, "", "", false, 0,
			f("Open", 1, 1), f("Engineering", 1, 1).acl(45));
		// A one-entry blob of type 1, subtype 1, whose two bytes are read as Open = 1 and
		// Engineering = 2.
		byte[] entry = Bin.blobEntry(1, 1, new Bin().u8(1).u8(2));
		// With no licence the whole element gives no event, not just an event without fields.
		assertTrue(desc.open(dir, ACL.NO_LICENSE, entry).getEventList().isEmpty());
		Event oem = (Event) desc.open(dir, ACL.LIC_OEM_OPEN, entry).getEventList().getFirst();
		assertEquals(List.of("1"), values(oem, "Open"));
		// OEM_OPEN lets the element decode but leaves out the Engineering value.
		assertEquals(List.of(), values(oem, "Engineering"));
		Event cv = (Event) desc.open(dir, ACL.LIC_DFT4LTO_CV, entry).getEventList().getFirst();
		assertEquals(List.of("2"), values(cv, "Engineering"));
	}
}
