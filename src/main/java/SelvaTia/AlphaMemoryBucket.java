package SelvaTia;

//===============================================================================================
//AlphaMemoryBucket class
//
//First level under MainMemory: holds up to 256 BetaMemoryBucket objects, indexed by the second
//byte of an address.
//===============================================================================================
class AlphaMemoryBucket {

	public AlphaMemoryBucket () {
		this.reset();
	}

	//-------------------------------------------------------------------------------------------
	//Second level buckets, each created when it is first written to
	public BetaMemoryBucket memoryBucket[];

	//-------------------------------------------------------------------------------------------
	//Return the memory bucket to a cleared state, dropping its child buckets
	public void reset() {
		// A fresh array drops every child, so every address below this bucket reads 0 again.
		memoryBucket = new BetaMemoryBucket[MainMemory.NUM_BUCKETS];
	}

	//-------------------------------------------------------------------------------------------
	//Store a byte value; the three indices are the remaining address bytes, highest first
	public void storeByte(int iIndex, int iSubIndex, int iCellIndex, byte value) {
		// Only a store allocates a child, so reading unwritten space never grows the tree. An
		// index outside the array throws.
		if(memoryBucket[iIndex] == null) {
			memoryBucket[iIndex] = new BetaMemoryBucket();
		}
		memoryBucket[iIndex].storeByte(iSubIndex, iCellIndex, value);
	}

	//-------------------------------------------------------------------------------------------
	//Retrieve a byte value; a cell that was never written reads 0
	public byte loadByte(int iIndex, int iSubIndex, int iCellIndex) {
		// A missing child stands for an all-zero region and is not created here.
		if(memoryBucket[iIndex] == null) return((byte)0);
		return(memoryBucket[iIndex].loadByte(iSubIndex, iCellIndex));
	}

	//-------------------------------------------------------------------------------------------
	public StringBuffer sbGetMemoryDump(String sPrefix) {
		StringBuffer sb;

		sb = new StringBuffer();

		// Only written children appear, in ascending index order. Each level appends its index as
		// two hex digits, so prefix "10" with child 1 gives "1001".
		for(int i = 0; i < memoryBucket.length; i++) {
			if(memoryBucket[i] != null) {
				sb.append(memoryBucket[i].sbGetMemoryDump(sPrefix + Utility.sAsHexPadded(i, 2)));
			}
		}
		return(sb);
	}

}
