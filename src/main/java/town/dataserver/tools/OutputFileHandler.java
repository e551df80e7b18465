package town.dataserver.tools;

import com.ibm.ts.citi.logging.LoggerCommand;

import java.io.FileOutputStream;
import java.io.IOException;

public class OutputFileHandler
{
	/**
	 * Writes length bytes of data from offset to the named file. A failure is logged.
	 */
	public static void saveFile(String fileName, byte[] data, int offset, int length)
	{
		try
		{
			FileOutputStream fos = new FileOutputStream(fileName);
			fos.write(data, offset, length);
			fos.close();
		}
		catch (IOException ioe)
		{
			LoggerCommand.getInstance().execute("WARNING", "OutputFileHandler", "saveFile()", new StringBuffer("Exception ").append(ioe.getMessage()).toString());
		}
	}
}
