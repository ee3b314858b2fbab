package SelvaTia;

//===============================================================================================
//GammaMemoryBucket class
//
//Defines objects which hold the values of up to 256 byte cells, together with a count of the
//modifications made to each cell.
//===============================================================================================
class GammaMemoryBucket {

	public GammaMemoryBucket () {
		this.reset();
	}

	//-------------------------------------------------------------------------------------------
	//Cells containing the stored byte values
	public byte cell[];
	//Byte array used in conjunction with the cell array in order to keep track of the number of modifications to that particular cell
	public byte modified[];

	//-------------------------------------------------------------------------------------------
	//Return the memory bucket to a cleared state, including the modification counts
	public void reset() {
		// New arrays already hold zeros, so after reset every cell counts as never modified.
		cell = new byte[256];
		modified = new byte[256];
		for(int i = 0; i < modified.length; i++) {
			cell[i]= (byte)0;
		}
	}

	//-------------------------------------------------------------------------------------------
	//Store a byte value into one of the cells in the index specified by an integer
	//The value is stored in a byte as bytes are 2's complement
	//There is no readability difference between HEX notation in 2's complement versus unsigned,
	//unlike decimal representations
	public void storeByte(int iIndex, byte value) {
		cell[iIndex] = value;
		// The count stops at 127 so the signed byte never wraps to negative, which would hide the
		// cell from the dump.
		if(modified[iIndex] < 127) modified[iIndex]++;
	}

	//-------------------------------------------------------------------------------------------
	//Retrieve and return a byte value located in one of the cells in the index specified by an integer
	//The value is returned in a byte as bytes are 2's complement
	public byte loadByte(int iIndex) {
		return(cell[iIndex]);
	}

	//-------------------------------------------------------------------------------------------
	public StringBuffer sbGetMemoryDump(String sPrefix) {
		StringBuffer sb;

		sb = new StringBuffer();

		if(cell != null) {
			for(int i = 0; i < cell.length; i++) {
				// Only cells written at least once appear in the dump; each line is the prefix, a
				// two-digit index, and the value.
				if(modified[i] > 0) {
					sb.append(sPrefix + Utility.sAsHexPadded(i, 2) + " " + Utility.sAsHexPadded(cell[i], 2) + "\n");
				}
			}
			return(sb);
		} else return(sb);
	}

}
