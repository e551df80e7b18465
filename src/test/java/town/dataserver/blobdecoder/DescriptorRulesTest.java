/*
 * Fixes the decoding rules a descriptor applies to blob entries: field types, match lists,
 * formatters, validity criteria, the break condition types and behaviours, sub-descriptors, model
 * descriptors with control fields, ACL keys, and the placeholders shown under the developer key.
 * Nearly every test builds a descriptor with Desc, opens entries through Desc.open under a licence
 * byte, and reads values back with Desc.values or the printed text from getEventData. One test
 * calls DataFormat directly. Desc.open rewrites test.bds and test.blob on each call, so a Desc
 * used for several opens yields a fresh Blob each time.
 */
package town.dataserver.blobdecoder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static town.dataserver.blobdecoder.Desc.f;
import static town.dataserver.blobdecoder.Desc.values;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import town.dataserver.config.ACL;
import town.dataserver.tools.DataFormat;

/** The decoding rules of a descriptor, each on a blob opened through Descriptor and Blob. */
class DescriptorRulesTest
{
	@TempDir
	File dir;

	/**
	 * Asserts that the blob decoded exactly one event and returns it. Tests that open extra
	 * entries rely on those entries adding no event.
	 */
	private static Event only(Blob blob)
	{
		assertEquals(1, blob.getEventList().size());
		return (Event) blob.getEventList().getFirst();
	}

	@Test
	void decodesEachFieldType() throws Exception
	{
		// Traced by type: type 1 reads 0xFE as 254 (unsigned); type 2 gives 4660 at two bytes and
		// -2 at four (signed); type 3 reads -1 as 4294967295; type 5 prints eight hex digits and h
		// even for two bytes; type 20 reads three raw characters; type 21 stops xy at the padding
		// zeros; type 23 of length 0 reads a length word first; type 31 reads big-endian, 0x0102 =
		// 258.
		Blob blob = new Desc().element(1, 1, "Types", f("Byte", 1, 1), f("Short", 2, 2), f("Word", 2, 4),
			f("Long", 3, 4), f("Hex", 5, 4), f("Hex2", 5, 2), f("Raw", 20, 3), f("Cut", 21, 6), f("Var", 23, 0),
			f("Moto", 31, 2)).open(dir, ACL.NO_LICENSE, Bin.blobEntry(1, 1, new Bin().u8(0xFE).le16(0x1234)
				.le32(-2).le32(-1).le32(0x0A0B).le16(0x1234).str("abc", 3).str("xy", 6).lp("var").be16(0x0102)));
		Event e = only(blob);
		assertEquals(List.of("254"), values(e, "Byte"));
		assertEquals(List.of("4660"), values(e, "Short"));
		assertEquals(List.of("-2"), values(e, "Word"));
		assertEquals(List.of("4294967295"), values(e, "Long"));
		assertEquals(List.of("00000A0Bh"), values(e, "Hex"));
		assertEquals(List.of("00001234h"), values(e, "Hex2"));
		assertEquals(List.of("abc"), values(e, "Raw"));
		assertEquals(List.of("xy"), values(e, "Cut"));
		assertEquals(List.of("var"), values(e, "Var"));
		assertEquals(List.of("258"), values(e, "Moto"));
		// a block record shorter than 512 bytes carries its text behind the field
		Desc.F block = f("Block", 24, 4);
		block.category = "BINTEXT";
		// A type 24 field of category BINTEXT, with the value 0 in its four bytes, yields the five
		// text bytes that follow.
		assertEquals(List.of("hello"), values(only(new Desc().element(2, 1, "Blocks", block)
			.open(dir, ACL.NO_LICENSE, Bin.blobEntry(2, 1, new Bin().le32(0).str("hello", 5)))), "Block"));
	}

	@Test
	void dataFormatReadsHexTextBigEndianAndUnsignedValues()
	{
		// Hex text is read low byte first: FE FF becomes 0xFFFE, which is -2 as a short, and the
		// eight bytes 01…08 reverse. getBigIntegerMoto reads high byte first.
		assertEquals((short) -2, DataFormat.getShortFromHexString("FEFF"));
		assertEquals(0x0807060504030201L, DataFormat.getLongFromHexString("0102030405060708"));
		assertEquals(0x01020304L, DataFormat.getBigIntegerMoto(new byte[] { 1, 2, 3, 4 }, 0, 4).longValue());
		assertEquals("200", DataFormat.getUCHAR(new byte[] { (byte) 200 }, 0));
		// the hex view labels its 16-byte rows in hex and goes on past the 496-byte text column
		String view = DataFormat.formatHexDataForHexView(new byte[600], "00".repeat(600));
		// 600 zero bytes make 16-byte rows, and row labels are hex offsets: 0xA0 = 160, and 0x250
		// = 592 lies past the 496-byte text column.
		assertTrue(view.contains("\n0x00A0\t") && view.contains("\n0x0250\t"), view);
		// a short last row of separated text does not repeat the row before it
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < 20; i++)
			hex.append(String.format("%02X ", i));
		String spaced = DataFormat.formatHexDataForHexView(new byte[20], hex.toString().trim());
		// The 20 bytes make one full row and a row of four bytes. The text 0A is byte 10 and must
		// appear once, so the short row does not repeat the full one.
		assertEquals(1, spaced.split("0A", -1).length - 1, spaced);
	}

	@Test
	void matchListsResolveStandardMaskedAndDefaultEntries() throws Exception
	{
		// List 5 maps 1 and 2, and its type 2 entry "other" catches any value. List 6 has entries
		// of type 1 with masks 1 and 2, and a type 5 entry with mask 0xF0. Serial uses tag 10000,
		// which no list defines.
		Blob blob = new Desc()
			.matchList(5, false, 1, "one", 0, 0, 0, 2, "two", 0, 0, 0, 0, "other", 0, 2, 0)
			.matchList(6, false, 0x01, "bit0", 0x01, 1, 0, 0x02, "bit1", 0x02, 1, 0, 0, "value", 0xF0, 5, 0)
			.element(1, 1, "Codes", f("Plain", 1, 1).match(5), f("Fallback", 1, 1).match(5),
				f("Bits", 1, 1).match(6), f("Shown", 1, 1).match(6), f("Serial", 21, 8).match(10000))
			.open(dir, ACL.NO_LICENSE, Bin.blobEntry(1, 1, new Bin().u8(2).u8(9).u8(3).u8(0x34).str("A-1 b", 8)));
		Event e = only(blob);
		// Traced: 2 gives two; 9 falls to other; 3 sets both mask bits, so bit0 and bit1 are
		// joined by §; 0x34 & 0xF0 = 0x30 = 48 gives "value 48"; and "A-1 b" keeps only letters
		// and digits, giving A1b.
		assertEquals(List.of("two"), values(e, "Plain"));
		assertEquals(List.of("other"), values(e, "Fallback"));
		assertEquals(List.of("bit0\u00a7bit1"), values(e, "Bits"));
		assertEquals(List.of("value 48"), values(e, "Shown"));
		assertEquals(List.of("A1b"), values(e, "Serial"));
		// in a table, the further blocks of every column are printed beneath the row
		String table = only(new Desc().matchList(6, false, 0x01, "bit0", 0x01, 1, 0, 0x02, "bit1", 0x02, 1, 0)
			.element(2, 1, "Flags", 0, 0, "", "", false, 0, f("A", 1, 1).match(6), f("B", 1, 1).match(6))
			.open(dir, ACL.NO_LICENSE, Bin.blobEntry(2, 1, new Bin().u8(3).u8(3)))).getEventData(null);
		// Both columns read 3 and so yield bit0 and bit1, so bit1 appears twice when each column's
		// second block is printed under the row.
		assertEquals(2, table.split("bit1", -1).length - 1, table);
	}

	@Test
	void formatterDecoratesAndColoursTheValue() throws Exception
	{
		// Formatter 3 sets two decimals, prefix T=, suffix C, match type 1 with the values 10 and
		// 50, and foreground 1.
		Blob blob = new Desc().formatter(3, 2, "T=", "C", 0, 1, "10", "50", 1)
			.element(1, 1, "Temp", f("Celsius", 12, 4).format(3), f("Raw", 12, 4), f("Whole", 13, 8).format(3))
			.open(dir, ACL.NO_LICENSE, Bin.blobEntry(1, 1, new Bin().f32(21.5f).f32(60.25f)
				.le32(0).le32((int) (Double.doubleToLongBits(2.0) >>> 32))));
		Event e = only(blob);
		// 21.5 lies between 10 and 50, takes two decimals and gets foreground 1. Raw has no
		// formatter, so its value is the default.
		assertEquals(List.of("T=21.50C"), values(e, "Celsius"));
		// a whole number has no fraction to adjust
		assertEquals(List.of("T=2C"), values(e, "Whole"));
		FormattedValue v = (FormattedValue) e.getEventElementByName("Celsius").getValuesList().getFirst();
		assertEquals(1, v.getForegroundColor());
		assertTrue(((FormattedValue) e.getEventElementByName("Raw").getValuesList().getFirst()).isDefault());
	}

	@Test
	void formatterMatchTypesPickTheColour() throws Exception
	{
		// Formatters 1 to 4 have match types 0, 3, 4 and 2 against the value 5, with colours 1 to
		// 4. Formatter 5 has maximum length 3.
		Desc desc = new Desc().formatter(1, 0, "", "", 0, 0, "5", "", 1).formatter(2, 0, "", "", 0, 3, "5", "", 2)
			.formatter(3, 0, "", "", 0, 4, "5", "", 3).formatter(4, 0, "", "", 0, 2, "", "", 4)
			.formatter(5, 0, "<", ">", 3, 0, "9", "", 5);
		Event e = only(desc.element(1, 1, "Colours", f("Equal", 1, 1).format(1), f("Less", 1, 1).format(2),
			f("Greater", 1, 1).format(3), f("Any", 1, 1).format(4), f("Missed", 1, 1).format(1), f("Cut", 1, 1).format(5))
			.open(dir, ACL.NO_LICENSE, Bin.blobEntry(1, 1, new Bin().u8(5).u8(3).u8(7).u8(0).u8(6).u8(42))));
		int[] colours = new int[5];
		String[] names = { "Equal", "Less", "Greater", "Any", "Missed" };
		for (int i = 0; i < 5; i++)
			colours[i] = ((FormattedValue) e.getEventElementByName(names[i]).getValuesList().getFirst()).getForegroundColor();
		// Traced: 5 equals 5 (colour 1), 3 < 5 (2), 7 > 5 (3), type 2 takes any value (4), and 6 ≠
		// 5 leaves colour 0. The Cut value becomes "<42" with its ">" suffix left off.
		assertEquals(Arrays.toString(new int[] { 1, 2, 3, 4, 0 }), Arrays.toString(colours));
		assertEquals(List.of("<42"), values(e, "Cut"));
	}

	@Test
	void matchListAclWithholdsTheRowsOfSecretCodes() throws Exception
	{
		// List 7 has its ACL on, and code 2 (secret) carries key 50. The entry holds the rows
		// (1,10), (2,20) and (1,30) with repeat offset 0.
		Desc desc = new Desc().matchList(7, true, 1, "public", 0, 0, 0, 2, "secret", 0, 0, 50)
			.element(1, 1, "Codes", 0, 0, "", "", false, 0, f("Code", 1, 1).match(7), f("Value", 1, 1));
		byte[] entry = Bin.blobEntry(1, 1, new Bin().u8(1).u8(10).u8(2).u8(20).u8(1).u8(30));
		Event open = only(desc.open(dir, ACL.NO_LICENSE, entry));
		// Without a licence, the secret row is dropped whole, Value included, so 20 is gone.
		assertEquals(List.of("public", "public"), values(open, "Code"));
		assertEquals(List.of("10", "30"), values(open, "Value"));
		Event cv = only(desc.open(dir, ACL.LIC_DFT4LTO_CV, entry));
		assertEquals(List.of("10", "20", "30"), values(cv, "Value"));
		// the rows sort by a key named with surrounding spaces too
		assertTrue(cv.sort(new LinkedList<Object>(List.of(" Code "))));
		// Sorted by Code text: public, public, secret. The two public rows keep their order,
		// giving 10, 30, 20.
		assertEquals(List.of("10", "30", "20"), values(cv, "Value"));
	}

	@Test
	void validityCriteriaHideValuesOrBreakTheTable() throws Exception
	{
		// Criterion 3 with 0 hides a value equal to 0. Criterion 4 with 9 ends the repeated Row
		// field when it reads 9 and records "break", so the trailing 3 is never read.
		Blob blob = new Desc().element(1, 1, "Checked", 2, 0, "", "", false, 0,
			f("Kept", 1, 1).crit(3, 0f), f("Hidden", 1, 1).crit(3, 0f), f("Row", 1, 1).crit(4, 9f))
			.open(dir, ACL.NO_LICENSE, Bin.blobEntry(1, 1, new Bin().u8(5).u8(0).u8(1).u8(2).u8(9).u8(3)));
		Event e = only(blob);
		assertEquals(List.of("5"), values(e, "Kept"));
		assertEquals(List.of("no_data_to_display"), List.of(values(e, "Hidden").get(0).trim()));
		assertEquals(List.of("1", "2", "break"), values(e, "Row"));
		assertTrue(e.getEventData(null).contains("Break conditioned reached!"));
	}

	/** Decodes entry payload bytes 3 1 2 3 4 5 6 7 8 with a count field and a repeated Row field. */
	private Event repeated(Desc desc) throws Exception
	{
		// Payload bytes: a count of 3, then 1 to 8, nine bytes in all.
		return only(desc.open(dir, ACL.NO_LICENSE,
			Bin.blobEntry(1, 1, new Bin().u8(3).u8(1).u8(2).u8(3).u8(4).u8(5).u8(6).u8(7).u8(8))));
	}

	@Test
	void breakTypeNewEndsThePlanAtItsField() throws Exception
	{
		// Break type 0 on Row lets Row read all eight remaining bytes, so the Never field is never
		// decoded. The printed text holds a single #NO.
		Event e = repeated(new Desc().breakCondition(7, 0, 0, 0, 0, 0, 0, 0, 0, "", 0, 0, 0)
			.element(1, 1, "Rows", 1, 0, "", "", false, 0, f("Count", 1, 1), f("Row", 1, 1).brk(7), f("Never", 1, 1)));
		assertEquals(List.of("1", "2", "3", "4", "5", "6", "7", "8"), values(e, "Row"));
		assertNull(e.getEventElementByName("Never"));
		String text = e.getEventData(null);
		assertEquals(text.indexOf("#NO"), text.lastIndexOf("#NO"), text);
	}

	@Test
	void breakTypeRepetitionStopsAfterTheFixedCount() throws Exception
	{
		// Type 2 with three repetitions stops Row after 1, 2 and 3.
		Event e = repeated(new Desc().breakCondition(7, 2, 0, 0, 0, 3, 0, 0, 0, "", 0, 0, 0)
			.element(1, 1, "Rows", 1, 0, "", "", false, 0, f("Count", 1, 1), f("Row", 1, 1).brk(7)));
		assertEquals(List.of("1", "2", "3"), values(e, "Row"));
	}

	@Test
	void breakTypeVariableTakesTheCountFromAnEarlierField() throws Exception
	{
		// limit = count field (3) * multiplicator 2 + offset 1
		Event e = repeated(new Desc().breakCondition(7, 3, 0, 0, 0, 0, 1, 2, 1, "", 0, 0, 0)
			.element(1, 1, "Rows", 1, 0, "", "", false, 0, f("Count", 1, 1), f("Row", 1, 1).brk(7)));
		// 3 × 2 + 1 = 7 rows, so 8 is left unread.
		assertEquals(List.of("1", "2", "3", "4", "5", "6", "7"), values(e, "Row"));
	}

	@Test
	void breakTypeSignatureMatchesWithWildcards() throws Exception
	{
		// In E?D*, ? takes one character and * the rest, so ENDX matches; it is kept, and CCC is
		// not read.
		Blob blob = new Desc().breakCondition(7, 4, 0, 0, 0, 0, 0, 0, 0, "E?D*", 1, 0, 0)
			.element(1, 1, "Tags", 0, 0, "", "", false, 0, f("Tag", 21, 4).brk(7))
			.open(dir, ACL.NO_LICENSE, Bin.blobEntry(1, 1, new Bin().str("AAA", 4).str("BBB", 4)
				.str("ENDX", 4).str("CCC", 4)));
		assertEquals(List.of("AAA", "BBB", "ENDX"), values(only(blob), "Tag"));
	}

	@Test
	void breakTypeValidityTestsAnotherFieldsLastValue() throws Exception
	{
		// Row breaks once the Flag (field 1) read before it is 0, its criterion EQ 0 hiding that
		Blob blob = new Desc().breakCondition(7, 5, 0, 0, 0, 0, 0, 0, 0, "", 0, 1, 1)
			.element(1, 1, "Pairs", 1, 0, "", "", false, 0, f("Head", 1, 1), f("Flag", 1, 1),
				f("Row", 1, 1).crit(3, 0f).brk(7))
			.open(dir, ACL.NO_LICENSE, Bin.blobEntry(1, 1, new Bin().u8(9).u8(1).u8(10).u8(1).u8(20).u8(0)
				.u8(30).u8(1).u8(40)));
		// Traced: Head reads 9, then the pairs (1,10), (1,20) and (0,30). After the Flag of 0, Row
		// keeps 30 and the range stops, leaving 1 and 40 unread.
		Event e = only(blob);
		assertEquals(List.of("1", "1", "0"), values(e, "Flag"));
		assertEquals(List.of("10", "20", "30"), values(e, "Row"));
	}

	@Test
	void breakTypeStartRepeatedDecidesWhetherTheLeadingRangeRepeats() throws Exception
	{
		for (int startRepeated = 0; startRepeated < 2; startRepeated++) {
			// With start-repeated 0, Lead reads once and Row takes the other eight bytes; with 1,
			// Lead repeats over all nine bytes and Row stays empty.
			Event e = repeated(new Desc().breakCondition(7, 1, 0, 0, startRepeated, 0, 0, 0, 0, "", 0, 0, 0)
				.element(1, 1, "Rows", 0, 0, "", "", false, 0, f("Lead", 1, 1).brk(7), f("Row", 1, 1)));
			assertEquals(startRepeated == 0 ? 1 : 9, values(e, "Lead").size());
			assertEquals(startRepeated == 0 ? 8 : 0, values(e, "Row").size());
		}
	}

	@Test
	void breakBehaviourStopsTheDecodeOrContinuesAtAField() throws Exception
	{
		// The bytes are AAA, END, then 5, 6 and 7. Each run breaks at END and differs only in
		// behaviour, with continue field 3.
		byte[] entry = Bin.blobEntry(1, 1, new Bin().str("AAA", 4).str("END", 4).u8(5).u8(6).u8(7));
		List<List<String>> seen = new java.util.ArrayList<List<String>>();
		for (int behaviour = 0; behaviour < 3; behaviour++) {
			Event e = only(new Desc().breakCondition(7, 4, behaviour, 3, 0, 0, 0, 0, 0, "END", 1, 0, 0)
				.element(1, 1, "Tags", 0, 0, "", "", false, 0, f("Tag", 21, 4).brk(7), f("Skipped", 1, 1), f("Tail", 1, 1))
				.open(dir, ACL.NO_LICENSE, entry));
			assertEquals(List.of("AAA", "END"), values(e, "Tag"));
			// The Skipped and Tail values of each behaviour are stored comma-joined and then
			// compared in the order 0, 2, 1.
			seen.add(List.of(String.join(",", values(e, "Skipped")), String.join(",", values(e, "Tail"))));
		}
		// 0 goes on with the next range, 2 stops, 1 resumes at field 3 (Tail)
		assertEquals(List.of(List.of("5,7", "6"), List.of("", ""), List.of("6", "5,7")),
			List.of(seen.get(0), seen.get(2), seen.get(1)));
	}

	@Test
	void simpleSubDescriptorReplacesItsMarkerAndMovesTheRepeatStart() throws Exception
	{
		// Kind 1 puts S1 to S3 in place of Marker. Repeat offset 2 (Marker's place) moves by the
		// two extra fields to 4, B's place.
		Desc desc = new Desc().subDescriptor(4, 1, f("S1", 1, 1), f("S2", 1, 1), f("S3", 1, 1))
			.element(1, 1, "Outer", 2, 0, "", "", false, 0, f("A", 1, 1), f("Marker", 42, 0).sub(4), f("B", 1, 1));
		assertEquals(4, desc.load(dir).getDescriptorElementByID(1, 1).getRepeatOffset());
		Event e = only(desc.open(dir, ACL.NO_LICENSE,
			Bin.blobEntry(1, 1, new Bin().u8(1).u8(2).u8(3).u8(4).u8(5).u8(6).u8(7))));
		// Traced: A 1, S1 2, S2 3, S3 4, and B then repeats over 5, 6 and 7.
		assertEquals(List.of("4"), values(e, "S3"));
		assertNull(e.getEventElementByName("Marker"));
		assertEquals(List.of("5", "6", "7"), values(e, "B"));
	}

	@Test
	void variableSubDescriptorCutsItsFieldsAtTheStatedLength() throws Exception
	{
		// Kind 2 keeps the marker. Len reads 3, so the 16-byte Text field is cut to abc and After
		// reads 77.
		Blob blob = new Desc().subDescriptor(4, 2, f("Len", 2, 4), f("Text", 21, 16))
			.element(1, 1, "Outer", f("Var", 42, 0).sub(4), f("After", 1, 1))
			.open(dir, ACL.NO_LICENSE, Bin.blobEntry(1, 1, new Bin().le32(3).str("abc", 3).u8(77)));
		Event e = only(blob);
		assertEquals(List.of("3"), values(e, "Len"));
		assertEquals(List.of("abc"), values(e, "Text"));
		assertEquals(List.of("77"), values(e, "After"));
	}

	@Test
	void modelDescriptorPicksTheElementByAKeyEvent() throws Exception
	{
		// Model 7 checks the Model field of a Drive Model event against LTO*. Two elements share
		// id 0x20 version 1, and only Status LTO carries model tag 7.
		Desc desc = new Desc().model(7, "Drive Model", 0, 0, "Model", "LTO*")
			.element(0x10, 1, "Drive Model", f("Model", 21, 8))
			.element(0x20, 1, "Status generic", f("Value", 1, 1))
			.element(0x20, 1, "Status LTO", 0xff, 0, "", "", false, 7, f("Value", 1, 1));
		LinkedList lto = desc.open(dir, ACL.NO_LICENSE, Bin.blobEntry(0x10, 1, new Bin().str("LTO5", 8)),
			Bin.blobEntry(0x20, 1, new Bin().u8(1))).getEventList();
		// The first event is the newest, the 0x20 entry. LTO5 matches, so it decodes as Status
		// LTO, and 3592 falls back to Status generic.
		assertEquals("Status LTO", ((Event) lto.getFirst()).getEventName());
		LinkedList other = desc.open(dir, ACL.NO_LICENSE, Bin.blobEntry(0x10, 1, new Bin().str("3592", 8)),
			Bin.blobEntry(0x20, 1, new Bin().u8(1))).getEventList();
		assertEquals("Status generic", ((Event) other.getFirst()).getEventName());
		// a group of two keys joined by AND needs both to match
		Object[] ltoKey = { "Drive Model", 0, 0, "Model", "LTO*", 2 };
		Blob ltoBlob = desc.open(dir, ACL.NO_LICENSE, Bin.blobEntry(0x10, 1, new Bin().str("LTO5", 8)));
		// LTO5 matches both LTO* and *5, giving tag 8. Replacing the second pattern with 3592
		// leaves the group unmatched, and getModelTags returns null.
		assertArrayEquals(new int[] { 8 }, new ModelListBuilder(ltoBlob, new Desc().model(8, ltoKey,
			new Object[] { "Drive Model", 0, 0, "Model", "*5", 1 }).load(dir).getModelDescriptorList()).getModelTags());
		assertNull(new ModelListBuilder(ltoBlob, new Desc().model(8, ltoKey,
			new Object[] { "Drive Model", 0, 0, "Model", "3592", 1 }).load(dir).getModelDescriptorList()).getModelTags());
	}

	@Test
	void controlFieldChoosesAmongTheModelCandidates() throws Exception
	{
		// Model 7 matches any Model. Mode A, whose control field Mode must equal A, competes with
		// Mode other for id 0x20.
		Desc desc = new Desc().model(7, "Drive Model", 0, 0, "Model", "*")
			.element(0x10, 1, "Drive Model", f("Model", 21, 8))
			.element(0x20, 1, "Mode A", 0xff, 0, "Mode", "A", true, 7, f("Mode", 21, 2), f("Value", 1, 1))
			.element(0x20, 1, "Mode other", 0xff, 0, "", "", false, 7, f("Mode", 21, 2), f("Value", 1, 1));
		LinkedList events = desc.open(dir, ACL.NO_LICENSE, Bin.blobEntry(0x10, 1, new Bin().str("X", 8)),
			Bin.blobEntry(0x20, 1, new Bin().str("A", 2).u8(1)), Bin.blobEntry(0x20, 1, new Bin().str("B", 2).u8(2)))
			.getEventList();
		// The newest entry has Mode B and decodes as Mode other; the Mode A entry adds its field
		// to the event name.
		assertEquals("Mode other", ((Event) events.get(0)).getEventName());
		// the control field is the element's primary field, which names the event
		assertEquals("Mode A Mode: A", ((Event) events.get(1)).getEventName());
		assertEquals(List.of("1"), values((Event) events.get(1), "Value"));
	}

	@Test
	void aclKeysHideElementsAndFields() throws Exception
	{
		// Secret needs key 50, and so does the whole Closed element, so under no licence only Open
		// appears.
		Desc desc = new Desc().element(1, 1, "Open", f("Public", 1, 1), f("Secret", 1, 1).acl(50), f("Tail", 1, 1))
			.element(2, 1, "Closed", 0xff, 50, "", "", false, 0, f("Value", 1, 1));
		Event e = only(desc.open(dir, ACL.NO_LICENSE, Bin.blobEntry(1, 1, new Bin().u8(1).u8(2).u8(3)),
			Bin.blobEntry(2, 1, new Bin().u8(4))));
		assertEquals("Open", e.getEventName());
		assertNull(e.getEventElementByName("Secret"));
		// Tail reads 3, not 2, so the hidden field still takes its byte.
		assertEquals(List.of("3"), values(e, "Tail"));
		assertFalse(e.getEventData(null).contains("Secret"));
		// a repeated range whose fields, and the field after it, are all hidden has no table
		Event hidden = only(new Desc().breakCondition(7, 2, 0, 0, 0, 1, 0, 0, 0, "", 0, 0, 0)
			.element(3, 1, "Hidden Rows", 0, 0, "", "", false, 0, f("Secret", 1, 1).acl(50).brk(7),
				f("Also Secret", 1, 1).acl(50), f("Shown", 1, 1))
			.open(dir, ACL.NO_LICENSE, Bin.blobEntry(3, 1, new Bin().u8(1).u8(2).u8(3))));
		// Break type 2 with one repetition covers only hidden fields, yet the text still holds
		// Shown.
		assertTrue(hidden.getEventData(null).contains("Shown"));
	}

	@Test
	void developerKeyShowsPlaceholdersForUnknownEntries() throws Exception
	{
		Desc desc = new Desc().element(1, 1, "Known", f("Value", 1, 1));
		// The unknown entry has a four-byte payload: 12 header bytes + 4 = size 16, and its id is
		// printed as 999.
		byte[][] entries = { Bin.blobEntry(1, 1, new Bin().u8(1)), Bin.blobEntry(0x999, 2, new Bin().le32(0)) };
		Blob developer = desc.open(dir, ACL.LIC_DEVELOPER, entries);
		assertEquals(Arrays.asList(">>> unknown event <<< ID : 999 ver. : 2 size:16", "Known"),
			Arrays.asList(developer.getEventNames(developer.getEventList())));
		// The placeholder is the newest event and has no data. The id lookup still finds Known.
		assertEquals("", ((Event) developer.getEventList().getFirst()).getEventData(null));
		assertEquals("Known", developer.getEventByIdAndVersion(1, 1, 1).getEventName());
		// a model keyed by id and version passes over the placeholder to the key event
		Blob keyed = new Desc().model(7, "", 1, 1, "Value", "1").element(1, 1, "Known", f("Value", 1, 1))
			.element(2, 1, "Keyed", 0xff, 0, "", "", false, 7, f("Value", 1, 1))
			.open(dir, ACL.LIC_DEVELOPER, entries[0], entries[1], Bin.blobEntry(2, 1, new Bin().u8(5)));
		// The model keyed by id 1, version 1 and Value 1 chooses Keyed even though the placeholder
		// comes after the key entry.
		assertEquals("Keyed", ((Event) keyed.getEventList().getFirst()).getEventName());
		// Without a licence the unknown entry adds no event, so only Known is left.
		assertEquals(1, desc.open(dir, ACL.NO_LICENSE, entries).getEventList().size());
	}
}
