/*
 * Builds synthetic 3592 drive dumps from Bin and Dump pieces, writes them and a descriptor into a
 * temporary directory, opens them with Blob under a chosen licence key list, and checks decoded
 * values by event and field name. Every dump has the same order: a head record carrying the header
 * text, optional VPD, SCSI-area and other records, a code table record of type 0xfd, then a link
 * table whose sub-entries hold a cartridge log (or an E07 name/value list) and log pages. Going by
 * the assertions, the header text picks the drive generation: D3I0 for J1A, D3I1 and D3I2 for the
 * Gen3 cartridge log, D3I3 for the E07 name/value VPD. The licence passed to open decides whether
 * the records guarded by key 40 turn into events.
 */
package town.dataserver.blobdecoder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static town.dataserver.blobdecoder.Desc.f;
import static town.dataserver.blobdecoder.Desc.values;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import town.dataserver.blobdecoder.blobdirectory.RecordTable;
import town.dataserver.blobdecoder.descriptor.Descriptor;
import town.dataserver.config.ACL;

/** 3592 dumps (J1A, E05, E06, E07) opened with Blob.open(). */
class Drive3592Test
{
	/**
	 * JUnit supplies a fresh directory for each test; the descriptor and drive.dmp are both
	 * written here.
	 */
	@TempDir
	File dir;

	private Descriptor descriptor() throws Exception
	{
		// Elements that share an id differ only in the second argument: 0xC0030101 is CL Usage
		// with 0x101 and Engineering Log with 0x10A, and 0xC0020101 is CL Header with 0 and SARS
		// Volume with 7.
		return new Desc()
			.element(0x504D5544, 1, "LTO DUMP Header", f("Head", 22, 64), f("Device", 21, 16), f("Sequence", 21, 16),
				f("Microcode", 21, 4), f("Cartridge", 21, 10), f("Maker", 21, 8), f("Host", 21, 8),
				f("Time Stamp", 32, 4), f("Volser", 21, 8), f("Library Serial", 21, 10), f("Power On", 32, 4))
			.element(0xD0D00011, 0x100, "Hardware SARS", f("Value", 32, 4))
			.element(0xC0020101, 0, "CL Header", f("Serial", 21, 8))
			.element(0xC0030101, 0x101, "CL Usage", f("Head", 22, 16), f("Loads", 32, 4))
			.element(0xC0030101, 0x10A, "Engineering Log", f("Mounts", 32, 4), f("Errors", 32, 4))
			.element(0xC0020101, 7, "SARS Volume", f("Value", 32, 4))
			.element(0xD0040101, 2, "LP Write Errors", f("Page", 1, 1), f("Subpage", 1, 1), f("Length", 31, 2),
				f("Errors", 32, 4))
			.load(dir);
	}

	private Blob open(Bin dump, byte licence) throws Exception
	{
		// Each call writes a new descriptor and dump file under dir and passes the ACL key list
		// for the licence.
		Blob blob = new Blob(Bin.write(dir, "drive.dmp", dump.bytes()).getPath(), descriptor(),
			new ACL().getACL(licence), false);
		// A non-zero result fails the test here, before any missing value can be blamed on a
		// decoder.
		assertEquals(0, blob.open());
		return blob;
	}

	/**
	 * Code table text for the dump: each [KEY1=...] section has one header line and then entries.
	 * The VPD entries give name, byte length and type, and vpdRecord must follow these lengths
	 * exactly: 8+4+16+12+4+52+4+4+4+8+256 = 372 bytes. The other sections map codes to text, e.g.
	 * opcode A to WRITE (read from u8(0x0A)), status 2 to CHECK CONDITION, and FSC 1234 to Servo
	 * error.
	 */
	private static final String[] VPD_LINES = { "[KEY1=_VPD]", "name length . . . type",
		"VPD_TYPE_NUMBER 8 0 0 0 s1", "VPD_MODEL_NUMBER 4 0 0 0 s1", "VPD_SEQUENCE_NUMBER 16 0 0 0 s1",
		"VPD_D_MICROCODE_CODE_LEVEL 12 0 0 0 s1", "VPD_ACF_POWER_ON_HOURS 4 0 0 0 x32", "VPD_FID_LOG 52 0 0 0 n1",
		"VPD_FE_LOG 4 0 0 0 n1", "VPD_FF_LOG 4 0 0 0 n1", "VPD_TEMP_LOG 4 0 0 0 n1",
		"VPD_HARDWARE_SARS 8 0 0 0 n1", "VPD_SENSE_LOG 256 0 0 0 n1",
		"[KEY1=_IMSG]", "messages", "Drive ok", "Drive needs cleaning",
		"[KEY1=FSC_TYPE]", "types", "ERROR", "WARNING",
		"[KEY1=_FSC_CODES]", "codes", "1234 0",
		"[KEY1=_FSC]", "texts", "Servo error",
		"[KEY1=_SCSICMD]", "commands", "A WRITE", "8 READ",
		"[KEY1=_SCSISTATUS]", "status", "0 GOOD", "2 CHECK CONDITION",
		"[KEY1=UPIFCT_CNTR_ENUM]", "counters", "5 MOUNT_COUNT",
		"[KEY1=_kSTALOG]", "log pages and lengths", "LOG_SUPPORTED_LOG_PAGES 6", "LOG_WRITE_ERRORS 12" };

	/** The VPD record body laid out by VPD_LINES: FID log of a FID row and a drive attention row. */
	private static Bin vpdRecord()
	{
		// FID log, 52 bytes: count 2 plus 2 pad bytes, then two 24-byte rows (time, two bytes,
		// three u16 values, 12-byte volser area). The second row has an all-zero volser, which is
		// asserted as an empty Volser.
		Bin fid = new Bin().be16(2).pad(2)
			.be32(100).u8(1).u8(0x2A).be16(0x1234).be16(0x5678).be16(1).str("ABC123", 6).pad(6)
			.be32(200).u8(5).u8(1).be16(7).be16(0).be16(0).pad(12);
		// one sense entry and one unused (zero) slot
		Bin sense = new Bin().pad(8).be32(60).u8(0x0A).pad(17).u8(0x03).pad(9).u8(0x11).u8(0x00).pad(2)
			.be16(0x1234).pad(82).pad(128);
		// Fields begin at offsets 0, 8, 12, 28 and 40, and the power-on hours 1200 sit at 40. The
		// FID log then starts at 44, and the 12 pad bytes after it cover the FE, FF and TEMP logs.
		// These are followed by 8 bytes of hardware SARS (0xABCD = 43981), the 256-byte sense log
		// and 16 trailing bytes.
		Bin body = new Bin().str("3592", 8).str("J1A", 4).str("0000078A1234", 16).str("D3I0_5CD", 12).be32(1200)
			.raw(fid.bytes()).pad(12).be32(0xABCD).pad(4).raw(sense.bytes()).pad(16);
		return Bin.record(new Bin(), 0x11, 0, body.bytes());
	}

	private static Bin scsiRecords()
	{
		Bin area = new Bin();
		// SCSI command record (area type 51): opcode 0x0A decodes as WRITE, and the closing
		// be32(5) is asserted as Host ID 5.
		Dump.areaRecord(area, 51, 0, new Bin().be32(0).be32(528000000).u8(0).u8(3).u8(1).u8(2)
			.u8(0x0A).pad(3).u8(1).pad(7).pad(7).u8(1).be32(5));
		// Status record (type 53): byte 2 is shown as "02 CHECK CONDITION".
		Dump.areaRecord(area, 53, 0, new Bin().be32(0).be32(0).pad(3).u8(2).pad(7).u8(1));
		// A type 99 record closes the area; with a 4-byte payload its directory word gives length
		// 8.
		Dump.areaRecord(area, 99, 0, new Bin().pad(4));
		return Dump.areaChainRecord(1, 8, area);
	}

	private static Bin otherRecords()
	{
		// FSC record (type 11): code 0x1234 at payload offset 18 decodes as "1234  Servo error"
		// with Type WARNING.
		Bin fsc = Dump.areaRecord(new Bin(), 11, 0, new Bin().pad(16).pad(2).be16(0x1234).be16(0x8000).pad(2));
		// Fibre frame record (type 55): bytes 1, 2, 3 become d_id "010203", 0x11 and 0x0102 become
		// "11/0102", and 0x0A becomes WRITE.
		Bin fibre = Dump.areaRecord(new Bin(), 55, 0, new Bin().pad(24).u8(6).u8(1).u8(2).u8(3).pad(4).u8(8)
			.pad(3).u8(0x11).pad(1).be16(0x0102).be16(0x3456).pad(18).u8(0x0A).pad(19));
		Bin upif = new Bin();
		// Two UPIF counter records (type 162, subtype 48), each ending in counter 5, which the
		// code table names MOUNT_COUNT.
		for (int i = 0; i < 2; i++)
			Dump.areaRecord(upif, 162, 48, new Bin().pad(32).be32(5));
		Dump.areaRecord(upif, 99, 0, new Bin().pad(4));
		// Three chain records: type 1/7 for FSC, 1/12 for fibre frames and 0x0E/0 for the UPIF
		// counters.
		return new Bin().raw(Dump.areaChainRecord(1, 7, fsc).bytes()).raw(Dump.areaChainRecord(1, 12, fibre).bytes())
			.raw(Dump.areaChainRecord(0x0E, 0, upif).bytes());
	}

	private static byte[][] links(Bin cartridgeLog)
	{
		// Sub-entry 0x0100 (version 0x103) carries the cartridge log or E07 list, and 0x0105
		// carries log pages whose page 2 holds 7 write errors.
		return new byte[][] { Dump.sub(0x0100, 0x103, cartridgeLog), Dump.sub(0x0105, 1, Dump.logPages()) };
	}

	private static Bin dump(String header, Bin cartridgeLog)
	{
		return Dump.drive3592(header, links(cartridgeLog), vpdRecord(), scsiRecords(), otherRecords(),
			Bin.record(new Bin(), 0xfd, 0, Dump.codeTable(VPD_LINES)));
	}

	@Test
	void j1aDumpDecodesItsRecordsWithKey40() throws Exception
	{
		// Cartridge log: 24 pad bytes, then "CART3592", which decodes as the CL Header serial.
		Blob blob = open(dump("D3I0", new Bin().pad(24).str("CART3592", 8).pad(32)), ACL.LIC_DFT4LTO_CV);
		assertEquals(List.of("EC1234567890", "2026-12-17", "SERIAL000001"), List.of(values(blob, "Sys Level", "EC").get(0),
			values(blob, "Sys Level", "Build Date").get(0), values(blob, "Sys Level", "Drv Serial").get(0)));
		assertEquals(List.of("3592"), values(blob, "VPD 3592", "VPD_TYPE_NUMBER"));
		assertEquals(List.of("1200"), values(blob, "VPD 3592", "VPD_ACF_POWER_ON_HOURS"));
		// 1200 power-on hours divided by 24 gives 50 days.
		assertEquals(List.of("50d 00h:00m:00s"), values(blob, "FID TIME", "Current Power On Time"));
		assertEquals(List.of("FID1 2a", "ATTN DRV  007"), values(blob, "FID FORMATTED ERROR LOG", "Big Msg"));
		assertEquals(List.of("1234 5678 1", "Drive needs cleaning"), values(blob, "FID FORMATTED ERROR LOG", "Little Message"));
		assertEquals(List.of("ABC123", ""), values(blob, "FID FORMATTED ERROR LOG", "Volser"));
		assertEquals(List.of("43981"), values(blob, "Hardware SARS", "Value"));
		assertEquals(List.of("Servo error", ""), values(blob, "SCSI Sense Log", "FSC"));
		// The second, all-zero sense slot still yields a row, with an empty FSC and "00/00/00".
		assertEquals(List.of("03/11/00", "00/00/00"), values(blob, "SCSI Sense Log", "SK/ASC/ASCQ"));
		assertEquals(List.of("WRITE"), values(blob, "SCSI Sense Log", "Command").subList(0, 1));
		assertEquals(List.of("1234  Servo error"), values(blob, "FSC / Error Collection", "FSC"));
		assertEquals(List.of("WARNING"), values(blob, "FSC / Error Collection", "Type"));
		assertEquals(List.of("WRITE"), values(blob, "SCSI Command", "Command"));
		assertEquals(List.of("1.2.3"), values(blob, "SCSI Command", "I.P.L"));
		assertEquals(List.of("5"), values(blob, "SCSI Command", "Host ID"));
		assertEquals(List.of("02 CHECK CONDITION"), values(blob, "SCSI Status", "Status"));
		String cdbLog = values(blob, "SCSI CDB", "Decoded Data").get(0);
		assertTrue(cdbLog.contains("WRITE") && cdbLog.contains("CHECK CONDITION"), cdbLog);
		assertEquals(List.of("WRITE"), values(blob, "Fibre Frames", "Command"));
		assertEquals(List.of("010203"), values(blob, "Fibre Frames", "d_id"));
		assertEquals(List.of("11/0102"), values(blob, "Fibre Frames", "seq_id/cnt"));
		assertTrue(values(blob, "UPIF Counters", "Decoded Data").get(0).contains("=MOUNT_COUNT"));
		assertEquals(List.of("CART3592"), values(blob, "CL Header", "Serial"));
		assertEquals(List.of("7"), values(blob, "LP Write Errors", "Errors"));
		// Device joins the VPD type "3592" and the model "J1A"; Microcode "_5CD" is the last four
		// characters of "D3I0_5CD".
		assertEquals(List.of("3592J1A"), values(blob, "LTO DUMP Header", "Device"));
		assertEquals(List.of("0000078A1234"), values(blob, "LTO DUMP Header", "Sequence"));
		assertEquals(List.of("_5CD"), values(blob, "LTO DUMP Header", "Microcode"));
	}

	@Test
	void recordTableTakesTheRecordBeginAsLengthWhenTheLengthIsZero()
	{
		// header: data length 0, record begin 8 in the high half of the checksum word
		RecordTable table = new RecordTable(new Bin().pad(12).be32(8 << 16)
			.raw(Dump.areaRecord(new Bin(), 11, 0, new Bin().pad(4)).bytes()).bytes(), 0);
		// The area holds one 8-byte record (a 4-byte payload plus its directory word), so only the
		// record begin of 8 can bound the data.
		assertEquals(1, table.getRecordCount());
		assertEquals(11, table.getRecord(0).getRecordType());
	}

	@Test
	void recordsNeedKey40() throws Exception
	{
		// Same dump as the J1A test but with no licence keys.
		Blob blob = open(dump("D3I0", new Bin().pad(24).str("CART3592", 8).pad(32)), ACL.NO_LICENSE);
		assertNull(blob.getEventByEndOfName("Sys Level"));
		assertNull(blob.getEventByEndOfName("VPD 3592"));
		assertNull(blob.getEventByEndOfName("SCSI Command"));
		// CL Header comes from a descriptor element with no key of its own, so it decodes without
		// a licence.
		assertEquals(List.of("CART3592"), values(blob, "CL Header", "Serial"));
	}

	@Test
	void e05AndE06DumpsTakeTheGen3CartridgeLog() throws Exception
	{
		for (String header : new String[] { "D3I1", "D3I2" }) {
			// cartridgeLog(24) puts subrecord 0x101 with 1234 loads after 24 bytes of data offset.
			Blob blob = open(dump(header, Dump.cartridgeLog(24)), ACL.LIC_DFT4LTO_CV);
			assertEquals(List.of("1234"), values(blob, "CL Usage", "Loads"), header);
			assertEquals(List.of("FID1 2a", "ATTN DRV  007"), values(blob, "FID FORMATTED ERROR LOG", "Big Msg"));
			assertEquals(List.of("7"), values(blob, "LP Write Errors", "Errors"));
		}
	}

	/** One name/value record of an E07 VPD list. */
	private static Bin value(Bin list, String name, int size, int count, Bin value)
	{
		// Layout: 12 pad bytes, name length and name, 4 pad bytes, data length 8 + size*count, 4
		// pad bytes, count, size, then the value. For example, eng_log_data with size 4 and count
		// 2 gets length 16.
		return list.pad(12).be32(name.length()).raw(name.getBytes()).pad(4).be32(8 + size * count).pad(4)
			.be32(count).be32(size).raw(value.bytes());
	}

	@Test
	void e07DumpBuildsTheNameValueVpdEvent() throws Exception
	{
		Bin list = new Bin().pad(24);
		value(list, "product_id", 8, 1, new Bin().str("3592E07", 8));
		value(list, "time_stamp_sec", 4, 1, new Bin().be32(1000));
		value(list, "lib_input_sn", 10, 1, new Bin().str("LIBSN00001", 10));
		value(list, "eng_log_data", 4, 2, new Bin().be32(3).be32(4));
		value(list, "hardware_sars", 4, 1, new Bin().be32(0xABCD));
		// 99 at offset 544 of the 600-byte value is read as SARS Volume.
		value(list, "sars_param", 600, 1, new Bin().pad(544).be32(99).pad(52));
		// The E07 dump carries only the code table record besides the head, link table and
		// trailer; all other values come from the list.
		Bin dump = Dump.drive3592("D3I3", links(list), Bin.record(new Bin(), 0xfd, 0, Dump.codeTable(VPD_LINES)));
		Blob blob = open(dump, ACL.LIC_DFT4LTO_CV);
		// Only the first three names appear in the VPD event; the rest feed Engineering Log,
		// Hardware SARS and SARS Volume.
		assertEquals(List.of("product_id", "time_stamp_sec", "lib_input_sn"), values(blob, "VPD", "PARAM_CODE"));
		assertEquals(List.of("3592E07", "1000", "LIBSN00001"), values(blob, "VPD", "PARAM_VALUE"));
		assertEquals(List.of("3", "4"), List.of(values(blob, "Engineering Log", "Mounts").get(0),
			values(blob, "Engineering Log", "Errors").get(0)));
		assertEquals(List.of("43981"), values(blob, "Hardware SARS", "Value"));
		assertEquals(List.of("99"), values(blob, "SARS Volume", "Value"));
		assertEquals(List.of("7"), values(blob, "LP Write Errors", "Errors"));
		assertEquals(List.of("03592E07"), values(blob, "LTO DUMP Header", "Device"));
		assertEquals(List.of("1000"), values(blob, "LTO DUMP Header", "Time Stamp"));
		assertEquals(List.of("LIBSN00001"), values(blob, "LTO DUMP Header", "Library Serial"));
		// The list has no power-on entry, and Power On reads 0.
		assertEquals(List.of("0"), values(blob, "LTO DUMP Header", "Power On"));
	}
}
