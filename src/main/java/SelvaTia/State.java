package SelvaTia;

import java.util.Vector;

/**
 * The class State represents the state of the simulation at a certain cycle. 
 */
public class State {

	/**
	 * Every write that goes through this class first records the old value in the current history
	 * buffer, so a step can be undone by replaying the records in reverse.
	 */
	private MainMemory mainMemory;
	private RegisterFile registerFile;
	private Coprocessor0 coprocessor0;
	private Coprocessor1 coprocessor1;
	private StateHistoryBuffer currentStateHistoryBuffer;
	
	// Special flags, positions, etc.
	private StringBuffer sbInputBuffer, sbOutputBuffer;
	/**
	 * Indexed by the FLAG_* constants, so every index must stay below NUM_FLAGS.
	 */
	private boolean [] baFlag;
	/**
	 * Holds Integer addresses in ascending order with no duplicates, as kept by
	 * addToModifiedMemoryList.
	 */
	private Vector vModifiedMemoryAddresses;
	
	/**
	 * Flags are used for instruction on/off switches, etc. 
	 */
	public static final int NUM_FLAGS = 10; // use "max element + 1"
	public static final int FLAG_SC_PRINT_INT = 0;
	public static final int FLAG_SC_PRINT_FLOAT = 1;
	public static final int FLAG_SC_PRINT_DOUBLE = 2;
	public static final int FLAG_SC_PRINT_STRING = 3;
	public static final int FLAG_SC_READ_INT = 4;
	public static final int FLAG_SC_READ_FLOAT = 5;
	public static final int FLAG_SC_READ_DOUBLE = 6;
	public static final int FLAG_SC_READ_STRING = 7;
	public static final int FLAG_SC_SBRK = 8;
	public static final int FLAG_SC_EXIT = 9;
	
	/**
	 * Register indexes: the PC, HI and LO follow $31 in the register file; the FP control register
	 * is in coprocessor 1 (bit 23 is the compare flag).
	 */
	public static final int PROGRAM_COUNTER = 32;
	public static final int RETURN_ADDRESS_REGISTER = 31;
	public static final int HI_REGISTER = 33;
	public static final int LO_REGISTER = 34;
	public static final int FP_CONTROL_REGISTER = 33;
	
	/**
	 * Defines the types of statehistory changes.
	 */
	public static final String STATE_CHANGE_FLAG = "F";
	/**
	 * Each history record starts with one of these tags, followed by a space, the index or
	 * address, and the value before the change.
	 */
	public static final String STATE_CHANGE_MEM = "M";
	public static final String STATE_CHANGE_GPR = "R";
	public static final String STATE_CHANGE_CP0 = "0";
	public static final String STATE_CHANGE_CP1 = "1";
	
	
	/**
	 * Special variables
	 */
	public int iModifiedMemoryCount;
	
	/**
	 * Constructs the state, initialize and reset it completely.
	 */
	public State() {
		// The constructor and reset share one path, so a new State and a reset one start out
		// identical.
		reset();
	}
	
	/**
	 * reset the state completely
	 */
	public void reset() {
		mainMemory = new MainMemory();
		registerFile = new RegisterFile();
		baFlag = new boolean[NUM_FLAGS];
		sbInputBuffer = new StringBuffer();
		sbOutputBuffer = new StringBuffer();
		coprocessor0 = new Coprocessor0();
		coprocessor1 = new Coprocessor1();
		// The history buffer is not replaced here, so records go on being written to whatever
		// buffer was last set.
		vModifiedMemoryAddresses = new Vector();
		iModifiedMemoryCount = 0;
	}
	
	/**
	 * Returns the coprocessor 0.
	 * 
	 * @return The current coprocessor 0.
	 */
	public Coprocessor0 getCoprocessor0() {
		return coprocessor0;
	}
	
	/**
	 * Set the current statehistory buffer to recieve changes of states.
	 * 
	 * @param buffer the statehistorybuffer instance to recieve state changes.
	 */
	public void setStateHistoryBuffer(StateHistoryBuffer buffer) {
		currentStateHistoryBuffer = buffer;
	}
	
	/**
	 * Returns the current statehistory buffer.
	 * 
	 * @return The current statehistory buffer.
	 */
	public StateHistoryBuffer getStateHistoryBuffer() {
		return currentStateHistoryBuffer;
	}
	
	/**
	 * With no buffer set, changes are applied but not recorded, so they cannot be undone.
	 */
	private void addStateValue(String value) {
		if (currentStateHistoryBuffer != null) {
			currentStateHistoryBuffer.addStateValue(value);
		}
	}
	
	
	
	/**
	 * Sets a simulator flag, recording its previous value in the statehistory.
	 * 
	 * @param iFlagIndex the flagindex to set
	 * @param bValue the flagvalue to set
	 */
	public void setFlag(int iFlagIndex, boolean bValue) {
		// The record holds the value before the change, e.g. "F 3 T" when flag 3 was true. Undo
		// restores that value.
		String flagChanged = STATE_CHANGE_FLAG + " " + iFlagIndex + " ";
		// Flag-changed message
		if (baFlag[iFlagIndex]) 
			flagChanged += "T";
		else
			flagChanged += "F";		
		// The record must be added before the array is written, or it would hold the new value.
		addStateValue(flagChanged);
		// Now set flag
		baFlag[iFlagIndex] = bValue;
	}

	/**
	 * Returns a simulator flag
	 * 
	 * @param flagIndex the flagindex to return
	 */
	public boolean getFlag(int flagIndex) {
		return baFlag[flagIndex];
	}

	/**
	 * Modifies a byte in the memory
	 * 
	 * @param address to modify
	 * @param value to set
	 */
	public void storeByte(int address, byte value) {
		
		// first check if a value is changed
		
		byte oldValue = loadByte(address);
		// Only real changes are recorded, but the address is still added to the modified list.
		if (oldValue != value) {
			// Example: old byte (byte)0xAB at 0x1000 gives "M 00001000 ab". The byte widens to a
			// negative long, and the padding keeps its two rightmost hex digits.
			addStateValue(STATE_CHANGE_MEM + " " + Utility.sAsHexPadded(address,8) + " " + Utility.sAsHexPadded(oldValue,2));
		}
		// now, store the value
		mainMemory.storeByte(address,value);
		addToModifiedMemoryList(address);
	}
	
	/**
	 * Modifies a half word (16 bit) in the memory
	 * 
	 * @param address to modify
	 * @param value to set
	 */
	public void storeHalfWord(int address, int value) {
		// First, check value contained in memory:
		if (loadHalfWord(address) == value) {
			// Returning early adds nothing to the history and leaves the modified-address list
			// alone.
			return;
		}
		// Otherwise, changing states and store
		byte b0 = (byte) ((value & 0xFF00) >>> 8);
		byte b1 = (byte) ((value & 0xFF));			
		
		// Store 2 bytes
		storeByte(address, b0);
		// Each byte goes through storeByte, so each changed byte gets its own history record.
		storeByte(address + 1, b1);
	}
	
	
	/**
	 * Modifies a word (32 bit) in the memory.
	 * 
	 * @param address to modify
	 * @param value to set
	 */
	public void storeWord(int address, int value) {
		// First, check value contained in memory:
		if (loadWord(address) == value) {
			return;
		}
		// Otherwise, changing states and store
		
		// Get individual bytes from value
		byte b0, b1, b2, b3;
		// Example: 0x12345678 at 0x100 stores 0x12 at 0x100, 0x34 at 0x101, 0x56 at 0x102 and 0x78
		// at 0x103.
		b0 = (byte) ((value & 0xFF000000) >>> 24);
		b1 = (byte) ((value & 0xFF0000)   >>> 16);
		b2 = (byte) ((value & 0xFF00)     >>> 8);
		b3 = (byte) ((value & 0xFF));			
				
		// Store 4 bytes
		storeByte(address, b0);
		storeByte(address + 1, b1);
		storeByte(address + 2, b2);
		storeByte(address + 3, b3);
	}
	

	/**
	 * Returns a byte (8 bit) in the memory
	 *
	 * @param address to load from
	 * @return the 8bit value found at the address.
	 */
	public byte loadByte(int address) {
		return mainMemory.loadByte(address);
	}
	
	/**
	 * Returns a 16 bit value from memory
	 *
	 * @param address to load from.
	 * @return the 16 bit value found at the address.
	 */
	public int loadHalfWord(int address) {
		return mainMemory.loadHalfWord(address);
	}

	
	/**
	 * Returns a 32 bit value from memory
	 *
	 * @param address to load from.
	 * @return the 32 bit value found at the address.
	 */
	public int loadWord(int address) {
		return mainMemory.loadWord(address);
	}

	/**
	 * Sets a 32 bit integer value into a register. This is used for decoding instructions
	 * in internal mode (reading from sourceregisters and writing to targetregisters)
	 * 
	 * @param iRegister the registerindex to set the value.
	 * @param iValue the value to set into the register
	 */
	public void setRegister(int iRegister, int iValue) {
		// $0 is always zero!
		if (iRegister == 0) return;
		// A write that leaves the value the same makes no history record.
		int iCurrentValue = iGetRegister(iRegister);
		if (iCurrentValue != iValue) {
			// The value is padded to 8 hex digits, so a negative value such as -1 is written as
			// "ffffffff".
			addStateValue(STATE_CHANGE_GPR + " " + iRegister + " " + Utility.sAsHexPadded(iCurrentValue,8));
			registerFile.iaReg[iRegister] = iValue;
		}
	}	

	/**
	 * Sets a 32 bit integer value into cp0 register. This is used for instructions
	 * in internal mode (reading from sourceregisters and writing to targetregisters)
	 * 
	 * @param iRegister the registerindex to set the value.
	 * @param iValue the value to set into the register
	 */
	public void setCP0Register(int iRegister, int iValue) {
		// Unlike register 0 of the general register file, no CP0 register index is protected here.
		int iCurrentValue = iGetCP0Register(iRegister);
		if (iCurrentValue != iValue) {
			addStateValue(STATE_CHANGE_CP0 + " " + iRegister + " " + Utility.sAsHexPadded(iCurrentValue,8));
			coprocessor0.iaReg[iRegister] = iValue;
		}
	}	
	
	/**
	 * Sets a 32 bit integer value into cp1 register. This is used for instructions
	 * in internal mode (reading from sourceregisters and writing to targetregisters)
	 * 
	 * @param iRegister the registerindex to set the value.
	 * @param iValue the value to set into the register
	 */
	public void setCP1Register(int iRegister, int iValue) {
		int iCurrentValue = iGetCP1Register(iRegister);
		if (iCurrentValue != iValue) {
			addStateValue(STATE_CHANGE_CP1 + " " + iRegister + " " + Utility.sAsHexPadded(iCurrentValue,8));
			coprocessor1.iaReg[iRegister] = iValue;
		}
	}	
	
	/**
	 * Read a value from a register. This is used for decoding instructions
	 * in internal mode (reading from sourceregisters and writing to targetregisters)
	 * 
	 * @param iRegister the register to read.
	 * @return the int value found at the register.
	 */
	public int iGetRegister(int iRegister) {
		return registerFile.iaReg[iRegister];
	}
		

	/**
	 * Reads a value from a cp0register. This is used for decoding instructions
	 * in internal mode (reading from sourceregisters and writing to targetregisters)
	 * 
	 * @param iRegister the register to read.
	 * @return the int value found at the register.
	 */
	public int iGetCP0Register(int iRegister) {
		return coprocessor0.iaReg[iRegister];
	}
	
	/**
	 * Reads a value from a cp1register. This is used for decoding instructions
	 * in internal mode (reading from sourceregisters and writing to targetregisters)
	 * 
	 * @param iRegister the register to read.
	 * @return the int value found at the register.
	 */
	public int iGetCP1Register(int iRegister) {
		return coprocessor1.iaReg[iRegister];
	}
	
	
	/**
	 * Appends a string to the input buffer.
	 *
	 * @param sb
	 *            the string to append to the input buffer
	 */
	public void appendInputBuffer(String sb) {
		sbInputBuffer.append(sb);
	}

	/**
	 * Appends a string to the output buffer.
	 *
	 * @param sb
	 *            the string to append to the output buffer
	 */
	public void appendOutputBuffer(String sb) {
		sbOutputBuffer.append(sb);
	}
	
	/**
	 * Returns the pending output buffer and clears it.
	 *
	 * @return StringBuffer containing the pending output
	 */
	public StringBuffer sbGetOutputBuffer() {
		// The output collected so far is handed over together with its ownership, and a new
		// empty buffer takes its place.
		StringBuffer sb = sbOutputBuffer;
		sbOutputBuffer = new StringBuffer();
		return sb;
	}


	public boolean isOutputBufferEmpty() {
		return sbOutputBuffer.length() == 0;
	}
	
	
	/**
	 * Returns a vector of all addresses of modified memory-locations.
	 * @return A Vector<Integer> of all addresses as Integers, where memory was stored to.
	 */
	public Vector vGetModifiedAddresses()  {
		return vModifiedMemoryAddresses;
	}
	
	/**
	 * Add an integer address to the list of modified addresses by stores, will be sorted
	 * from smallest to biggest address. 
	 * 
	 * @param address the address to add.
	 */
	private void addToModifiedMemoryList(int address) {
		// The list is searched from the front, which stops at the first larger address so the list
		// stays sorted.
		int iSize = vModifiedMemoryAddresses.size();
		int i;
		// find the address-location, where to insert this:
		for (i = 0; i < iSize; i++) {
			int iAddressAtI = ((Integer) vModifiedMemoryAddresses.elementAt(i)).intValue();				
			// If this address is already in the list, done
			if (address == iAddressAtI) return;
			if (address < iAddressAtI) break;
		}
		// now add the address to the list:
		iModifiedMemoryCount++;
		// When i equals iSize, the address is appended at the end.
		vModifiedMemoryAddresses.insertElementAt(new Integer(address),i);
	}
	
	/**
	 * Returns a textual representation of the state, useful for debugging
	 *
	 * @return a textual representation of the state
	 */
	public String toString() {
		String sOutput = "";
		sOutput += registerFile;
		sOutput += "\n";
		sOutput += mainMemory;
		return sOutput;
	}




}
