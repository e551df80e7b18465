import java.io.File;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import town.dataserver.blobdecoder.Blob;
import town.dataserver.blobdecoder.Event;
import town.dataserver.blobdecoder.descriptor.Descriptor;
import town.dataserver.config.ACL;

/**
 * Prints the events of a blob or dump file, decoded through a descriptor file.
 *
 * Usage: java -cp target/classes examples/DecodeBlob.java DESCRIPTOR BLOB [LICENCE]
 */
public class DecodeBlob
{
	public static void main(String[] args)
	{
		if (args.length < 2) {
			System.err.println("usage: DecodeBlob DESCRIPTOR BLOB [LICENCE]");
			System.exit(2);
		}
		// the library logs through java.util.logging: keep its notes off the output
		Logger.getLogger("").setLevel(Level.SEVERE);

		byte licence = args.length > 2 ? Byte.parseByte(args[2]) : ACL.NO_LICENSE;
		Descriptor descriptor = new Descriptor(new File(args[0]));
		Blob blob = new Blob(args[1], descriptor, new ACL().getACL(licence), false);
		if (blob.open() != 0) {
			System.out.println("No events found in " + args[1]);
			return;
		}
		// the list holds the newest entry first: print it in file order
		LinkedList events = blob.getEventList();
		for (int i = events.size() - 1; i >= 0; i--) {
			Event event = (Event) events.get(i);
			System.out.println("== " + event.getEventName());
			System.out.println(event.getEventData(null));
		}
	}
}
