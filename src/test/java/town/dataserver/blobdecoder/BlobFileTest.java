/*
 * Runs the plain path from end to end: a descriptor file with a compatibility header and one
 * element is read from disk, a blob file of two entries is opened through it, and each event's
 * values and printed text are checked. It fixes the order of the event list and shows that
 * getEventData prints each field label next to its value.
 */
package town.dataserver.blobdecoder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static town.dataserver.blobdecoder.Desc.f;

import java.io.File;
import java.util.LinkedList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import town.dataserver.blobdecoder.descriptor.Descriptor;
import town.dataserver.config.ACL;

class BlobFileTest
{
	@TempDir
	File dir;

	@Test
	void decodesEachEntryOfABlobFileThroughTheDescriptor() throws Exception
	{
		// The compatibility list "1.*" is one the loader accepts, so isLoaded holds.
		File descriptorFile = Bin.write(dir, "test.bds", new Desc().bdfh("1.*")
			.element(0x100, 1, "Drive Status", f("Count", 2, 4), f("Label", 21, 8)).bytes());
		Descriptor descriptor = new Descriptor(descriptorFile);
		assertTrue(descriptor.isLoaded());

		// Two entries for id 0x100 version 1: Count 42 with Label ALPHA, then Count 7 with BETA.
		// Label is padded with zero bytes to eight, and the value is read back without them.
		File blobFile = Bin.write(dir, "drive.blob", new Bin()
			.raw(Bin.blobEntry(0x100, 1, new Bin().le32(42).str("ALPHA", 8)))
			.raw(Bin.blobEntry(0x100, 1, new Bin().le32(7).str("BETA", 8))).bytes());
		Blob blob = new Blob(blobFile.getPath(), descriptor, new ACL().getACL(ACL.NO_LICENSE), false);
		assertEquals(0, blob.open());

		LinkedList events = blob.getEventList();
		assertEquals(2, events.size());
		// the newest entry heads the list
		Event second = (Event) events.get(0);
		Event first = (Event) events.get(1);
		assertEquals("Drive Status", first.getEventName());
		assertEquals("42", first.getEventElementByName("Count").getFirst());
		assertEquals("ALPHA", first.getEventElementByName("Label").getFirst());
		assertEquals("Drive Status", second.getEventName());
		assertEquals("7", second.getEventElementByName("Count").getFirst());
		assertEquals("BETA", second.getEventElementByName("Label").getFirst());
		// The second argument prints the whole event text when the check fails.
		assertTrue(first.getEventData(null).contains("Label"), first.getEventData(null));
		assertTrue(first.getEventData(null).contains(": ALPHA"));
	}
}
