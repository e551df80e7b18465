/*
 * Builds small drive dumps in memory with the Bin and Dump helpers, writes each one to a temporary
 * folder and opens it through Blob with a fixed descriptor and a licence level, then checks the
 * decoded event values. descriptor() and open() serve every dump test, and each call to open()
 * rewrites the same drive.dmp file. entries() and small() supply the sub-log tables. compressed()
 * rewrites a plain dump into 0xfe records, so its decode can be compared text for text with the
 * plain form. The later tests also call DumpCompressedFileDecoder directly, both in a child JVM
 * and in process.
 */
package town.dataserver.blobdecoder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static town.dataserver.blobdecoder.Desc.f;
import static town.dataserver.blobdecoder.Desc.values;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import town.dataserver.blobdecoder.descriptor.Descriptor;
import town.dataserver.config.ACL;

/** LTO dumps of each generation, plain and compressed, opened with Blob.open(). */
class LtoDumpTest
{
	/**
	 * JUnit gives each test its own folder. Every dump, the descriptor load and the decoder's a.in
	 * and a.out files use it.
	 */
	@TempDir
	File dir;

	/**
	 * Each element is keyed by its first two numbers. 0xC0030101 and 0xD0040401 each appear with
	 * several second numbers, and the tests read CL Usage and CL Errors, and the three MS events,
	 * as separate events, so both numbers take part in the match. The event and field names used
	 * by the assertions must match these strings exactly.
	 */
	private Descriptor descriptor() throws Exception
	{
		return new Desc()
			.element(0x504D5544, 1, "LTO DUMP Header", f("Dump Header", 21, 64), f("Product Id", 21, 16),
				f("Serial", 21, 16), f("Firmware", 21, 4))
			.element(0xD0000200, 1, "Drive Counters", f("Id", 33, 2), f("Version", 31, 2), f("Mounts", 32, 4))
			.element(0xC0030101, 0x101, "CL Usage", f("Head", 22, 16), f("Loads", 32, 4))
			.element(0xC0030101, 0x102, "CL Errors", f("Head", 22, 16), f("Errors", 32, 4))
			.element(0xC0020101, 0, "CL Header", f("Serial", 21, 8))
			.element(0xC0020101, 1, "CL Cartridge", f("Serial", 21, 8))
			.element(0xD0040101, 2, "LP Write Errors", f("Page", 1, 1), f("Subpage", 1, 1), f("Length", 31, 2),
				f("Errors", 32, 4))
			.element(0xD0040401, 1, "MS Error Recovery", f("Page", 1, 1), f("Length", 1, 1), f("Retries", 1, 1))
			.element(0xD0040401, 0x25, "MS Vendor", f("Page", 1, 1), f("Length", 1, 1))
			.element(0xD0040401, 0x10, "MS Device", f("Page", 1, 1), f("Length", 1, 1), f("Flags", 1, 1))
			.element(0xC0010101, 1, "CM Manufacturer", f("Header", 2, 4), f("Maker", 21, 8))
			.element(0xD0000011, 0x11, "Library Log", 1, 0, "", "", false, 0, f("Header", 22, 24), f("Sec", 32, 4),
				f("Nsec", 32, 4), f("Size", 1, 1), f("Fill", 22, 3), f("Data", 22, 8))
			.element(0xD0000000, 0xED, "Nested Dump", f("Message", 23, 0)).load(dir);
	}

	/**
	 * Builds a fresh descriptor and the ACL for the licence, and fails the test on any non-zero
	 * open() result. Cases that expect open() to return 1 therefore build their Blob themselves.
	 */
	private Blob open(Bin dump, byte licence) throws Exception
	{
		Blob blob = new Blob(Bin.write(dir, "drive.dmp", dump.bytes()).getPath(), descriptor(),
			new ACL().getACL(licence), false);
		assertEquals(0, blob.open());
		return blob;
	}

	/**
	 * Compares only the first occurrence, so events with repeated records, such as the library
	 * log, are read through values() directly.
	 */
	private static String first(Blob blob, String event, String element)
	{
		return values(blob, event, element).get(0);
	}

	/** A ring log: record count, record length and last record at data 8, 12, 16; records from 24. */
	private static Bin ring(int count, int length, int last, Bin records)
	{
		// The header takes 24 bytes: 8 of padding, three words and 4 more of padding. For example,
		// ring(2, 12, ...) expects 24 record bytes, which the six trace words in traceAndKernelLog
		// supply.
		return new Bin().pad(8).be32(count).be32(length).be32(last).pad(4).raw(records.bytes());
	}

	/** The library trace and the kernel printf log, two records each, the given one written last. */
	private static byte[][] traceAndKernelLog(int last)
	{
		// Trace records are three words (12 bytes), so tags 0x11 and 0x22 are each record's third
		// word, and kernel records are 8-byte strings. With last = 0 the test expects drive up
		// before boot ok, and with last = 1 the stored order.
		return new byte[][] {
			Dump.sub(0x0014, 0, ring(2, 12, last, new Bin().be32(1).be32(0).be32(0x11).be32(2).be32(0).be32(0x22))),
			Dump.sub(0x0103, 0x100, ring(2, 8, last, new Bin().str("boot ok", 8).str("drive up", 8))) };
	}

	private static byte[][] entries(int cartridgeLogAt)
	{
		// The same count, length and last offsets as ring(), but without its 4-byte pad. Twenty
		// 16-byte groups give 320 bytes, which equals the 40 records of 8 bytes this header
		// declares.
		Bin library = new Bin().pad(8).be32(40).be32(8).be32(0);
		for (int i = 0; i < 20; i++)
			library.be32(i).be32(0).pad(4).be32(16);
		// The mode pages are laid out from byte 44, each spanning two bytes plus its length. Page
		// 1 runs 12 bytes to 56, and page 0x25 runs 150 bytes to 206, where page 0x10 begins. The
		// assertions read Retries 5, Length 148 and Flags 7 from these pages.
		return new byte[][] {
			Dump.sub(0x0200, 1, new Bin().be32(42)),
			Dump.sub(0x0100, 0x103, Dump.cartridgeLog(cartridgeLogAt)),
			Dump.sub(0x0105, 1, Dump.logPages()),
			Dump.sub(0x0107, 1, new Bin().pad(44).u8(1).u8(10).u8(5).pad(9).u8(0x25).u8(148).pad(148)
				.u8(0x10).u8(1).u8(7).u8(0).pad(8)),
			Dump.sub(0x0101, 0x103, new Bin().pad(24).raw(Dump.cartridgeMemory().bytes())),
			Dump.sub(0x0011, 0x11, library),
			Dump.sub(0x0095, 0, ring(2, 8, 0, new Bin().pad(120))), traceAndKernelLog(0)[0], traceAndKernelLog(0)[1] };
	}

	private static Bin kstalog()
	{
		// A 0xfd record whose code table text names two log pages. The Gen4 and Gen5 tests append
		// it after their entries.
		return Bin.record(new Bin(), 0xfd, 0, Dump.codeTable("[KEY1=_kSTALOG]", "log pages and lengths",
			"LOG_SUPPORTED_LOG_PAGES 6", "LOG_WRITE_ERRORS 12"));
	}

	/** What every Gen3 to Gen5 dump built from entries() decodes to. */
	private static void assertLinkTableEvents(Blob blob)
	{
		// Id and Version show the two numbers passed to Dump.sub(0x0200, 1, ...), with the Id
		// printed in hex, and Mounts shows the 42 in that sub-entry's body.
		assertEquals(List.of("0200h", "1", "42"), Arrays.asList(first(blob, "Drive Counters", "Id"),
			first(blob, "Drive Counters", "Version"), first(blob, "Drive Counters", "Mounts")));
		assertEquals("1234", first(blob, "CL Usage", "Loads"));
		assertEquals("5678", first(blob, "CL Errors", "Errors"));
		assertEquals("7", first(blob, "LP Write Errors", "Errors"));
		assertEquals("5", first(blob, "MS Error Recovery", "Retries"));
		assertEquals(List.of("148", "7"), List.of(first(blob, "MS Vendor", "Length"), first(blob, "MS Device", "Flags")));
		assertEquals("MFGDATA", first(blob, "CM Manufacturer", "Maker"));
		assertEquals("DUMP HEADER", first(blob, "LTO DUMP Header", "Dump Header"));
		assertEquals("ABC1", first(blob, "LTO DUMP Header", "Firmware"));
	}

	@Test
	void gen3DumpDecodesItsLinkTableAndSubLogs() throws Exception
	{
		Blob blob = open(Dump.lto("r101112a", entries(24)), ACL.NO_LICENSE);
		assertLinkTableEvents(blob);
		assertEquals("ULTRIUM-TD3", first(blob, "LTO DUMP Header", "Product Id"));
		Event library = blob.getEventByEndOfName("Library Log");
		// Only the first three records are compared, although the library ring holds more.
		assertEquals(List.of("1", "2", "3"), values(library, "Sec").subList(0, 3));
		assertEquals("8", values(library, "Size").get(0));
	}

	@Test
	void gen4DumpTakesItsLogPagesFromTheKeyTable() throws Exception
	{
		// Passes the same entries as the Gen3 case plus the kstalog() record, and expects
		// identical decoded events.
		assertLinkTableEvents(open(Dump.lto("d101112a", entries(24), kstalog()), ACL.NO_LICENSE));
	}

	@Test
	void gen5DumpReadsItsCartridgeLogBehindTheLongerHeader() throws Exception
	{
		// entries(90) places the cartridge log 90 bytes in rather than 24.
		assertLinkTableEvents(open(Dump.lto("p101112a", entries(90), kstalog()), ACL.NO_LICENSE));
	}

	@Test
	void libraryMessagesTraceAndKernelLogNeedTheirKeys() throws Exception
	{
		// The same bytes are opened at three licence levels. NO_LICENSE shows none of the three
		// logs, LIC_OEM_OPEN adds only LIB Messages, and LIC_DFT4LTO_CV shows them all.
		Bin dump = Dump.lto("r101112a", entries(24));
		Blob none = open(dump, ACL.NO_LICENSE);
		assertNull(none.getEventByEndOfName("LIB Messages"));
		assertNull(none.getEventByEndOfName("LDI Trace"));
		assertNull(none.getEventByEndOfName("KER PRINTF"));
		Blob messages = open(dump, ACL.LIC_OEM_OPEN);
		assertNotNull(messages.getEventByEndOfName("LIB Messages"));
		assertNull(messages.getEventByEndOfName("LDI Trace"));
		Blob all = open(dump, ACL.LIC_DFT4LTO_CV);
		assertTrue(all.getEventByEndOfName("LDI Trace").getEventData(null).contains("RecCount"));
		assertEquals(List.of("drive up", "boot ok"), values(all.getEventByEndOfName("KER PRINTF"), "Traces"));
		// when the last record is the last slot (rc-1), the walk starts at record 0
		Blob lastSlot = open(Dump.lto("r101112a", traceAndKernelLog(1)), ACL.LIC_DFT4LTO_CV);
		String trace = lastSlot.getEventByEndOfName("LDI Trace").getEventData(null);
		assertTrue(trace.matches("(?s).*tag=00000011.*tag=00000022.*"), trace);
		assertEquals(List.of("boot ok", "drive up"), values(lastSlot.getEventByEndOfName("KER PRINTF"), "Traces"));
		// messages of two records each up to the end of the ring are all read
		Bin records = new Bin();
		// Each record is 32 bytes: the tag's low four bits at byte 0 (0x1010034 gives 4) and the
		// full tag at byte 16. The ring declares six 16-byte records, which these three records
		// fill exactly.
		for (int tag : new int[] { 0x1010034, 0x1010035, 0x1010037 })
			records.be32(tag & 0xf).pad(12).be32(tag).pad(4).str("msg", 8);
		Blob full = open(Dump.lto("r101112a", new byte[][] { Dump.sub(0x0095, 0, ring(6, 16, 0, records)) }),
			ACL.LIC_OEM_OPEN);
		assertEquals(List.of("Incoming Message Data", "Outgoing Message Data", "Lun1 Sense Data"),
			values(full.getEventByEndOfName("LIB Messages"), "Message"));
	}

	@Test
	void gen1DumpDecodesItsFlatTable() throws Exception
	{
		// The cartridge body puts the product string at byte 36 and the cartridge serial at byte
		// 180 (36 + 16 + 128).
		Blob blob = open(Dump.flat("101112a", Dump.sub(0x0200, 1, new Bin().be32(42)),
			Dump.sub(0x0100, 0x103, new Bin().pad(36).str("ULTRIUM-TD1", 16).pad(128).str("CART0001", 8).pad(8))),
			ACL.NO_LICENSE);
		assertEquals("42", first(blob, "Drive Counters", "Mounts"));
		assertEquals("CART0001", first(blob, "CL Cartridge", "Serial"));
		assertEquals("ULTRIUM-TD1", first(blob, "LTO DUMP Header", "Product Id"));
		assertEquals("ABC1", first(blob, "LTO DUMP Header", "Firmware"));
	}

	@Test
	void gen2DumpDecodesItsFlatTable() throws Exception
	{
		// The serial sits at byte 24 of a 6232-byte body (24 + 8 + 6200), and this case reads it
		// from CL Header rather than CL Cartridge.
		Blob blob = open(Dump.flat("e101112a", Dump.sub(0x0200, 1, new Bin().be32(42)),
			Dump.sub(0x0100, 0x103, new Bin().pad(24).str("CART0002", 8).pad(6200))), ACL.NO_LICENSE);
		assertEquals("42", first(blob, "Drive Counters", "Mounts"));
		assertEquals("CART0002", first(blob, "CL Header", "Serial"));
		assertNotNull(blob.getEventByEndOfName("LTO DUMP Header"));
	}

	/** A Gen3 dump whose link table record is stored in 0xfe fields of Unix compress form. */
	private static Bin compressed(Bin plain)
	{
		byte[] bytes = plain.bytes();
		// The first 100 bytes are copied unchanged. linkEnd adds another 20 bytes plus the size of
		// the link table that Dump.links builds for small(), so only the link table record is
		// packed.
		int first = 20 + 80;
		int linkEnd = first + 20 + Dump.links(100, 40, small()).length;
		Bin dump = new Bin().raw(Arrays.copyOf(bytes, first));
		// The region is cut into pieces of at most 200 bytes, each packed on its own. A 450-byte
		// region, for example, gives records for 200, 200 and 50 bytes, each holding the packed
		// length, the unpacked length and then the packed bytes.
		for (int at = first; at < linkEnd; at += 200) {
			byte[] part = Arrays.copyOfRange(bytes, at, Math.min(at + 200, linkEnd));
			byte[] packed = Dump.lzw(part);
			Bin.record(dump, 0xfe, 0, packed.length, part.length, packed);
		}
		// Everything after the link table is appended unchanged.
		return dump.raw(Arrays.copyOfRange(bytes, linkEnd, bytes.length));
	}

	private static byte[][] small()
	{
		return new byte[][] { Dump.sub(0x0200, 1, new Bin().be32(42)), Dump.sub(0x0100, 0x103, Dump.cartridgeLog(24)) };
	}

	/**
	 * Joins each event's name and rendered data. Two opens therefore compare equal only with the
	 * same events, in the same order and with the same text.
	 */
	private static List<String> texts(Blob blob)
	{
		List<String> texts = new java.util.ArrayList<String>();
		for (Object e : blob.getEventList())
			texts.add(((Event) e).getEventName() + ((Event) e).getEventData(null));
		return texts;
	}

	@Test
	void compressedDumpDecodesLikeItsPlainForm() throws Exception
	{
		Bin plain = Dump.lto("r101112a", small());
		Bin packed = compressed(plain);
		// Differing sizes show the packed form really replaced the plain link table.
		assertTrue(packed.size() != plain.size());
		List<String> expected = texts(open(plain, ACL.NO_LICENSE));
		assertEquals(expected, texts(open(packed, ACL.NO_LICENSE)));
		// Keeps the comparison from passing on two nearly empty decodes.
		assertTrue(expected.size() > 3);

		// the main decompresses a.in of its working folder into a.out
		Bin.write(dir, "a.in", packed.bytes());
		// Runs the decoder's main with dir as the working folder. Draining its output before
		// waitFor keeps the child from blocking on a full pipe.
		Process p = Bin.java(dir, DumpCompressedFileDecoder.class.getName());
		p.getInputStream().readAllBytes();
		assertEquals(0, p.waitFor());
		byte[] plainBytes = plain.bytes();
		// The file run writes the plain dump without its last 28 bytes.
		assertArrayEquals(Arrays.copyOf(plainBytes, plainBytes.length - 28), Files.readAllBytes(new File(dir, "a.out").toPath()));
		// a trailer that ends the data is copied too
		byte[] packedBytes = packed.bytes();
		assertArrayEquals(Arrays.copyOf(plainBytes, plainBytes.length - 28),
			new DumpCompressedFileDecoder().decode(Arrays.copyOf(packedBytes, packedBytes.length - 28)));
	}

	@Test
	void nestedDumpIsFoundMarkedAndDetached() throws Exception
	{
		// A 0x1d record after the sub-logs carries the nested dump's bytes.
		Bin dump = Dump.lto("r101112a", small(), Bin.record(new Bin(), 0x1d, 0, "NESTED DUMP".getBytes()));
		Blob blob = open(dump, ACL.NO_LICENSE);
		assertEquals("Dump has a nested Entry", first(blob, "Nested Dump", "Message"));

		DumpCompressedFileDecoder decoder = new DumpCompressedFileDecoder();
		assertTrue(decoder.hasEmbeddedDump(dump.bytes()));
		File file = new File(dir, "drive.dmp");
		// The detached bytes go next to the source with a .(1) suffix. A source already named
		// x.(1) gives x.(2), so the count follows the existing suffix.
		assertEquals(file.getPath() + ".(1)", decoder.detachEmbeddedDump(file.getPath()));
		assertEquals("NESTED DUMP", Files.readString(new File(file.getPath() + ".(1)").toPath()));
		Bin.write(dir, "x.(1)", dump.bytes());
		assertEquals(new File(dir, "x.(2)").getPath(), decoder.detachEmbeddedDump(new File(dir, "x.(1)").getPath()));
		assertEquals(false, decoder.hasEmbeddedDump(Dump.lto("r101112a", small()).bytes()));
		// a compressed field whose unpacked length is negative leaves nothing to detach
		Bin bad = Bin.record(Bin.record(new Bin(), 0xfe, 0, 0, -1000, new byte[0]), 0x0b, 0, new byte[0]);
		assertNull(decoder.detachEmbeddedDump(Bin.write(dir, "bad.dmp", bad.bytes()).getPath()));
		// Inside a full dump, an unpacked length of -100000 makes open() return 1 rather than
		// throw, so this Blob is built without open().
		Bin badDump = Dump.lto("r101112a", small(), Bin.record(new Bin(), 0xfe, 0, 0, -100000, new byte[0]));
		assertEquals(1, new Blob(Bin.write(dir, "bad.dmp", badDump.bytes()).getPath(), descriptor(),
			new ACL().getACL(ACL.NO_LICENSE), false).open());
	}

	@Test
	void dumpWithoutTrailerEndingInAShortRestOpens() throws Exception
	{
		byte[] whole = Dump.lto("r101112a", small()).bytes();
		// Cuts 48 bytes off the end and appends five zero bytes, so the file ends in a short rest
		// instead of a trailer.
		Bin cut = new Bin().raw(Arrays.copyOf(whole, whole.length - 48)).pad(5);
		assertEquals("1234", first(open(cut, ACL.NO_LICENSE), "CL Usage", "Loads"));
	}

	@Test
	void fileWithoutDumpHeaderOpensAsPlainBlob() throws Exception
	{
		// A one-element descriptor with a 40-byte text field, for files that are plain entry lists
		// rather than dumps.
		Descriptor d = new Desc().element(1, 1, "Entry", f("Text", 21, 40)).load(dir);
		Blob empty = new Blob(Bin.write(dir, "short.blob", new byte[8]).getPath(), d, new ACL().getACL(ACL.NO_LICENSE), false);
		// Eight zero bytes alone make open() return 1.
		assertEquals(1, empty.open());
		Bin entries = new Bin();
		for (int i = 0; i < 3; i++)
			entries.raw(Bin.blobEntry(1, 1, new Bin().str("entry " + i, 40)));
		Blob plain = new Blob(Bin.write(dir, "plain.blob", entries.bytes()).getPath(), d, new ACL().getACL(ACL.NO_LICENSE), false);
		assertEquals(0, plain.open());
		// Three entries of the same element are written, yet the first event listed holds only
		// entry 2, the last one written.
		assertEquals(List.of("entry 2"), values((Event) plain.getEventList().getFirst(), "Text"));
	}
}
