/*
 * Opens the same file as a plain, zip, raw-deflate or ByteStream input, and each call creates a
 * new stream that the caller must close. All methods but openFile2 log an open failure as a
 * warning and return null; openFile2 throws it instead.
 */
package town.dataserver.tools;

import com.ibm.ts.citi.logging.LoggerCommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipInputStream;

public class InputFileHandler
{
	private final String handlerName = "InputFileHandler";
	private File file;
	
	public InputFileHandler(String fileName)
	{
		file = new File(fileName);
	}
	
	public InputFileHandler(File inputFile)
	{
		file = inputFile;
	}
	
	public ZipInputStream openZipStream()
	{
		ZipInputStream zipInputFile = null;
		try
		{
			// A missing or unreadable file raises FileNotFoundException, which is an IOException,
			// so it lands in the handler below and the method returns null.
			zipInputFile = new ZipInputStream(new FileInputStream(file));
		}
		catch (IOException ioe)
		{
			LoggerCommand.getInstance().execute("WARNING", "InputFileHandler", "openZipFile()", new StringBuffer("Exception ").append(ioe.getMessage()).toString());
		}
		return zipInputFile;
	}
	
	public InflaterInputStream openInflaterStream()
	{
		InflaterInputStream inflaterFile = null;
		try
		{
			// Passing true makes the Inflater expect raw deflate data with no zlib header or
			// checksum.
			inflaterFile = new InflaterInputStream(new FileInputStream(file), new Inflater(true));
		}
		catch (IOException ioe)
		{
			LoggerCommand.getInstance().execute("WARNING", "InputFileHandler", "openInflaterFile()", new StringBuffer("Exception ").append(ioe.getMessage()).toString());
		}
		return inflaterFile;
	}
	
	public ByteStream openGZipStream()
	{
		ByteStream mis = null;
		try
		{
			mis = new ByteStream(new FileInputStream(file));
		}
		catch (IOException ioe)
		{
			LoggerCommand.getInstance().execute("WARNING", "InputFileHandler", "openGZipFile()", new StringBuffer("Exception ").append(ioe.getMessage()).toString());
		}
		return mis;
	}
	
	public FileInputStream openFile()
	{
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(file);
		}
		catch (IOException ioe)
		{
			LoggerCommand.getInstance().execute("WARNING", "InputFileHandler", "openFile()", new StringBuffer("Exception ").append(ioe.getMessage()).toString());
		}
		return fis;
	}
	
	/**
	 * Unlike openFile, a failure reaches the caller as an IOException instead of a null return.
	 */
	public FileInputStream openFile2() throws IOException
	{
		return new FileInputStream(file);
	}
}
