package town.dataserver.blobdecoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Writes the bytes the tests feed to the library: little-endian descriptor and blob words,
 * big-endian dump words, fixed-width and length-prefixed strings.
 */
class Bin
{
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	Bin u8(int v) { out.write(v); return this; }
	Bin le16(int v) { return u8(v).u8(v >> 8); }
	Bin le32(int v) { return le16(v).le16(v >> 16); }
	Bin be16(int v) { return u8(v >> 8).u8(v); }
	Bin be32(int v) { return be16(v >> 16).be16(v); }
	Bin f32(float v) { return le32(Float.floatToIntBits(v)); }
	Bin raw(byte[] b) { out.writeBytes(b); return this; }
	Bin str(String s, int width) { return raw(Arrays.copyOf(s.getBytes(), width)); }
	Bin lp(String s) { return le32(s.length()).raw(s.getBytes()); }
	Bin pad(int n) { return raw(new byte[n]); }
	int size() { return out.size(); }
	byte[] bytes() { return out.toByteArray(); }

	/** A descriptor entry: int32 LE size of the whole entry, its 4-char id, then the body. */
	static byte[] entry(String id, Bin body)
	{
		return new Bin().le32(body.size() + 8).raw(id.getBytes()).raw(body.bytes()).bytes();
	}

	/** A blob entry: int32 LE length counting the 12 header bytes, blob id, blob version. */
	static byte[] blobEntry(int id, int version, Bin payload)
	{
		return new Bin().le32(payload.size() + 12).le32(id).le32(version).raw(payload.bytes()).bytes();
	}

	/** A dump chain record: type and subtype at +4/+6, body length at +8, body at +20. */
	static Bin record(Bin dump, int type, int subtype, byte[] body)
	{
		return record(dump, type, subtype, 0, 0, body);
	}

	/** A chain record whose header also carries the words at +12 and +16. */
	static Bin record(Bin dump, int type, int subtype, int word12, int word16, byte[] body)
	{
		return dump.pad(4).be16(type).be16(subtype).be32(body.length).be32(word12).be32(word16).raw(body);
	}

	/** Starts a child JVM on the test class path running the given main class in dir. */
	static Process java(File dir, String mainClass, String... args) throws IOException
	{
		List<String> command = new ArrayList<String>(List.of(new File(System.getProperty("java.home"), "bin/java")
			.getPath(), "-cp", System.getProperty("java.class.path"), mainClass));
		command.addAll(List.of(args));
		return new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
	}

	static File write(File dir, String name, byte[] data) throws IOException
	{
		File f = new File(dir, name);
		Files.write(f.toPath(), data);
		return f;
	}
}
