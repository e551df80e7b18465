package town.dataserver.blobdecoder;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import town.dataserver.blobdecoder.descriptor.Descriptor;
import town.dataserver.config.ACL;

/**
 * Builds descriptor files in the version 5 layouts (length-prefixed names) that
 * Descriptor.loadDescriptors reads.
 */
class Desc
{
	final Bin file = new Bin();

	/** One BDFL field; the setters return the field so a test can chain them. */
	static class F
	{
		String name;
		String category = "DEFAULT_";
		int type, length, acl, crit, matchTag, formatTag, breakTag, subTag;
		float valid;

		F(String name, int type, int length) { this.name = name; this.type = type; this.length = length; }
		F acl(int key) { acl = key; return this; }
		F crit(int criterion, float value) { crit = criterion; valid = value; return this; }
		F match(int tag) { matchTag = tag; return this; }
		F format(int tag) { formatTag = tag; return this; }
		F brk(int tag) { breakTag = tag; return this; }
		F sub(int tag) { subTag = tag; return this; }

		void write(Bin b)
		{
			b.lp(name).str(category, 8).u8(type).le32(length).u8(acl).u8(crit).f32(valid)
				.le32(matchTag).le32(formatTag).le32(breakTag).le32(0).le32(subTag);
		}
	}

	static F f(String name, int type, int length) { return new F(name, type, length); }

	static Bin fields(Bin b, F... fields)
	{
		for (F f : fields)
			f.write(b);
		return b;
	}

	Desc add(byte[] entry) { file.raw(entry); return this; }

	Desc bdfh(String compat)
	{
		return add(Bin.entry("BDFH", new Bin().le32(1).str("builder", 20).str("2026-12-17", 10)
			.str("1.2", 4).raw(String.format("%-20s", compat).getBytes())));
	}

	Desc element(int id, int version, String name, F... fields)
	{
		return element(id, version, name, 0xff, 0, "", "", false, 0, fields);
	}

	/** A BDHD entry followed by its BDFL. */
	Desc element(int id, int version, String name, int repeatOffset, int acl, String control,
		String compare, boolean active, int modelTag, F... fields)
	{
		add(Bin.entry("BDHD", new Bin().le32(5).le32(0).le32(0).le32(id).le32(version).lp(name)
			.u8(repeatOffset).u8(acl).lp(control).lp(compare).u8(active ? 1 : 0).le32(modelTag).le32(0)));
		return add(Bin.entry("BDFL", fields(new Bin().le32(5).le32(0).le32(0), fields)));
	}

	/** MLVA version 6; records are groups of value, description, mask, entry type, ACL key. */
	Desc matchList(int tag, boolean aclEnabled, Object... records)
	{
		Bin b = new Bin().le32(6).le32(0).le32(tag).lp("list").le32(aclEnabled ? 1 : 0);
		for (int i = 0; i < records.length; i += 5)
			b.le32((Integer) records[i]).u8(0).lp((String) records[i + 1]).le32((Integer) records[i + 2])
				.u8((Integer) records[i + 3]).le32((Integer) records[i + 4]);
		return add(Bin.entry("MLVA", b));
	}

	/** BVBC version 5. */
	Desc breakCondition(int tag, int type, int behaviour, int continueField, int startRepeated,
		int repetitions, int repeatField, int multiplicator, int offset, String signature,
		int signatureMode, int validityMode, int validityField)
	{
		return add(Bin.entry("BVBC", new Bin().le32(5).le32(0).le32(tag).lp("break").u8(type)
			.u8(behaviour).le16(continueField).u8(0).u8(startRepeated).le32(repetitions).u8(0)
			.le16(repeatField).le16(multiplicator).le16(offset).lp(signature).u8(signature.length())
			.u8(signatureMode).le16(0).u8(validityMode).le16(validityField)));
	}

	/** BVFF version 5 with one record of the given match type. */
	Desc formatter(int tag, int decimals, String prefix, String suffix, int maxLength, int type,
		String value, String value2, int foreground)
	{
		return add(Bin.entry("BVFF", new Bin().le32(5).le32(tag).lp("fmt").le32(decimals).lp(prefix)
			.lp(suffix).le32(maxLength > 0 ? 1 : 0).le32(maxLength).le32(type).lp(value).lp(value2)
			.le32(foreground).le32(255).le32(1)));
	}

	/** DBUS version 5: kind 1 replaces the marker field, kind 2 keeps it. */
	Desc subDescriptor(int tag, int kind, F... fields)
	{
		return add(Bin.entry("DBUS", fields(new Bin().le32(5).le32(tag).lp("sub").le32(kind), fields)));
	}

	/** BVMD version 5 with one key record: event name (or, when empty, id and version), field, value pattern. */
	Desc model(int tag, String eventName, int id, int version, String fieldName, String pattern)
	{
		return model(tag, new Object[] { eventName, id, version, fieldName, pattern, 1 });
	}

	/** BVMD version 5 with key records of event name, id, version, field, value pattern and link each. */
	Desc model(int tag, Object[]... keys)
	{
		Bin b = new Bin().le32(5).le32(0).le32(tag).lp("model");
		for (Object[] k : keys)
			b.lp((String) k[0]).le32((Integer) k[1]).le32((Integer) k[2]).le16(1).lp((String) k[3]).le16(1)
				.lp((String) k[4]).u8((Integer) k[5]);
		return add(Bin.entry("BVMD", b));
	}

	/** BVCA version 1 with one operation record. */
	Desc calculator(int tag, int operator, float operand)
	{
		return add(Bin.entry("BVCA", new Bin().le32(1).le32(0).le32(tag).str("calc", 12).u8(operator)
			.f32(operand).u8(0)));
	}

	byte[] bytes() { return file.bytes(); }

	Descriptor load(File dir) throws IOException
	{
		return new Descriptor(Bin.write(dir, "test.bds", bytes()));
	}

	/** Writes this descriptor and a blob file of the given entries, and opens the blob. */
	Blob open(File dir, byte licence, byte[]... entries) throws IOException
	{
		Bin blob = new Bin();
		for (byte[] entry : entries)
			blob.raw(entry);
		Blob b = new Blob(Bin.write(dir, "test.blob", blob.bytes()).getPath(), load(dir),
			new ACL().getACL(licence), false);
		b.open();
		return b;
	}

	/** All values of the named element of the event ending in the given name, which must be there. */
	static List<String> values(Blob blob, String event, String element)
	{
		Event e = blob.getEventByEndOfName(event);
		assertNotNull(e, event);
		return values(e, element);
	}

	/** All values of the named element of the event, in order. */
	static List<String> values(Event event, String name)
	{
		List<String> list = new ArrayList<String>();
		EventElement element = event.getEventElementByName(name);
		for (int i = 0; element != null && i < element.getValuesListSize(); i++)
			list.add(element.getValue(i));
		return list;
	}
}
