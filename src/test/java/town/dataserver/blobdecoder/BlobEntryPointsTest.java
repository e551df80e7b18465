/*
 * Tests the Blob calls a caller makes besides the plain open(): opening two files at once, opening
 * gzip bytes, decoding single entries, looking events up by name, id and index, detaching embedded
 * dumps, splitting nested entries, and building a tape map from a decoded event. Each test builds
 * a descriptor with Desc and blob entries with Bin, writes them into the JUnit temp directory and
 * opens a Blob under the keys for no licence. The assertions fix the order of the event list,
 * which puts the newest event first, the matching rules of the lookups and the file names the dump
 * detach writes.
 */
package town.dataserver.blobdecoder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static town.dataserver.blobdecoder.Desc.f;
import static town.dataserver.blobdecoder.Desc.values;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import town.dataserver.blobdecoder.descriptor.Descriptor;
import town.dataserver.config.ACL;
import town.dataserver.tapemap.TapeMapData;
import town.dataserver.tapemap.TrackCell;

/** The calls a caller makes on a Blob besides open(), each on bytes the test builds. */
class BlobEntryPointsTest
{
	/**
	 * JUnit gives each test its own empty directory. Desc.load writes test.bds here on every call,
	 * so a later load in the same test overwrites the earlier file.
	 */
	@TempDir
	File dir;

	/**
	 * Keys for no licence, shared by every Blob in this class; no element or field built here sets
	 * an ACL key, so nothing is hidden by them.
	 */
	private final int[] keys = new ACL().getACL(ACL.NO_LICENSE);

	/**
	 * Two elements, both version 1, each with one single-byte field of type 1: id 1 is Drive
	 * Status with field Value, and id 2 is Drive Error with field Code. The blob entries in these
	 * tests carry a payload of one byte to match.
	 */
	private Descriptor statusDescriptor() throws Exception
	{
		return new Desc().element(1, 1, "Drive Status", f("Value", 1, 1))
			.element(2, 1, "Drive Error", f("Code", 1, 1)).load(dir);
	}

	@Test
	void blobOfTwoFilesDecodesTheEntriesOfBoth() throws Exception
	{
		File first = Bin.write(dir, "part1.blob", Bin.blobEntry(1, 1, new Bin().u8(10)));
		File second = Bin.write(dir, "part2.blob", Bin.blobEntry(2, 1, new Bin().u8(20)));
		// The two-path constructor reads both files. The expected order, Drive Error before Drive
		// Status, puts the second file's entry at the head of the list, as the newest entry is
		// within one file.
		Blob blob = new Blob(first.getPath(), second.getPath(), statusDescriptor(), keys, false);
		assertEquals(0, blob.open());
		assertEquals(Arrays.asList("Drive Error", "Drive Status"), Arrays.asList(blob.getEventNames(blob.getEventList())));
	}

	@Test
	void isLoadedOnceTheFileIsOpenedWithEvents() throws Exception
	{
		File file = Bin.write(dir, "one.blob", Bin.blobEntry(1, 1, new Bin().u8(10)));
		Blob blob = new Blob(file.getPath(), statusDescriptor(), keys, false);
		// isLoaded is false before open(), and after it is true only for the path the Blob was
		// built with.
		assertFalse(blob.isLoaded(file.getPath()));
		blob.open();
		assertTrue(blob.isLoaded(file.getPath()));
		assertFalse(blob.isLoaded("other.blob"));
	}

	@Test
	void opensGzipBytesAndDecodesSingleEntries() throws Exception
	{
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(zipped);
		// Both entries are gzipped in memory, and open(byte[]) takes the compressed bytes
		// directly, returning 0 on success as open() does.
		gz.write(new Bin().raw(Bin.blobEntry(1, 1, new Bin().u8(10))).raw(Bin.blobEntry(2, 1, new Bin().u8(20))).bytes());
		gz.close();
		Blob blob = new Blob(statusDescriptor(), keys, false);
		assertEquals(0, blob.open(zipped.toByteArray()));
		assertEquals(2, blob.getEventList().size());

		// The entry header gives id 2 and version 1, so the entry resolves to Drive Error, and its
		// one payload byte 33 becomes the Code value.
		Event single = blob.decodeToEvent(Bin.blobEntry(2, 1, new Bin().u8(33)));
		assertEquals("Drive Error", single.getEventName());
		assertEquals(List.of("33"), values(single, "Code"));

		// a second decode of the same entry starts without the break counts and stop of the first
		Blob rows = new Blob(new Desc().breakCondition(7, 3, 0, 0, 0, 0, 1, 1, 0, "", 0, 0, 0)
			.breakCondition(8, 4, 2, 0, 0, 0, 0, 0, 0, "END", 1, 0, 0)
			.element(3, 1, "Rows", 1, 0, "", "", false, 0, f("Count", 1, 1), f("Code", 1, 2), f("Sev", 1, 1).brk(7))
			.element(4, 1, "Tags", 0, 0, "", "", false, 0, f("Tag", 21, 4).brk(8)).load(dir), keys, false);
		// Break 7 is type 3 with repeat field 1, multiplicator 1 and offset 0, so the limit is
		// Count × 1 + 0. Count reads 3, so three rows of Code (two bytes) and Sev (one byte) are
		// read, and Code holds 1, 2 and 3.
		single = rows.decodeToEvent(Bin.blobEntry(3, 1, new Bin().u8(3).le16(1).u8(1).le16(2).u8(2).le16(3).u8(3)));
		assertEquals(List.of("1", "2", "3"), values(single, "Code"));
		// Break 8 matches the signature END with behaviour 2, so the decode stops after the Tag
		// that reads END and BBB is never read.
		single = rows.decodeToEvent(Bin.blobEntry(4, 1, new Bin().str("AAA", 4).str("END", 4).str("BBB", 4)));
		assertEquals(List.of("AAA", "END"), values(single, "Tag"));
	}

	@Test
	void looksUpEventsByNameIdAndIndex() throws Exception
	{
		// Three entries in file order: Drive Status with 10, Drive Error with 20, and Drive Status
		// with 30.
		Blob blob = new Blob(Bin.write(dir, "many.blob", new Bin().raw(Bin.blobEntry(1, 1, new Bin().u8(10)))
			.raw(Bin.blobEntry(2, 1, new Bin().u8(20))).raw(Bin.blobEntry(1, 1, new Bin().u8(30))).bytes()).getPath(),
			statusDescriptor(), keys, false);
		blob.open();
		// The lower-case suffix "status" still finds Drive Status, and the hit is the value 30
		// entry, which is the newest.
		assertEquals(List.of("30"), values(blob.getEventByEndOfName("status"), "Value"));
		// "Drive" matches all three events and "drive status" the two Drive Status events.
		assertEquals(3, blob.getAllEventsOfType("Drive").size());
		assertEquals(2, blob.getAllEventsOfType("drive status").size());
		assertEquals(0, blob.getAllEventsOfType("drive").size());
		assertEquals(2, blob.getAllEventsOfName("Drive Status").size());
		// With id 1 and version 1, the lookup returns the first Drive Status in file order (value
		// 10), not the newest.
		assertEquals(List.of("10"), values(blob.getEventByIdAndVersion(1, 1, 1), "Value"));
		// Index 2 under "event" gives the second Drive Status in file order (value 30); the same
		// index under "file" gives null.
		assertEquals(List.of("30"), values(blob.getEventByNameAndIndex("Drive Status", 2, "event", 0, null), "Value"));
		assertNull(blob.getEventByNameAndIndex("Drive Status", 2, "file", 0, null));
		// A name that matches nothing gives null from the single lookups and an empty list from
		// getAllEventsOfName.
		assertNull(blob.getEventByEndOfName("Missing"));
		assertTrue(blob.getAllEventsOfName("Missing").isEmpty());
	}

	@Test
	void detachesTheEmbeddedDumpsOfAnEvent() throws Exception
	{
		// Element 5 has a four-byte Command Size field and two type 22 fields whose names begin
		// with _DUMP_DATA_.
		Descriptor d = new Desc().element(5, 1, "Drive Dump", f("Command Size", 2, 4), f("_DUMP_DATA_A", 22, 4),
			f("_DUMP_DATA_B", 22, 4)).load(dir);
		// After the command size word of 4, the payload holds four command bytes and 12 zero
		// bytes. Each dump is then a length word followed by that many bytes: 3 gives AAA and 2
		// gives BB.
		Bin payload = new Bin().le32(4).str("CMD", 4).pad(12).le32(3).str("AAA", 3).le32(2).str("BB", 2);
		File file = Bin.write(dir, "dump.blob", Bin.blobEntry(5, 1, payload));
		Blob blob = new Blob(file.getPath(), d, keys, false);
		blob.open();
		// The event is found by the name Dump. Each dump is written to the blob path with the
		// field's lower-case letter and .dmp appended, and the names come back in field order.
		String[] names = blob.detachEmbeddedDumps("Dump");
		assertArrayEquals(new String[] { file.getPath() + ".a.dmp", file.getPath() + ".b.dmp" }, names);
		assertEquals("AAA", Files.readString(new File(names[0]).toPath()));
		assertEquals("BB", Files.readString(new File(names[1]).toPath()));
		assertNull(blob.detachEmbeddedDumps("Missing"));
	}

	@Test
	void cartridgeMemoryEntryIsSplitIntoItsPages() throws Exception
	{
		// Two elements share one id and differ only in version, 1 and 0x101.
		Descriptor d = new Desc().element(0xC0010101, 1, "CM Manufacturer", f("Header", 2, 4), f("Maker", 21, 8))
			.element(0xC0010101, 0x101, "CM Usage", f("Header", 2, 4), f("Count", 32, 4)).load(dir);
		// The entry, under its own id, holds 48 zero bytes and then the cartridge memory bytes.
		// Opening it produces one event for each of the two elements.
		File file = Bin.write(dir, "cm.blob", Bin.blobEntry(0x03000029, 1, new Bin().pad(48).raw(Dump.cartridgeMemory().bytes())));
		Blob blob = new Blob(file.getPath(), d, keys, false);
		blob.open();
		assertEquals(List.of("MFGDATA"), values(blob.getEventByEndOfName("CM Manufacturer"), "Maker"));
		assertEquals(List.of("77"), values(blob.getEventByEndOfName("CM Usage"), "Count"));
	}

	@Test
	void entryWithAnEmbeddedCartridgeLogAddsItsSubrecords() throws Exception
	{
		// size block of 8 bytes naming the drive, the marker 3 16 bytes after it, subrecords 5 bytes later
		Bin payload = new Bin().le32(8).str("LTO-3", 8).pad(12).u8(3).pad(4)
			.be16(20).pad(2).be16(0x0101).pad(6).be16(20).pad(2).be32(1234)
			.be16(20).pad(2).be16(0x0102).pad(6).be16(0).pad(2).be32(5678).pad(4);
		// In each subrecord the word after the first two matches one CL element's version (0x0101
		// or 0x0102). Then come 16 header bytes and a big-endian four-byte value, read back as
		// 1234 and 5678.
		Descriptor d = new Desc().element(0x03001300, 1, "Cartridge Log Entry", f("Size", 2, 4))
			.element(0xC0030101, 0x0101, "CL Usage", f("Head", 21, 16), f("Loads", 32, 4))
			.element(0xC0030101, 0x0102, "CL Errors", f("Head", 21, 16), f("Errors", 32, 4)).load(dir);
		Blob blob = new Blob(Bin.write(dir, "cl.blob", Bin.blobEntry(0x03001300, 1, payload)).getPath(), d, keys, false);
		blob.open();
		assertEquals(List.of("1234"), values(blob.getEventByEndOfName("CL Usage"), "Loads"));
		assertEquals(List.of("5678"), values(blob.getEventByEndOfName("CL Errors"), "Errors"));
	}

	@Test
	void tapeMapIsBuiltFromADecodedEvent() throws Exception
	{
		// Ten fields: an eight-byte VOL text, the hex Tape Map ID, and eight hex W-Order words.
		Desc.F[] fields = new Desc.F[10];
		fields[0] = f("VOL", 21, 8);
		fields[1] = f("Tape Map ID", 5, 4);
		for (int i = 0; i < 8; i++)
			fields[i + 2] = f("W-Order " + i, 5, 4);
		// After VOL001 and the map id word, the payload holds two rows of eight words each; repeat
		// offset 2 makes the W-Order fields repeat once per row.
		Bin payload = new Bin().str("VOL001", 8).le32(0x00040002);
		for (int x = 0; x < 2; x++)
			for (int i = 0; i < 8; i++)
				payload.le32(x == 0 ? 0x80000001 : 0x00000280);
		// The second entry, id 1, has no element in this descriptor and under no licence adds no
		// event.
		Blob blob = new Desc().element(9, 1, "Tape Map", 2, 0, "", "", false, 0, fields)
			.open(dir, ACL.NO_LICENSE, Bin.blobEntry(9, 1, payload), Bin.blobEntry(1, 1, new Bin().u8(1)));
		TapeMapData map = new TapeMapData();
		map.loadFromEvent(blob.getEventByEndOfName("Tape Map"));
		assertEquals("VOL001", map.getVolser());
		assertEquals(128, map.getTrackCount());
		assertEquals(2, map.getElementCount());
		assertArrayEquals(new int[] { 1, 5, 2, 6, 3, 7, 0, 4 }, map.getTrackOrder());
		// getTrack takes a grid position. The expected values put track 6 at position 0, in row 0,
		// and position 8 in row 1.
		TrackCell first = map.getTrack(0);
		assertEquals(6, first.getTrack());
		assertEquals(TrackCell.FLAG_1024, first.getFlags(0));
		assertEquals(TrackCell.FLAG_256, first.getFlags(1));
		assertTrue(first.isWritten(1));
		assertEquals(TrackCell.FLAG_2, map.getTrack(8).getFlags(0));
		assertEquals(1, map.getTrack(8).getRow());

		// an event without a tape map leaves the grid empty
		TapeMapData none = new TapeMapData();
		// A bare Event has no tape map elements, so loadFromEvent leaves the volser at EMPTY
		// VOLSER and the track count at zero.
		none.loadFromEvent(new Event());
		assertEquals("EMPTY VOLSER", none.getVolser());
		assertEquals(0, none.getTrackCount());
	}
}
