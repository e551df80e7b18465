/*
 * Tests that Descriptor reads every entry kind of a descriptor file and exposes each through its
 * getters, that the header's compatibility list decides whether a file loads, and that a file cut
 * short keeps the entries before the cut. The files are built with Desc, and one fixed-width
 * version 4 element is built by hand beside the version 5 entries. A version mismatch ends the
 * JVM, so that case runs Load in a child process started by Bin.java and reads what it prints.
 */
package town.dataserver.blobdecoder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static town.dataserver.blobdecoder.Desc.f;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import town.dataserver.blobdecoder.descriptor.BlobElement;
import town.dataserver.blobdecoder.descriptor.DescriptorElement;
import town.dataserver.blobdecoder.descriptor.DescriptorElementField;
import town.dataserver.blobdecoder.descriptor.DescriptorEntry;
import town.dataserver.blobdecoder.descriptor.Descriptor;
import town.dataserver.blobdecoder.descriptor.FieldLink;
import town.dataserver.blobdecoder.descriptor.FormatDescriptor;
import town.dataserver.blobdecoder.descriptor.MatchListEntry;
import town.dataserver.blobdecoder.descriptor.ValueListEntry;

class DescriptorFileTest
{
	@TempDir
	File dir;

	@Test
	void loadsEveryEntryKind() throws Exception
	{
		// a version 4 element in the fixed-width layout beside the version 5 ones
		byte[] bdhd4 = Bin.entry("BDHD", new Bin().le32(4).le32(0).le32(0).le32(0x200).le32(3).str("Fixed Element", 24)
			.u8(0xff).u8(2).str("", 24).str("", 12).u8(0).le32(0).le32(0));
		byte[] bdfl4 = Bin.entry("BDFL", new Bin().le32(4).le32(0).le32(0).str("Width", 24).str("DEFAULT_", 8).u8(2)
			.le32(2).u8(0).u8(0).f32(0f).le32(0).le32(0).le32(0).le32(0));
		// One entry of each kind: match list 5, model 7, break 8 (type 2, behaviour 1, three
		// repetitions, signature SIG), calculator 9, formatter 3 with suffix " C", and
		// sub-descriptor 4 with one field.
		Descriptor d = new Desc().bdfh("1.*").element(0x100, 1, "Drive Status", f("Count", 2, 4).match(5))
			.add(bdhd4).add(bdfl4).matchList(5, false, 1, "one", 0, 0, 0).model(7, "Drive Status", 0, 0, "Count", "1")
			.breakCondition(8, 2, 1, 0, 0, 3, 0, 0, 0, "SIG", 1, 0, 0).calculator(9, 0x0b, 2f)
			.formatter(3, 1, "", " C", 0, 2, "", "", 4).subDescriptor(4, 2, f("Sub", 1, 1)).load(dir);

		assertTrue(d.isLoaded());
		// The compatibility text keeps its 20-character space padding, so it is trimmed before
		// comparing.
		assertEquals("1.*", d.getFileHeader().getCompatVersion().trim());
		// The version "1.2" is written into four bytes, and the zero byte that fills them is
		// removed from the described line.
		assertEquals("Version        : 1.2", d.getFileHeader().describe()[5].replace("\0", ""));
		DescriptorElement status = d.getDescriptorElementByID(0x100, 1);
		// The upper-case prefix DRIVE finds the same element as the id lookup.
		assertEquals(status, d.getDescriptorElementByName("DRIVE"));
		assertEquals("Blob Element Name     : Drive Status", status.getFields()[2]);
		assertEquals(10, status.getFields().length);
		DescriptorElementField count = (DescriptorElementField) status.getElementFieldList().getFieldList().getFirst();
		assertEquals("field matchlist tag  : 5", count.getFields()[7]);
		DescriptorElement fixed = d.getDescriptorElementByName(d, "FIXED");
		// The version 4 element keeps the ACL key 2 from its fixed layout.
		assertEquals(2, fixed.getACLKey());
		assertEquals("Width", ((DescriptorElementField) fixed.getElementFieldList().getFieldList().getFirst())
			.getFieldName().trim());

		MatchListEntry list = (MatchListEntry) d.getMatchList().get(5);
		assertEquals("one", ((town.dataserver.blobdecoder.descriptor.MatchListValues) list.getValuesList().getFirst())
			.getValueDescription());
		BlobElement key = (BlobElement) ((ValueListEntry) d.getModelDescriptorList().getFirst()).getEntries().getFirst();
		assertEquals(Arrays.asList("Drive Status", "Count", "1"),
			Arrays.asList(key.getName(), key.getFieldName(), key.getComparePattern()));
		DescriptorEntry brk = (DescriptorEntry) d.getBreakConditionList().getFirst();
		// The break entry keeps its tag, type, behaviour, repetition count and signature as
		// written.
		assertEquals(Arrays.asList(8, 2, 1, 3, "SIG"), Arrays.asList(brk.getEntryTag(), (int) brk.getBreakConditionType(),
			(int) brk.getBreakBehaviour(), brk.getFields().getRepetitionNumber(), brk.getFields().getSignatureString()));
		assertEquals("4-SIG signature string    : SIG", brk.getFields().getFields()[10]);
		FieldLink link = (FieldLink) ((town.dataserver.blobdecoder.descriptor.BlobDescriptor) d.getCalculatorList()
			.getFirst()).getEntries().getFirst();
		// These are the describe lines the test expects for calculator operator 0x0b with operand
		// 2.
		assertEquals(Arrays.asList("field operator : +", "field operand  : 2.0", "link operator  : FALSE"),
			Arrays.asList(link.describe()));
		assertEquals(" C", ((town.dataserver.blobdecoder.descriptor.FormatDescriptor) d.getFormatterMap().get(3))
			.getAlias());
		assertEquals(1, d.getSubDescriptorByFunctionTag(4).getSubdescriptors().size());
	}

	@Test
	void compatListMustHoldTheDecoderVersion() throws Exception
	{
		// The test expects each of these lists to accept the decoder's version; a list whose
		// patterns all miss is tested below.
		for (String compat : new String[] { "0.9 1.2", "1.*", "*", "2.0 1*" })
			assertTrue(new Desc().bdfh(compat).element(1, 1, "E", f("V", 1, 1)).load(dir).isLoaded(), compat);

		// a mismatch ends the process, so the check runs in a child JVM
		File descriptor = Bin.write(dir, "old.bds", new Desc().bdfh("0.9 2.*").element(1, 1, "E", f("V", 1, 1)).bytes());
		// The child's error output is merged into its standard output. All output is read before
		// waitFor, so the child cannot block on a full pipe.
		Process p = Bin.java(dir, Load.class.getName(), descriptor.getPath());
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		assertTrue(out.contains("Exit - version mismatch"), out);
		// "loaded" is missing, so the process ended inside the Descriptor constructor.
		assertFalse(out.contains("loaded"), out);
	}

	/** Loads the descriptor named by its argument in a child JVM. */
	static class Load
	{
		public static void main(String[] args)
		{
			// Loads the descriptor given as the first argument and prints "loaded" only if the
			// constructor returns.
			new Descriptor(new File(args[0]));
			System.out.println("loaded");
		}
	}

	@Test
	void truncatedFileKeepsTheEntriesBeforeTheCutButIsNotLoaded() throws Exception
	{
		// A file that does not exist gives a Descriptor that is not loaded.
		assertFalse(new Descriptor(new File(dir, "missing.bds")).isLoaded());
		byte[] whole = new Desc().element(1, 1, "First", f("V", 1, 1)).element(2, 1, "Second", f("V", 1, 1)).bytes();
		// Cutting five bytes off the end breaks the second element's BDFL, so the first element
		// stays and isLoaded is false.
		Descriptor d = new Descriptor(Bin.write(dir, "cut.bds", Arrays.copyOf(whole, whole.length - 5)));
		assertFalse(d.isLoaded());
		assertEquals(1, d.getElementList().size());
		// a formatter whose last record is cut short keeps the records before it
		byte[] cutFormatter = Bin.entry("BVFF", new Bin().le32(5).le32(3).lp("fmt").le32(0).lp("").lp("").le32(0)
			.le32(0).le32(0).lp("5").lp("").le32(1).le32(255).le32(1).pad(2));
		// The load runs under a ten-second limit, so a loader that keeps reading the short tail
		// fails the test instead of hanging it. The two padding bytes fall short of a second
		// record.
		Descriptor f = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> new Desc().add(cutFormatter).load(dir));
		assertEquals(1, ((FormatDescriptor) f.getFormatterMap().get(3)).getValues().size());
	}
}
