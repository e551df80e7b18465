/*
 * Loads the whole content of a blob file into memory as one byte array. An InputFileHandler first
 * offers a gzip stream, which is read to the end when present; otherwise the file is read raw into
 * a buffer sized from its length.
 */
package town.dataserver.blobdecoder;

import com.ibm.ts.citi.logging.LoggerCommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;

import town.dataserver.tools.ByteStream;
import town.dataserver.tools.InputFileHandler;
import town.dataserver.tools.StreamUtil;

public class BlobFile implements Serializable
{
	private static final long serialVersionUID = -7661858389079810613L;
	private final String logName = "BlobFile";
	private File file = null;
	
	public BlobFile(String _file)
	{
		file = new File(_file);
	}

	public BlobFile(File _file)
	{
		file = _file;
	}
	
	public byte[] loadBytes()
	{
		// The log entry names the method loadFile() and the file's short name only, not its path.
		LoggerCommand.getInstance().execute("FINER", logName,"loadFile()","Blob File opened: "+file.getName());
		byte[] dat = null;

		InputFileHandler iFileHandler = new InputFileHandler(file);
		ByteStream gin = iFileHandler.openGZipStream();

		try
		{		
			if (gin != null) 
			{
				dat = StreamUtil.readAll(gin);
				gin.close();
			}
			else
			{
				// The raw path sizes the buffer from the file length and fills it from the plain
				// stream opened by the same handler.
				dat = new byte[(int)file.length()]; 
				FileInputStream iFile = iFileHandler.openFile2();
				iFile.read(dat,0,(int)file.length());
				iFile.close();
			}
		}
		catch (IOException iOErr)
		{
			// IOExceptions are only logged. The caller gets null if the gzip read failed, or the
			// allocated buffer if the raw read failed, so a non-null result is not proof of a full
			// read.
			LoggerCommand.getInstance().execute("FINER", logName,"loadFile()","Exception "+iOErr.getMessage());			
		}
		
		return dat;
	}
}
