package SelvaTia;

//===============================================================================================
//BetaMemoryBucket class
//
//Second level under MainMemory: holds up to 256 GammaMemoryBucket objects, indexed by the third
//byte of an address.
//===============================================================================================
class BetaMemoryBucket {

	public BetaMemoryBucket () {
		this.reset();
	}

	//-------------------------------------------------------------------------------------------
	//Last level buckets, each created when it is first written to
	public GammaMemoryBucket memoryBucket[];

	//-------------------------------------------------------------------------------------------
	//Return the memory bucket to a cleared state, dropping its child buckets
	public void reset() {
		// A fresh array drops every child, so every address below this bucket reads 0 again.
		memoryBucket = new GammaMemoryBucket[MainMemory.NUM_BUCKETS];
	}

	//-------------------------------------------------------------------------------------------
	//Store a byte value; the two indices are the remaining address bytes, highest first
	public void storeByte(int iIndex, int iCellIndex, byte value) {
		// Only a store allocates a child, so reads of unwritten space allocate nothing. An index
		// outside the array throws.
		if(memoryBucket[iIndex] == null) {
			memoryBucket[iIndex] = new GammaMemoryBucket();
		}
		memoryBucket[iIndex].storeByte(iCellIndex, value);
	}

	//-------------------------------------------------------------------------------------------
	//Retrieve a byte value; a cell that was never written reads 0
	public byte loadByte(int iIndex, int iCellIndex) {
		// A missing child stands for an all-zero region and is not created here.
		if(memoryBucket[iIndex] == null) return((byte)0);
		return(memoryBucket[iIndex].loadByte(iCellIndex));
	}

	//-------------------------------------------------------------------------------------------
	public StringBuffer sbGetMemoryDump(String sPrefix) {
		StringBuffer sb;

		sb = new StringBuffer();

		// Only written children are dumped, in ascending order. Each adds its index as two hex
		// digits to the prefix, one address byte per level.
		for(int i = 0; i < memoryBucket.length; i++) {
			if(memoryBucket[i] != null) {
				sb.append(memoryBucket[i].sbGetMemoryDump(sPrefix + Utility.sAsHexPadded(i, 2)));
			}
		}
		return(sb);
	}

}
