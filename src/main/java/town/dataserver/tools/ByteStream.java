package town.dataserver.tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * The gunzipped stream of a file. The constructor throws IOException when the input is not gzip.
 */
public class ByteStream extends GZIPInputStream
{
	public ByteStream(InputStream in) throws IOException
	{
		super(in);
	}
}
