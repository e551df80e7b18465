/*
 * Holds a run of 16-bit words with their start and end offsets.
 */
package town.dataserver.blobdecoder;

public class BlobSegment
{
  short[] words;
  long startOffset;
  long endOffset;
}
