package town.dataserver.blobdecoder;

public class BlobDecompressor {

	static final int NONE = 0;
	static final int WINDOW_SIZE = 8192;
	static final int BYTE_MASK = 0xff;
	     
	static final int SHORT_CODE_LIMIT = 13;
	static final int MAGIC_HEADER = 28911;       // 0x70ef

	static final int MIN_CODE_LEN = 3;
	static final int BYTE_RANGE = 256;
	static final int LONG_CODE_START = 13;
	static final int BITS_PER_BYTE = 8;
	static final int BIT_WIDTH = 2 * BITS_PER_BYTE;  // 16-bit input buffer

	static final int SMALL_TABLE_BITS = 9;
	static final int LEN_CODE_BITS = 5;
	static final int NIBBLE_BITS = 4;
	static final int CODE_LEN_LIMIT = 14;
	static final int CODE_LEN_SYMBOLS = 19;
	static final int LITLEN_SYMBOLS = 510;
	static final int CODE_LEN_COUNT = CODE_LEN_SYMBOLS;

	int bitBuffer;
	int bitCount;
	int bitAccum;                                // input buffer (bit accumulator)
	int blockRemaining;

	int[] literalLengths;
	int[] codeLengths;

	// Huffman decoding trees: child links of the inner nodes

	int[] leftChild;
	int[] rightChild;
	int[] distanceTable;
	int[] codeLengthTable;

	short[] window;
	
	BlobSegment input;
	byte[] output;
	int outPos = 0;
	
	BlobDecompressor() {
		literalLengths = new int[LITLEN_SYMBOLS];            // 510
		codeLengths = new int[CODE_LEN_COUNT];               // 19
		leftChild = new int[2 * LITLEN_SYMBOLS - 1];         // 1019
		rightChild = new int[2 * LITLEN_SYMBOLS - 1];        // 1019
		distanceTable = new int[BYTE_RANGE << NIBBLE_BITS];            // 256 * 16 = 4096
		codeLengthTable = new int[1 << BITS_PER_BYTE];       // 1 << 8 
		window = new short[2 * WINDOW_SIZE + BYTE_RANGE];   // 16384 + 256 = 16640
	}

	short readByte(BlobSegment input) {

		short result = 0;
		if (input.startOffset < input.endOffset) {
			result = input.words[(int) input.startOffset];
			input.startOffset++;
		}
		return (short) (result & BYTE_MASK);
	}

	char writeByte(short outbyte, byte[] out) {
				
		if (outPos >= out.length) {
			return 0;
		}
		out[outPos] = (byte) outbyte;
		outPos++;
		
		return 1;
	}
	
	long writeBytes(short[] outbyte, long n, byte[] out) {
		int i;
		for (i = 0; i < n; i++) {
			if (writeByte(outbyte[i], out) == 0) {
				return 0;
			}
		}
		return i;
	}

	void fillWindow(short[] a, char v, long n) {
		
		for (int i = 0; i < n; i++) {
			a[i] = (byte) v;
		}
	}
	
	int peekBits(int nbits) {

	    int result = (bitAccum >> (BIT_WIDTH - nbits)) & 0xffff;
	    consumeBits(nbits);
	    return result;
	}

	int readExtraDistance() {

	    int sixteenBits = bitAccum;
	    int node = codeLengthTable[(sixteenBits >> BITS_PER_BYTE)];
	    if (node < CODE_LEN_LIMIT) {
	        consumeBits(codeLengths[node]);
	    } else {
	      int mask = 0x8000;
	      consumeBits(BITS_PER_BYTE);
	      do {
	        if (mask == 0)
	            throw new IllegalStateException("invalid Huffman code");
	        if ((bitAccum & mask) != 0)
	            node = rightChild[node]; 
	        else
	            node = leftChild[node];
	        mask >>= 1;
	      } while (node >= CODE_LEN_LIMIT);
	      consumeBits(codeLengths[node] - BITS_PER_BYTE);
	    }

	    if (node != 0)
	        node = (1 << (node - 1)) + peekBits(node - 1);
	    return node;
	}
	
	void initBits() {
	    bitAccum = bitBuffer = bitCount = NONE;
	    consumeBits(BIT_WIDTH);  /* preload 16 bits into bit accumulator */
	    blockRemaining = NONE;               /* no block in progress yet */
	}


	int decodeSymbol() {
	    /* If block is finished, read a new Huffman table and re-initialize it */
	    if (blockRemaining == NONE) {
	      blockRemaining = peekBits(BIT_WIDTH);     /* read block length from compressed bitstream */
	      /* code lengths of 7 and above are extended with unary bits */
	      readCodeLengths((short) CODE_LEN_SYMBOLS, (short) LEN_CODE_BITS, (short) MIN_CODE_LEN);            /* read the code length table */
	      readLiteralLengths();                     /* read the literal/length table */
	      readCodeLengths((short) CODE_LEN_LIMIT, (short) NIBBLE_BITS, (short) (-1));     /* read the distance table */
	    }
	    blockRemaining--;

	    /* Use bit buffer to decode next Huffman code from the input stream */
	    int symbol = distanceTable[(bitAccum >> NIBBLE_BITS)];
	    if (symbol < LITLEN_SYMBOLS) {
	        /* Code is 12 bits or less, get size directly from table as a number of bits to read */
	        consumeBits(literalLengths[symbol]);    /* remove the input bits corresponding to Huffman code */
	    } else {
	        /* Code is more than 12 bits, so do a sequential search through the Huffman binary tree */
	        int mask = 0x8000;
	        consumeBits(BIT_WIDTH - NIBBLE_BITS);
	        while (true) {
	            if (mask == 0)
	                throw new IllegalStateException("invalid Huffman code");
	            if ((bitAccum & mask) != 0)
	                symbol = rightChild[symbol];
	            else
	                symbol = leftChild[symbol];
	            mask >>= 1;
	            if (symbol < LITLEN_SYMBOLS)              /* a value less than LITLEN_SYMBOLS means that we have found the leaf in the Huffman tree */
	                break;
	        }
	        consumeBits(literalLengths[symbol] - (BIT_WIDTH - NIBBLE_BITS));  /* remove the input bits corresponding to Huffman code */
	    }
	    return symbol;
	}

	
	
	void clearTables() {
		
		for (int i = 0; i < window.length; i++) {
			window[i] = NONE;
		}
		
		bitBuffer = bitCount = bitAccum = blockRemaining = NONE;

		for (int i = 0; i < LITLEN_SYMBOLS; i++) {
			literalLengths[i] = NONE;
		}

		for (int i = 0; i < CODE_LEN_COUNT; i++) {
			codeLengths[i] = NONE;
		}
		
		for (int i = 0; i < leftChild.length; i++) {
			leftChild[i] = NONE;
			rightChild[i] = 0;
		}
		
		for (int i = 0; i < distanceTable.length; i++) {
			distanceTable[i] = NONE;
		}
		
		for (int i = 0; i < codeLengthTable.length; i++) {
			codeLengthTable[i] = NONE;
		}
		
	}

	
	void decompressBlocks(BlobSegment input, BlobSegment compressed, long compressedLength, long totalOutCount) {
		    
	    long outBytesLeft = 0;
	    clearTables();
	    this.input = input;
	    outBytesLeft = totalOutCount;
	    fillWindow(window, ' ', WINDOW_SIZE);
	    initBits();
	    int wip = NONE;
	    while (outBytesLeft > 0) {
	    	int outNdx, symbol;
	    	int backDistance = 0;
	    	try {
	    		symbol = decodeSymbol();
	    		if (symbol > BYTE_MASK)
	    			backDistance = readExtraDistance();
	    	} catch (Exception e) {
	    		break;
	    	}
	        if (symbol <= BYTE_MASK) {
	        	window[wip++] = (byte) symbol;
	            if (wip == WINDOW_SIZE) {
	            	writeBytes(window, WINDOW_SIZE, output);
	            	wip = NONE;
	            }
	            outBytesLeft--;
	            
	        } else {
	        	
	        	    /*
	        	    Symbols above 255 are matches: (symbol - 253) bytes are copied
	        	    from an earlier position in the window, given by the back distance
	        	    */
	        	
	            int countBytesToCopy = symbol - (BYTE_RANGE - MIN_CODE_LEN);
	            outNdx = (wip - backDistance - 1) & (WINDOW_SIZE - 1);  // backdistance from the end
	            outBytesLeft -= countBytesToCopy;  
	            /* copy countBytesToCopy bytes from position outNdx in the ring buffer to current position wip */
	            for (int i = 0; i < countBytesToCopy; i++) {
	                short byteFromWindow = window[(outNdx + i) & (WINDOW_SIZE - 1)];
	                window[wip++] = (byte) byteFromWindow;
	                if (wip == WINDOW_SIZE) {
	                	writeBytes(window, WINDOW_SIZE, output);
	                	wip = NONE;
	                }
	            }
	            
	        }
	    }	    
	    
	    if (wip != NONE)
	    	writeBytes(window, wip, output);
    }


	void consumeBits(int nbits) {

	    // move new bits from shifted input buffer into bit accumulator 
	    while (nbits > bitCount) {
	        nbits -= bitCount;
	        bitAccum = ((bitAccum << bitCount) + (bitBuffer >> (BITS_PER_BYTE - bitCount))) & 0xffff;
	        bitBuffer = readByte(input) & BYTE_MASK;
	        bitCount = BITS_PER_BYTE;
	    }

	    // now read bits from shift register
	    bitCount -= nbits;
	    bitAccum = ((bitAccum << nbits) + (bitBuffer >> (BITS_PER_BYTE - nbits))) & 0xffff;
	    bitBuffer = (bitBuffer << nbits) & BYTE_MASK;
	}

	
	void buildHuffmanTable(short tableSize, int[] key, short codeLenLimit, int[] ltop) {

		int[] weight = new int[BIT_WIDTH + 1];
		int[] bitsWeight = new int[BIT_WIDTH + 1];
		int[] s = new int[BIT_WIDTH + 1];
		int x;
		int v;
		int descendingCounter;           // next free node in the Huffman tree
		int tableValuesMax = (1 << codeLenLimit);  /* just a size of ltop array */
	    descendingCounter = tableSize;

	    // count the codes of each length
	    for (v = 1; v <= BIT_WIDTH; v++) { 
	    	try {
	        	weight[v] = 0;
	        	bitsWeight[v] = 1 << (BIT_WIDTH - v);
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	    }				

	    for (x = 0; x < tableSize; x++) {
	    	try {
	    		weight[key[x]]++;
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    }

		// first code of each length
	    x = 0;
	    for (v = 1; v <= BIT_WIDTH; v++) {
	    	try {
	        	s[v] = x;
	        	x += bitsWeight[v] * weight[v];
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	    }
	    
	    // scale the codes down to the width of the lookup table
	    int shift = BIT_WIDTH - codeLenLimit;
	    for (v = 1; v <= codeLenLimit; v++) {
	    	try {
	        	s[v] >>= shift;
	        	bitsWeight[v] >>= shift;
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	    }
	    x = s[codeLenLimit + 1] >> shift;
	    if (x != NONE) {
	    	// clear the table entries not taken by short codes
	        for (v = x; v < tableValuesMax; v++) {
	        	try {
		        	ltop[v] = NONE;
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }
	        }
	    }

	    //Use table for fast indexed scanning
	    //construct a binary tree
	    for (v = 0; v < tableSize; v++) {
	    	try {
	        	x = key[v];
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	        if (x == NONE)		            	
	        	continue;
	        int nextcode = s[x] + bitsWeight[x];
	        if (x <= codeLenLimit) {
	            /* record a symbol in ltop when the symbol requires not more then codeLenLimit acceptable bits */
	            int width = nextcode - s[x];
	            int k = s[x];	            	
	            for (int i = 0; i < width; i++) {
	            	try {
	                	ltop[k] = v;
	                	k++;
	                } catch (Exception e) {}
	            }
	        } else {
	        	int fastTableWidth = s[x];
	        	int ndx = fastTableWidth >> shift;
	            int treeCode = fastTableWidth << codeLenLimit;
	            int y = x - codeLenLimit;
	            /* record a symbol in the ltop table when codeLenLimit bits are consumed and create left and right pointers in binary tree */
	            int[] treeTable = ltop;
	            while (--y >= 0) {
	                if (ndx < treeTable.length && treeTable[ndx] == NONE) {
	                	try {
	                		rightChild[descendingCounter] = 0;
		                	leftChild[descendingCounter] = 0;
		                	treeTable[ndx] = descendingCounter++;
		                } catch (Exception e) {
		                	e.printStackTrace();
		                }
	                }
	                /* set the symbol's path */

	                if ((treeCode & 0x8000) != 0) {             /* selection predicate */
	                    /* choose right child in the binary tree */

	                    if (ndx >= treeTable.length) {
	                        return;                        /* illegal tree descendance - stop building the table */
	                    } else {
	                        ndx = treeTable[ndx];
	                        treeTable = rightChild;
	                    }
	                } else {
	                	try {
		                    /* choose left child in the binary tree */
		                    ndx = treeTable[ndx];
		                    treeTable = leftChild;
	                	} catch (Exception e) {}
	                }
	                treeCode <<= 1;
	            }
	            try {
	            	treeTable[ndx] = v;
	            } catch (Exception e) {}
	        }
	        s[x] = nextcode;
	    }
	}
	
	
	void readLiteralLengths() {

		int n;
		int v;
		int i;
	    int nLitLen = peekBits(SMALL_TABLE_BITS);
	    if (nLitLen > LITLEN_SYMBOLS) {
	    	nLitLen = LITLEN_SYMBOLS;
	    }
	    if (nLitLen == 0) {		
		      /* special case: every code of the block decodes to the same symbol */
		      v = peekBits(SMALL_TABLE_BITS);
		      for (i = 0; i < LITLEN_SYMBOLS; i++)
		    	  literalLengths[i] = NONE;
		      for (i = 0; i < (BYTE_RANGE << NIBBLE_BITS); i++)
		    	  distanceTable[i] = v;
		      return;
		    }

		    i = 0;
		    while (i < nLitLen) {
		      v = codeLengthTable[(bitAccum >> BITS_PER_BYTE)];  // start with top 8 bits from the input buffer (bit accumulator)
		      if (v >= CODE_LEN_SYMBOLS) {                         // code length is longer than 8 bits?
		        n = 1 << (BIT_WIDTH - BITS_PER_BYTE - 1);
		        do {
		          if (n == 0)
		            throw new IllegalStateException("invalid Huffman code");
		          if ((bitAccum & n) != 0)
		            v = rightChild[v];
		          else
		            v = leftChild[v];
		          n >>= 1;
		        } while (v >= CODE_LEN_SYMBOLS);
		      }
		      consumeBits(codeLengths[v]);
		      if (v <= 2) {                                    // repeat codes
		        int count;
		        if (v == 0)        count = 1;
		        else if (v == 1)   count = (peekBits(NIBBLE_BITS) + 3) & 0xff;  // read more bits
		        else /*== 2*/      count = peekBits(SMALL_TABLE_BITS) + 20;
		        try {
		        	while (count-- != 0 && i < LITLEN_SYMBOLS) {
				      literalLengths[i] = NONE;
				      i++;
				    } 
		        } catch (Exception e) {
		        	
		        }
		      } else {
		        literalLengths[i++] = v - 2;
		      }
		    }

		    while (i < LITLEN_SYMBOLS) {
		      literalLengths[i++] = NONE;
		    }

		    try {
		    	buildHuffmanTable((short) LITLEN_SYMBOLS, literalLengths, (short) 12, distanceTable);
		    } catch (Exception e) {}
    }
	
	void readCodeLengths(short nCodes, short metaCodeBits, short nCus) {
	    int n;
	    int v;
	    int node;
	    int mask;

	    short nCodeLengths = (short)peekBits(metaCodeBits);
	    if (nCodeLengths != 0) {
	        if (nCodeLengths >= CODE_LEN_COUNT) {
	            nCodeLengths = CODE_LEN_COUNT;
	        }
	        short ncl = 0;
	        while (ncl < nCodeLengths) {
	          v = (bitAccum >> (BIT_WIDTH - 3));
	          if (v == 7) {
	            mask = (1 << (BIT_WIDTH - 4));
	            while ((mask & bitAccum) != 0) {
	              mask >>= 1;
	              v++;
	            }
	          }
	          consumeBits((v < 7) ? 3 : v - 3);
	          try {
	        	  codeLengths[ncl++] = v;
	          } catch (Exception e) {
	        	  e.printStackTrace();
	          }
	          if (ncl == nCus) {
	            n = (short)peekBits(2);
	            while (--n >= 0) {
	            	codeLengths[ncl++] = 0;
	            }
	          }
	        }
	        try {
		        while (ncl < nCodes) {
		        	codeLengths[ncl++] = 0;
		        }
	        } catch (Exception e) {}

	        try {
	        	buildHuffmanTable(nCodes, codeLengths, (short) (BIT_WIDTH >> 1), codeLengthTable);
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	        
	    } else {
	    	
	        v = (short)peekBits(metaCodeBits);
	        try {
	        	for (short i = 0; i < nCodes; i++) {
	        		codeLengths[i] = NONE;
		    	}
		        for (short i = 0; i < (1 << (BIT_WIDTH >> 1)); i++) { 
		            codeLengthTable[i] = v;
		        }
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }

	    }
	}

	
    
	public int decode(short[] in, byte[] out) { 
			
		BlobSegment input = new BlobSegment();
		
		input.words = in;
		input.endOffset = in.length;
		input.startOffset = NONE;
		
		output = out;
		outPos = 0;
		decompressBlocks(input, null, in.length, out.length);
		
		// the bytes written, fewer than out.length when a corrupt block ended the decoding
		return outPos;

	}
	
}
