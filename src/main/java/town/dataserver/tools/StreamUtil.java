package town.dataserver.tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class StreamUtil
{
	/**
	 * Reads the stream to its end and returns its bytes.
	 */
	public static byte[] readStream(GZIPInputStream stream) throws IOException
	{
		return readAll(stream);
	}

	public static byte[] readAll(InputStream stream) throws IOException
	{
		return stream.readAllBytes();
	}
}
