package SelvaTia;

import java.util.Vector;

//===============================================================================================
//MainMemory class
//
//Encapsulates the array of MemoryBucket objects and methods which operate on them.
//===============================================================================================
public class MainMemory {

	//The address to begin text storage at
	public static final int DEFAULT_TEXT_ADDRESS = 0x00400000;
	//The address to begin user-allocated data storage at
	public static final int DEFAULT_DATA_ADDRESS = 0x10000000;
	//The address to begin default stack allocation at
	public static final int DEFAULT_STACK_ADDRESS = 0x7fffffff;
	//The address to begin default exception handler instruction storage at
	public static final int DEFAULT_EXCEPTION_ADDRESS = 0x80000180;

	/**
	 * Each level is indexed by one byte of the address, so every level holds 256 entries.
	 */
	public static final int NUM_BUCKETS = 256;

	public MainMemory() {
		this.reset();
	}

	//Array of first level MemoryBucket objects
	private AlphaMemoryBucket memoryBucket[];

	//-------------------------------------------------------------------------------------------
	//Return the main memory to a null state, including the child memory bucket objects
	public void reset() {
		if(memoryBucket != null) {
			for(int i = 0; i < memoryBucket.length; i++) {
				if(memoryBucket[i] != null) {
					memoryBucket[i].reset();
					memoryBucket[i] = null;
				}
			}
		}

		// Buckets are created only when first written to, so a new MainMemory uses almost no
		// storage.
		memoryBucket = new AlphaMemoryBucket[NUM_BUCKETS];
	}

	//-------------------------------------------------------------------------------------------
	//Store a byte value into one of the cells in the index specified by an integer
	public void storeByte(int iIndex, byte value) {
		int iSubIndex;

		// The top address byte selects the first-level bucket; the lower three bytes go to the
		// nested buckets. For 0x10000004 this gives 0x10, 0x00, 0x00, 0x04.
		iSubIndex = (iIndex & 0xff000000) >>> 24;
		if(memoryBucket[iSubIndex] == null) {
			memoryBucket[iSubIndex] = new AlphaMemoryBucket();
		}
		memoryBucket[iSubIndex].storeByte((iIndex & 0x00ff0000)	>>> 16, (iIndex & 0x0000ff00) >>> 8, iIndex & 0x000000ff, value);
	}

	public void storeHalfWord(int iIndex, int halfWord) {
		long lTemp;
		byte highByte, lowByte;

		lTemp = halfWord;
		highByte = (byte)((lTemp & 0x0000ff00L) >>> 8);
		lowByte = (byte)(lTemp & 0x000000ffL);
		// Big-endian: the high byte goes to the lower address. The argument is cut to its low 16
		// bits.
		storeByte(iIndex, highByte);

		iIndex += 1;
		storeByte(iIndex, lowByte);
	}

	public void storeWord(int iIndex, int word) {
		long lTemp;
		byte highByte, midHighByte, midLowByte, lowByte;

		lTemp = word;

		highByte = (byte)((lTemp & 0xff000000L) >>> 24);
		midHighByte = (byte)((lTemp & 0x00ff0000L) >>> 16);
		midLowByte = (byte)((lTemp & 0x0000ff00L) >>> 8);
		lowByte = (byte)(lTemp & 0x000000ffL);
		// Big-endian: 0x11223344 is stored as 11 22 33 44 at increasing addresses.
		storeByte(iIndex, highByte);
		iIndex += 1;
		storeByte(iIndex, midHighByte);
		iIndex += 1;
		storeByte(iIndex, midLowByte);
		iIndex += 1;
		storeByte(iIndex, lowByte);
	}

	//-------------------------------------------------------------------------------------------
	//Retrieve and return a byte value located in one of the cells in the index specified by an integer
	//Returns 0 for cells that were never allocated
	public byte loadByte(int iIndex) {
		int iSubIndex;
		byte value;

		iSubIndex = (iIndex & 0xff000000) >>> 24;

		value = 0;
		// Reading never allocates a bucket; unwritten regions read as 0.
		if(memoryBucket == null) {

		} else if(memoryBucket[iSubIndex] == null) {

		} else {
			value = memoryBucket[iSubIndex].loadByte((iIndex & 0x00ff0000)	>>> 16, (iIndex & 0x0000ff00) >>> 8, iIndex & 0x000000ff);
		}

		return(value);
	}
	public int loadHalfWord(int index) {
		int halfWord;

		halfWord = 0;
		// Masking removes the sign extension from loadByte, so bytes FF 80 give 0x0000FF80 and are
		// not sign-extended.
		halfWord |= (loadByte(index) << 8) & 0x0000ff00;
		index += 1;
		halfWord |= loadByte(index) & 0x000000ff;

		return(halfWord);
	}
	public int loadWord(int index) {
		int word, temp;

		word = 0;

		temp = (loadByte(index) << 24) & 0xff000000;
		word |= temp;
		index += 1;

		temp = (loadByte(index) << 16) & 0x00ff0000;
		word |= temp;
		index += 1;

		temp = (loadByte(index) << 8) & 0x0000ff00;
		word |= temp;
		index += 1;

		temp = loadByte(index) & 0x000000ff;
		word |= temp;

		return(word);
	}

	//-------------------------------------------------------------------------------------------
	//Construct a vector containing the indices of the modified memory cells
	public Vector vGetModifiedAddresses() {
		Vector v;
		int iModifiedAddress;

		v = new Vector<Object>();

		if(memoryBucket == null) return(v);

		for(int i = 0; i < memoryBucket.length; i++) {
			if(memoryBucket[i] == null) continue;
			if(memoryBucket[i].memoryBucket == null) continue;
			for(int j = 0; j < memoryBucket[i].memoryBucket.length; j++) {
				if(memoryBucket[i].memoryBucket[j] == null) continue;
				if(memoryBucket[i].memoryBucket[j].memoryBucket == null) continue;
				for(int k = 0; k < memoryBucket[i].memoryBucket[j].memoryBucket.length; k++) {
					if(memoryBucket[i].memoryBucket[j].memoryBucket[k] == null) continue;
					for(int l = 0; l < memoryBucket[i].memoryBucket[j].memoryBucket[k].cell.length; l++) {
						if(memoryBucket[i].memoryBucket[j].memoryBucket[k].modified[l] > 0) {
							// Rebuild the full address from the four level indices; the order must
							// match the split in storeByte.
							iModifiedAddress = (i << 24) | (j << 16) | (k << 8) | l;
							v.add(new Integer(iModifiedAddress));
						}
					}
				}
			}
		}

		return(v);
	}

	//-------------------------------------------------------------------------------------------
	public StringBuffer sbGetMemoryDump(String sPrefix){
		StringBuffer sb;

		sb = new StringBuffer();

		if(memoryBucket != null) {

			for(int i = 0; i < memoryBucket.length; i++) {
				if(memoryBucket[i] != null) {
					// Each level adds its two-digit index to the prefix, so a dump line starts
					// with the full address in hex.
					sb.append(memoryBucket[i].sbGetMemoryDump((sPrefix + Utility.sAsHexPadded(i, 2))));
				}
			}

			return(sb);
		} else return(sb);
	}

	public String toString() {
		return(sbGetMemoryDump("$").toString());
	}

}
