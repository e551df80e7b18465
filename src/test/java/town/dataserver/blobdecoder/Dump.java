package town.dataserver.blobdecoder;

/** Builds the parts of LTO and 3592 dump files in the layouts DumpEventDecoder walks. */
class Dump
{
	/** A link-table sub-entry: u16 id, u16 version, then its data. */
	static byte[] sub(int id, int version, Bin data)
	{
		return new Bin().be16(id).be16(version).raw(data.bytes()).bytes();
	}

	/**
	 * Body of a link-table record (type 0x1c) whose entry count sits at record+countAt and whose
	 * sub-entries sit at record+dataAt+offset: 100/40 for LTO, 104/44 for 3592.
	 */
	static byte[] links(int countAt, int dataAt, byte[]... subs)
	{
		Bin body = new Bin().pad(20).str("DUMP HEADER", countAt - 40).be32(subs.length);
		int offset = countAt + 4 + 8 * subs.length - dataAt;
		for (byte[] sub : subs) {
			body.be32(offset).be32(sub.length);
			offset += sub.length;
		}
		for (byte[] sub : subs)
			body.raw(sub);
		return body.bytes();
	}

	/** Body of the first record: "EC" text at its start and the 12-byte drive header at dump offset 84. */
	static byte[] head(String header, int length)
	{
		return new Bin().str("EC Level", 64).str(header, 12).pad(length - 76).bytes();
	}

	/** An LTO chain dump: first record, link table, the given records, trailer and its pad. */
	static Bin lto(String header, byte[][] subs, Bin... records)
	{
		Bin dump = Bin.record(new Bin(), 0, 0, head(header, 80));
		Bin.record(dump, 0x1c, 0, links(100, 40, subs));
		for (Bin record : records)
			dump.raw(record.bytes());
		return Bin.record(dump, 0x0b, 0, new byte[0]).pad(28);
	}

	/** A Gen1/Gen2 dump: "EC Level", header at 12, entry count at 60, (offset, length) pairs at 64. */
	static Bin flat(String header, byte[]... entries)
	{
		Bin dump = new Bin().str("EC Level", 12).str(header, 12).pad(36).be32(entries.length);
		int offset = 64 + 8 * entries.length;
		for (byte[] entry : entries) {
			dump.be32(offset).be32(entry.length);
			offset += entry.length;
		}
		for (byte[] entry : entries)
			dump.raw(entry);
		return dump.pad(28);
	}

	/** Body of a code table record (type 0xfd): NUL-terminated lines from +68, closed by an end section. */
	static byte[] codeTable(String... lines)
	{
		Bin text = new Bin();
		for (String line : lines)
			text.raw(line.getBytes()).u8(0);
		text.raw("[KEY1=_END]".getBytes()).u8(0);
		return new Bin().pad(48).raw(text.bytes()).pad(48).bytes();
	}

	/** Unix compress (.Z) form of up to 256 bytes, one 9-bit literal code a byte. */
	static byte[] lzw(byte[] raw)
	{
		Bin out = new Bin().u8(0x1f).u8(0x9d).u8(0x90);
		long bits = 0;
		int count = 0;
		for (byte b : raw) {
			bits |= (b & 0xffL) << count;
			for (count += 9; count >= 8; count -= 8, bits >>>= 8)
				out.u8((int) bits);
		}
		return count > 0 ? out.u8((int) bits).bytes() : out.bytes();
	}

	/**
	 * A cartridge memory image: page table (id, address) at 0, page 1 (maker "MFGDATA") at 0x40,
	 * page 0x101 (count 77) at 0x80, end mark at 0xC0.
	 */
	static Bin cartridgeMemory()
	{
		return new Bin().be16(0x0001).be16(0x40).be16(0x0101).be16(0x80).be16(0x0FFF).be16(0xC0).pad(0x40 - 12)
			.be16(0x0001).be16(0x40).str("MFGDATA", 0x40 - 4).be16(0x0101).be16(0x20).be32(77).pad(0x20 - 8)
			.pad(0x20).be16(0x0FFF).pad(2);
	}

	/**
	 * A 3592 dump: record 0 (type 0) whose body holds the Sys Level texts and the header at dump
	 * offset 84, base seconds 0 at 0xFC; then the given records, a link table, trailer and pad.
	 */
	static Bin drive3592(String header, byte[][] subs, Bin... records)
	{
		Bin dump = Bin.record(new Bin(), 0, 0, new Bin().str("EC1234567890", 32).str("2026-12-17", 32)
			.str(header, 16).str("SERIAL000001", 16).str("DIESTEP1", 8).pad(136).bytes());
		for (Bin record : records)
			dump.raw(record.bytes());
		Bin.record(dump, 0x1c, 0, links(104, 44, subs));
		return Bin.record(dump, 0x0b, 0, new byte[0]).pad(28);
	}

	/** A record of a 3592 record area: payload, then its directory word (length, type, task, subtype). */
	static Bin areaRecord(Bin area, int type, int subtype, Bin payload)
	{
		int length = payload.size() + 4;
		return area.raw(payload.bytes()).u8(length).u8(type).u8(0).u8(subtype);
	}

	/** A chain record holding a 3592 record area: its length in the header word at +12. */
	static Bin areaChainRecord(int type, int subtype, Bin area)
	{
		return Bin.record(new Bin(), type, subtype, area.size(), 0, new Bin().raw(area.bytes()).pad(16).bytes());
	}

	/** Log sense data from data offset 24: supported pages (0, 2), then page 2 with 7 errors. */
	static Bin logPages()
	{
		return new Bin().pad(24).u8(0).u8(0).be16(2).u8(0).u8(2).u8(2).u8(0).be16(8).be32(7).be32(0).pad(8);
	}

	/** Cartridge log subrecords 0x101 (loads 1234) and 0x102 (errors 5678) from the given data offset. */
	static Bin cartridgeLog(int at)
	{
		return new Bin().pad(at).be16(20).pad(2).be16(0x0101).pad(6).be16(20).pad(2).be32(1234)
			.be16(20).pad(2).be16(0x0102).pad(6).be16(0).pad(2).be32(5678).pad(8).str("ULTRIUM-TD3", 16);
	}
}
