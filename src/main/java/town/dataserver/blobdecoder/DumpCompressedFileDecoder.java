package town.dataserver.blobdecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import town.dataserver.tools.DataFormat;
import town.dataserver.tools.OutputFileHandler;

/**
 * Walks a blob as a chain of fields, each with a 20-byte header: a 16-bit type at +4 and a 32-bit
 * body size at +8. The next field starts at offset + size + 20. Type 0x0B is the trailer and ends
 * the chain; 0xFE and 0xFD carry LZW-compressed bodies.
 */
public class DumpCompressedFileDecoder {
	byte[] resultData = null;
	
	// einige Statische Methoden als Helfer , um die Feldlaengen aus dem Dump rauszugeholen.
	public static int getUINT16(byte[] data, int offset) {
	  // naja nicht ganz 16 bit wir sind im java bereich		 
	return  ((data[offset+0] << 8) & 0x0000FF00 )  + ((data[offset+1]    ) & 0x000000FF);
	}
	/**
	 * The result is a signed Java int, so a field with the top bit set comes back negative (bytes
	 * FF 00 00 01 give -16777215). The size >= 0 check in isFieldSizeValid turns such sizes away.
	 */
	public static int getUINT32(byte[] data, int offset) {
		// naja nicht ganz 32 bit wir sind im java bereich		 
		return  ((data[offset+0] << 24) & 0xFF000000 ) + ((data[offset+1] << 16) & 0x00FF0000) +
		        ((data[offset+2] << 8) & 0x0000FF00 )  + ((data[offset+3]    ) & 0x000000FF);
	}
	
	
	// prueft, ob die Feldgroesse innerhalb der vorhandenen Daten liegt.
	private static boolean isFieldSizeValid(byte[] data, int offset, int size) {
		// Compares the body size with the bytes left behind the 20 header bytes of the field.
		return size >= 0 && size <= data.length - offset - 20;
	}
	
	// ermittelt, ob der Dump komprimiert ist.
	boolean isCompressed(byte[] data) {
		int tag_type = 0;
		int size     = 0;
		int offset   = 0;
		
		if	( data == null )  {
			return false; 
		}			
        
        // wir analysieren die Blob Felder in einer Schleife blob field fuer 
		// blob field bis trailer; a rest shorter than the 12 bytes up to the size word ends the walk
		while ( ( offset + 12 <= data.length )) {
        	 tag_type = getUINT16(data,offset+4);
        	 size     = getUINT32(data,offset+8);        	
        	 // 0xFE is tested before the size check, so a compressed tag reports true even when
        	 // its size is out of range.
        	 if ( tag_type ==  0xFE  ) {   // blob Compressed;
        		 return true;
        	 } else if ( !isFieldSizeValid(data, offset, size) ) {
        		 break;   // Feldgroesse ausserhalb der Daten
        	 } else {        		 
        		 // The trailer's own length is added before the loop stops.
        		 offset +=  size+20 ;   // erhoehen um field size + 20 bytes header    	        
    	        if ( tag_type ==  0x0B  ) {   // Trailer knicken wir Hier ab!;        		        	
    	        	break;
    	        }        	                		 
        	 }      	              
        }        		
		// kein komprimiertes Feld gefunden
		return false;	
	}
	
	// Ermittelt die Groesse der Daten nach der Dekompression.
	// mit jedem Field per Dekompression  wird etwas reduziert oder hinzugefuegt... 
	int getTotalSize(byte[] data) {
		int tag_type = 0;
		int size     = 0;
		int offset   = 0;
		int entries  = 0;   // zaehlt 
		// Running difference between decoded and stored length, summed over all compressed fields.
		int corror   = 0;		// wird in summe benutzen , um die neue groestlaenge
								// vorherzusagen.
		
		if	( data == null )  {
			return 0; 
		}			
        
        // wir analysieren die Blob Felder in einer Schleife blob field fuer 
		// blob field bis trailer; a rest shorter than the 12 bytes up to the size word ends the walk
		while ( ( offset + 12 <= data.length )) {
        	 tag_type = getUINT16(data,offset+4);
        	 size     = getUINT32(data,offset+8);   
        	 if ( !isFieldSizeValid(data, offset, size) ) {
        		 break;   // Feldgroesse ausserhalb der Daten
        	 }
        	 entries++;
        	if ( tag_type ==  0xfe ) {   // blob Compressed mit LZW;
        		// urspruengliche Size ( 20 byte Header sind schon bei getTotalSize) mitgerechnet.		
        		corror += getUINT32(data,offset+16) - getUINT32(data,offset+8) - 20 ;
        	}
        		 
        	
        	if ( tag_type ==  0xfd ) {   // blob Compressed mit LZW und Internen Daten;
    	        
        		// urspruengliche Size ( 20 byte Header sind schon bei getTotalSize) mitgerechnet.		
        		// 40 Bytes kommen als System data hinzu	        	
	        	corror +=  (getUINT32(data,offset+56) - getUINT32(data,offset+60))  -20  +40 +20 ;
	        }        	                		 
        			
        	
            offset +=  size+20 ;   // erhoehen um field size + 20 bytes header                     		        
	        if ( tag_type ==  0x0B  ) {   // Trailer knicken wir Hier ab!;        		        	
	        	break;
	        }        	                		 
        	         	              
        }        		
				
		return offset  + corror;	
	}
	
  // dekodiert die komprimierten Felder des Blobs; ein unkomprimierter Blob
  // wird unveraendert zurueckgegeben.
	public byte[] decode(byte[] data) {

		short[] innerData = null;      //  zum eigentliche blob  LZW Rohdaten werden damit extrahiert.
		
		int tag_type 		= 0;
		int size     		= 0;
		
		int offset          = 0;
		int resultDataSize  = 0;
		int i = 0;
		
		// An uncompressed blob comes back as the same array, not a copy.
		if  ( isCompressed(data) == false ) {
			return data;   // hat keine kompression nix entfernen
		}
				
		// Groesse der Result Data ermitteln
		resultDataSize =   getTotalSize(data);
		offset = 0;
		// wir versumchen mal der JVM ein angebot zu machen ...
		try {
			// The size comes from header fields, so a corrupt header can ask for a huge or
			// negative array; both cases return null, and callers must handle null.
			resultData  = new byte[resultDataSize];  // erzeuge unpacked buffer
		} catch ( OutOfMemoryError e ) {
			// es fehlt also doch :-(
			return null;
		} catch ( NegativeArraySizeException e ) {
			return null;
		}		
		// resultDaten zeiger zum schreiben stellen wir auf korrekte position
		currentOffset = 0;		
		// Stops once fewer than 20 bytes remain; a header-only trailer at the very end is still read.
		while  ( offset + 20 <= data.length ) {
			try {
				tag_type = getUINT16(data,offset+4);
				size     = getUINT32(data,offset+8);
       	     	        	
				if ( !isFieldSizeValid(data, offset, size) ) {
					break;   // Feldgroesse ausserhalb der Daten
				}
				switch ( tag_type ) {
				
					case 0x00FD:  {  // TAPE BLOB compressed datentags kompression rueckbauen;
							
							
						    // mal sehen wieviel Daten wir am stueck ziehen sollen
						    int pack_size 	= getUINT32(data,offset+60);
						    int unpack_size = getUINT32(data,offset+56);
						    // The compressed body starts at offset+68, so pack_size must fit
						    // behind that point, and unpack_size can never exceed the whole output
						    // buffer. Break only leaves the switch: nothing is written for the
						    // field and the walk goes on.
						    if ( pack_size < 0 || pack_size > data.length - offset - 68
						    		|| unpack_size < 0 || unpack_size > resultData.length ) {
						    	break;
						    }
					        // entpackten puffer mal bereitstellen
					        byte[] uncompresseddata = new byte[unpack_size];
					        // wir erzeugen den puffer mit den komprimierten Daten
					        innerData = new short[pack_size];  // erzeuge innerData mit 16 bit
					       				    
					        for (i=0; i < pack_size; i++) {
					        	// Bytes are sign-extended into shorts, so 0x80..0xFF become
					        	// negative; the 0xFE branch fills innerData the same way.
					        	innerData[i] = (short) data[offset+68+i];
					        }	
					        
					        LzwDecoder lzw = new LzwDecoder();
					                   
					        // A result of 0 means success, and only then does the second pass run.
					        // Whatever uncompresseddata holds is appended either way.
					        i = lzw.decode(innerData,uncompresseddata);
					        		        
					        // Lzw meldet einen Wert 0 wenn es erfolgreich gearbeitet hat
					        if ( i == 0) {
					        	// nun rollen wir mal die Compression nochmal aus!
					        	BlobDecompressor compressor = new BlobDecompressor();
					        	compressor.decode(innerData,uncompresseddata);
					        }					        
					        
					        // TAG und LEngen Feld einfach mit ins result schreiben
					        byte[] buffer = new byte[8];
					        
					        
					        // kopieren der ersten 8 Bytes des Feldes
							resultBufferAppendData(data,offset,8);							
							
							// dann die neue size an stelle schreiben:
							// unpacked size plus 8 Byte ( diese 8 Bytes versionsgroesse , aber nicht in der Size enthalten sind !
							// plus 40 byte( feldgroesse plus 20 byte des normalen header , dann
							// minus 20 byte , da ein unkomprimiertes Tagfield wegfaellt
							DataFormat.setUnsignedLONGMoto(unpack_size+8 + 40  + 20- 20    ,buffer,0);							
							// New size is unpack_size + 48 (8 + 40 + 20 - 20); for unpack_size
							// 1000 that is 1048. Then header bytes 12..63 follow, 68 bytes in all
							// before the data.
							resultBufferAppendData(buffer,0,8);
							
							// als naechstes den Bereich 12-64 des Feldes anhaengen
							resultBufferAppendData(data,offset+12,12+40);
						
							        
					        // unkomprimierte Daten anhaengen...
							resultBufferAppendData(uncompresseddata,0, uncompresseddata.length);
							
						 break;
					 }	    
					case 0x00FE:  {   // TAPE BLOB compressed mit LZW kompression zurueckbauen;
					        
					        // nun schreibt man die komprimierten Daten mal in echten puffer
					        i = offset + 12;
					        // Stored length at +12; the body starts at +20, after the length words
					        // at +12 and +16.
					        int complen = getUINT32(data,i);
					        if ( complen < 0 || complen > data.length - offset - 20 ) {
					        	break;
					        }
					        i+= 8;  	// ueberspringe nun die Laengenfelder
					        innerData = new short[complen];
					                         								
							// nun die komprimierten Daten einfuellen							
					        for( int j = 0; j < complen;j++) {
					        	innerData[j]= data[i+j];
					        }	
					                																
							// nun mal sehen , wie gross wir unseren uncom prosse puffer machen wollen !
							int uncomperssedchunksize = getUINT32(data,offset+16);							
							if ( uncomperssedchunksize < 0 || uncomperssedchunksize > resultData.length ) {
								break;
							}
							byte[] uncompresseddata = new byte[uncomperssedchunksize];
							
					        LzwDecoder lzw = new LzwDecoder();
					     
					        int ok = lzw.decode(innerData,uncompresseddata);
					        		        
					        // Lzw meldet einen Wert 0 wenn es erfolgreich gearbeitet hat
					        if ( ok == 0) {
					        	// nun rollen wir mal die Compression nochmal aus!
					        	BlobDecompressor compressor = new BlobDecompressor();
					        	// An exception in the second pass is only printed; the buffer is
					        	// still appended.
					        	try { 
					        		compressor.decode(innerData,uncompresseddata);
					        	} catch ( Exception e ) { 
					        		System.err.println("Exception - Dump corrupted");					        		
					        	}
					        }					        
					        
					        // unkomprimierte Daten anhaengen...
							resultBufferAppendData(uncompresseddata,0, uncompresseddata.length);
							
						 break;
					 }	   					    
				 	default :{
				 		// alle anderen laden wir einfach  rein
				 		resultBufferAppendData(data,offset,size+20);
				 	}
					        			            	        					
				} // switch Tag des Field des blobs
			
				// Tag 0B markiert eine blob Stream ende! 
				if ( tag_type  ==  0x0B ){
					break;
				}
			
				offset+=  size+20 ;   // erhoehen um field size + 20 bytes header            
			
			} catch (Exception e ) {
				// Skips by the last size that was read; a throw inside the field drops only what
				// was not yet appended.
				offset+=  size+20 ;   // fehlerhaftes Feld ueberspringen
			}
		}  // while Felder
		
		return resultData;
	}
	
	/**
	 * Decodes the whole file and saves each 0x1D field body, without its header, to a file. The
	 * name depends only on src_filename, so every 0x1D field is saved under the same name. Returns
	 * null when there is none.
	 */
	public String  detachEmbeddedDump(String src_filename ) {		
		int tag_type 		= 0;
		int size     		= 0;
		
		int offset          = 0;
		byte [] data =    new BlobFile(src_filename).loadBytes();
		String dest_filename =null;
			
		byte[] compresseddata = data;  
        // entpackten puffer mal bereitstellen
        byte[] uncompresseddata = decode( compresseddata );
        if ( uncompresseddata == null ) {
        	return null;
        }
        
        // eingebettete Dumps (Tag 0x1D) in eigene Dateien schreiben
	    while  ( ( offset + 20 < uncompresseddata.length ) ) {
	        
	        tag_type = getUINT16(uncompresseddata,offset+4);
	        size     = getUINT32(uncompresseddata,offset+8);
	        if ( !isFieldSizeValid(uncompresseddata, offset, size) ) {
	        	break;   // Feldgroesse ausserhalb der Daten
	        }
	       if ( tag_type == 0x0b) {
	        	break;
	        }
	       
	        if ( tag_type  == 0x1D) {   
	        
	            int chunk_size   = size;
	            int chunkstart   = offset+20;
	            
	            // Dateiname mit hochgezaehlter Nummer, z.b. (1) -> (2)
	            if ( src_filename.matches(".*\\([1234567890]\\)") ) {
	            	// Only the single digit before ')' is raised: "x.(1)" gives "x.(2)" and
	            	// "x.(9)" gives "x.(10)". "x.(10)" no longer matches and becomes "x.(10).(1)".
	            	int versions_nummer=  src_filename.charAt(src_filename.length()-2) - '0';
	            	versions_nummer++;
	            	
	            	dest_filename=  "" + src_filename.substring(0,src_filename.length()-2) + versions_nummer +")" ;   	 	
	            } else {
	            	// wir nehmen das Extension und haengen uns ein 1 dran!
	            	dest_filename="" + src_filename + ".(1)" ;
	            }
	            
				OutputFileHandler.saveFile(dest_filename, uncompresseddata, chunkstart, chunk_size);									            
	        }
	        offset+=  size+20 ;   // erhoehen um field size + 20 bytes header            
	    }
		
		return dest_filename;
	}
	
	
	/**
	 * Scans the raw fields without decoding, so a 0x1D field inside a compressed body is not seen.
	 * It also resets currentOffset as a side effect.
	 */
	public boolean hasEmbeddedDump(byte[] compresed) {		
		int tag_type 		= 0;
		int size     		= 0;
		
		int offset          = 0;
        for (	currentOffset=0; ; ) {
	        
	        if  ( ( offset + 20  >= compresed.length )) {
	        	break; // stremm ende...
	        }  
	    	
	        tag_type = getUINT16(compresed,offset+4);
	        size     = getUINT32(compresed,offset+8);
	        if ( !isFieldSizeValid(compresed, offset, size) ) {
	        	break;   // Feldgroesse ausserhalb der Daten
	        }
	       if ( tag_type == 0x0b) {
	        	break;  // tapedir ende...
	        }
	       
	        if ( tag_type  == 0x1D) {   
	        	return true;  //  Dump enthalten
            }
		                                                            
	        offset+=  size+20 ;   // erhoehen um field size + 20 bytes header            	    	         		     
	    }  // for schleife
		//  wir sind hier das kein dump eingebettet ist..
		return false;
	}
	
	   
	int currentOffset=0;
	/**
	 * Copies up to laenge bytes at currentOffset and advances it. Source positions past
	 * data.length are skipped silently. A full resultData raises ArrayIndexOutOfBoundsException,
	 * which decode catches per field.
	 */
	public byte[]  resultBufferAppendData(byte[] data ,int offset, int laenge) {
		int j=0;
		
	  for(j=0; j < laenge; j++) {
		if ( ( offset + j ) < data.length ) {
		    resultData[currentOffset] = data[offset+j];
		    currentOffset++;
		}   	
	  }	
	  return resultData;
	}

	public static void main(String[] args) {
		System.out.println("Start Decoder");
		
		String filename="12342.001.a.gz.(1)";
		if ( filename.matches(".*\\([1234567890]\\)") ) {
        	int versions_nummer=  filename.charAt(filename.length()-2) - '0';
        	versions_nummer++;
        
        	filename=  "" + filename.substring(0,filename.length()-2) + versions_nummer +")" ;
        	System.out.println("Match");
        }
		
		DumpCompressedFileDecoder dtDecoder = new DumpCompressedFileDecoder();
		byte []  data = null;
		byte []  x    = null;
		byte []  u    = null;
	
		File aktuelles_verzeichnis = new File("");
		File verzeichnis_abs       = new File (aktuelles_verzeichnis.getAbsolutePath());
		
		try {
				
			String nameverzeichnis = verzeichnis_abs.getCanonicalPath();
		    System.out.println(nameverzeichnis);
		}  catch (Exception e) {
		}

		data = dtDecoder.loadFile("a.in");
		System.out.println("Data Length:"+ data.length);	
		
		x = dtDecoder.decode(data);
		OutputFileHandler.saveFile("a.out", x, 0, x.length);
		System.out.println("Fertig!");
	}

	public byte[] loadFile(String filename) {
		byte[] data     = null;
		
		try {					
			FileInputStream datei;
                  
            File fh          = new File(filename);
            datei            = new FileInputStream(fh);   
			data    		 = new byte [(int) fh.length()];
         
            // lies die Daten in eine Datenstreng
            datei.read(data,0,(int) fh.length());  	                   		
            // Stream schliessen
            datei.close();

		} catch (IOException io ) {
		}     	
		// Null when the file cannot be opened or read.
		return data;
	}
}
