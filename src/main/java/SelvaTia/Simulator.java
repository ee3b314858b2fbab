package SelvaTia;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class represents an instance of a simulation. It contains all the state 
 * information for a simulation and has methods to load and run a program.
 */

public class Simulator {
	/** The default factor to use when determining if a checkpoint should be made.
	 */	
	private static final int CHECKPOINT_CREATION_FACTOR = 5;

	/** This flag is the default for whether state history will be recorded 
	 * using checkpoints and state history.  A different value can be supplied
	 * upon creation of the simulator so that space can be saved by not keeping
	 * a history.
	 */

	private static final boolean ENABLE_HISTORY_RECORDING = true;
	
	//************************************************************************//
	//  CONSTANTS FOR SIMULATOR EXCEPTION CODES 								//
	//************************************************************************//
	
	/** This constant indicates that no exception is pending in the simulator.
	 */
	public static final int EXCEPTION_NONE = -1;
	
	/** This constant indicates that an invalid state exception has occurred 
	 * during the IF phase of a cycle.
	 */
	public static final int EXCEPTION_FETCH_ERROR = 0;
	
	/** This constant indicates that an invalid state exception has occurred 
	 * during the ID phase of a cycle.
	 */
	public static final int EXCEPTION_DECODE_ERROR = 1;
	
	/** This constant indicates that an invalid state exception has occurred 
	 * during the EX phase of a cycle.
	 */
	public static final int EXCEPTION_EXECUTE_ERROR = 2;
	
	//************************************************************************//
	//  CONSTANTS FOR SYSCALL EXCEPTION CODES									//
	//************************************************************************//
	/** This constant indicates that simulation stopped because an instruction
	 * required the floating point unit.
	 */
	public static final int EXCEPTION_FP_REQUIRED = 3;
	
	/** This constant indicates that simulation stopped while the processor was
	 * waiting for output to be printed.
	 */
	public static final int EXCEPTION_OUTPUT_WAITING = 4;
	
	/** This constant indicates that simulation stopped while the processor was
	 * awaiting user input.
	 */
	public static final int EXCEPTION_INPUT_WAITING = 5;

	/** This constant indicates that simulation stopped because of an exit
	 * system call.
	 */
	public static final int EXCEPTION_EXIT = 6;	

	/** This constant indicates that simulation stopped because an undefined
	 * operation code was encountered.
	 */
	public static final int EXCEPTION_INVALID_OPCODE = 7;

	/** This constant indicates that simulation stopped because a syscall
	 * instruction was encountered.
	 */
	public static final int EXCEPTION_SYSCALL = 8;

	/** This constant indicates that simulation stopped because a break 
	 * instruction was encountered.
	 */
	public static final int EXCEPTION_BREAK = 9;
	
	/** This constant indicates that simulation stopped because an overflow
	 * condition was encountered.
	 */
	public static final int EXCEPTION_OVERFLOW = 10;

	/** This constant indicates that simulation stopped because a floating point
	 * exception was encountered.
	 */
	public static final int EXCEPTION_FP_ERROR = 11;
	
	/** This constant indicates that simulation stopped because an unaligned
	 * memory load operation was encountered.
	 */
	public static final int EXCEPTION_UNALIGNED_MEMORY_LOAD = 12;

	/** This constant indicates that simulation stopped because an unaligned
	 * memory store operation was encountered.
	 */
	public static final int EXCEPTION_UNALIGNED_MEMORY_STORE = 13;
		
	//************************************************************************//
	//  CONSTANTS USED FOR GUARD AND BREAKPOINT INDEXING						//
	//************************************************************************//
	/** This constant is used to indicate that no guard currently applies
	 * to a stopped simulation.
	 */
	public static final int NO_GUARD = -1;

	/** This constant is used to indicate that no breakpoint currently applies
	 * to a stopped simulation.
	 */
	public static final int NO_BREAKPOINT = -1;

	//************************************************************************//
	//  CONSTANTS USED IN CHECKPOINT BUFFER CHARACTERS							//
	//************************************************************************//
	
	/** This constant is used in checkpoint buffers as the line identifier for
	 * the line containing the GPR values.
	 */
	private static final String CHECKPOINT_GPR = "R";

	/** This constant is used in checkpoint buffers as the line identifier for
	 * the line containing the CP0 values.
	 */
	private static final String CHECKPOINT_CP0 = "0";

	/** This constant is used in checkpoint buffers as the line identifier for
	 * the line containing the CP1 values.
	 */
	private static final String CHECKPOINT_CP1 = "1";

	/** This constant is used in checkpoint buffers as the line identifer for
	 * a continuous sequence of memory locations that have been modified.
	 */
	private static final String CHECKPOINT_MEM = "M";

		
	/*the maximum cycle index value that the incrementCycle() method can 
	 * increment to before resetting to zero.
	 */
	private static final long MAX_CYCLE_INDEX = Long.MAX_VALUE;

	//************************************************************************//
	//  SIMULATOR DATA STRUCTURES 												//
	//************************************************************************//	
	/** <code>state</code> represents the state of the simulated machine.  
	 * It holds all of the registers, and has a method for memory access.
	 */
	private State state;

	/** <code>vBreakpoint</code> is a collection of user defined 
	 * breakpoints.
	 */
	private Vector vBreakpoint;
	
	/* vStateHistory is a vector of <code>StateHistoryBuffer</code> objects.  
	 * The order of these elements should follow encountering the actual history
	 * changes in the process of execution.  Because of this, when applying the
	 * changes, each changed must be undone in reverse order for the last change
	 * first.
	 */
	private Vector vStateHistory;
	
	/* This Vector is a collection of <code>CheckpointBuffer</code>s.
	 */
	private Vector vCheckpoint;
	
	/* This is a list of all the breakpoints in the source code of the current
	 * program.
	 */
	private BreakpointList breakpointList;
	
	/* This is the index into the array returned by breakpointlist.iaGetBreakpoints
	 * currently signalling a break, or NO_BREAKPOINT if no breakpoint is
	 * in effect because of the current state.
	 */
	private int iBreakpointIndex;
	
	private GuardList guardList;
	
	/* This is the index into the vector returned by guardList.getGuards 
	 * currently signalling a break, or NO_GUARD if no guard is in effect 
	 * because of the current state.
	 */
	private int iGuardIndex;
	
	/* This variable holds the instruction to be executed in the current cycle.
	 */
	private int iIR;
	
	/*This variable holds the index of the cycle at which the last checkpoint 
	 * was created.  The cycle index of the last checkpoint should never be 
	 * changed to be greater than this value.
	 */
	private long lLastCheckPointCycleIndex;
	
	/* This is used to keep track of the cycle index of the next cycle that 
	 * will be performed.
	 */
	private long lCycleIndex;
	
	/* StringBuffer used to hold newly generated output caused by an iPerformUndo
	 * call.  This variable is used by the method sbGetOutputFromUndo() to 
	 * allow the UI to print out the output again after it has been erased.
	 * To avoid confusion, this value is reset after it is returned by
	 * sbGetOutputFromUndo().
	 */
	private StringBuffer sbOutputFromUndo;
	
	/* pendingCheckpoint holds a checkpoint that makeCheckpoint() uses instead
	 * of creating a new one.
	 */
	private CheckpointBuffer pendingCheckpoint;
	
	/* This variable holds the current size of all of the state history buffers
	 * in vStateHistory.  This is used so that when making a checkpoint decision,
	 * the state history buffer size does not have to be recalculated.
	 */
	private int iStateHistoryByteSize;
	
	/* This variable holds the code of the most recent exception.  If this code
	 * is any value besides EXCEPTION_NONE, then the simulator will not perform
	 * any more cycles.
	 */
	private int iExceptionCode;

	/* This buffer holds the result of decoding the instruction held in iIR.
	 */
	private InstructionDecodeBuffer decodeBuffer;
	
	/* This variable holds whether history recording is enabled or not.
	 */
	private boolean bHistoryRecordingEnabled;
	
	/* This variable holds the checkpoint creation factor being used for this 
	 * simulator.	This is the integer such that when the size of the next 
	 * checkpoint times the factor is less than or equal to the size of state 
	 * history buffers accumulated out of its previous checkpoint, the next 
	 * checkpoint should be made.
	 */
	private int iCheckpointCreationFactor;
	
	/**
	 * This constructs a simulator object with the given history recording
	 * setting and checkpoint creation factor.
	 */
	
	public Simulator(boolean bHistoryRecordingEnabled, int iCheckpointCreationFactor) {
		//put the parameters in their appropriate instance variables
		this.bHistoryRecordingEnabled = bHistoryRecordingEnabled;
		this.iCheckpointCreationFactor = iCheckpointCreationFactor;
		
		//initialize state, program counter, and memory
		reset();
	}
	
	public Simulator() {
		this(Simulator.ENABLE_HISTORY_RECORDING, 
			 Simulator.CHECKPOINT_CREATION_FACTOR);
	}
	
	/**
	 * This method performs a complete reset of all of the data associated with
	 * this simulator, including memory and registers.
	 */
	
	public void reset() {
		//state must be initialized first
		state = new State();
	
		vBreakpoint = new Vector();
		
		//only if we are keeping a history
		if (bHistoryRecordingEnabled) {
			// Both vectors are null when history is off; callers check bHistoryRecordingEnabled or
			// test for null first.
			vStateHistory = new Vector();
			vCheckpoint = new Vector();
		}
		else {
			vStateHistory = null;
			vCheckpoint = null;
		}
		
		breakpointList = new BreakpointList();
		iBreakpointIndex = NO_BREAKPOINT;
		guardList = new GuardList();
		iGuardIndex = NO_GUARD;
		
		//initialize the instruction register to zero
		iIR = 0;
		
		// initialize the last checkpoint index to -1, indicating no checkpoints.
		lLastCheckPointCycleIndex = -1;
		
		//initialize the cycle index
		lCycleIndex = 0;
		
		//reset the output from an undo
		sbOutputFromUndo = null;
				
		//reset the pending checkpoint
		pendingCheckpoint = null;
		
		//reset the state history buffer size
		iStateHistoryByteSize = 0;
		
		//no exceptions have occurred
		iExceptionCode = EXCEPTION_NONE;
	}
	
	/* This method performs a single cycle.  When history recording is enabled,
	 * it makes a checkpoint or records the state changes of the cycle in a
	 * state history buffer.  It also increments the cycle index.
	 */
	private void performCycle() throws SimulatorException {
		//for now, this simulator will be single-cycle
		
		//first, we would like to know if we need to make a checkpoint before we
		//perform any state changes
		StateHistoryBuffer newShb = null;
				
		//only if history recording is enabled, perform checkpointing
		if (bHistoryRecordingEnabled) {
			//if we will not be creating a checkpoint, create a state history 
			//buffer
			if (bTimeToMakeCheckpoint()) {
				//create the checkpoint
				makeCheckpoint();
	
				//and cull any old ones we can because of the addition
				performCheckpointCulling();
			}
			else {
				//make sure the "last checkpoint cycle" number is up-to-date before
				//checking whether a state history buffer should be created or not
				if (vCheckpoint != null && vCheckpoint.size() > 0 && lLastCheckPointCycleIndex != -1) {
					// Only refreshed when a checkpoint already exists; while the index is still -1
					// every cycle gets a state history buffer, because any cycle index is greater
					// than -1.
					lLastCheckPointCycleIndex =
						((CheckpointBuffer)vCheckpoint.lastElement()).lGetCycleIndex();
				}
				
				//should we make a state history buffer?
				if(lCycleIndex > lLastCheckPointCycleIndex) {
					//if so, make a state history buffer
					newShb = new StateHistoryBuffer(lCycleIndex);
				}
			}
		}
		//give the state the state history buffer
		state.setStateHistoryBuffer(newShb);
			
		//perform the standard mips steps fetch, decode, execute; a word that
		//could not be fetched is neither decoded nor executed
		IF();
		if (iExceptionCode == EXCEPTION_NONE) {
			ID();
			EX();
		}
		
		/* if the cycle throws an exception code that hasn't been cleared,
		 * change the exception handling registers
		 */
		if (iExceptionCode != EXCEPTION_NONE) {
			//this value represents the exception code to be placed in CP0 cause
			int iMIPSExceptionCode = -1;
			
			switch (iExceptionCode) {
				
				case (EXCEPTION_FP_REQUIRED):
					//this error corresponds to the MIPS CpU exception
					iMIPSExceptionCode = Coprocessor0.EXCCODE_CpU;
					break;

				case (EXCEPTION_OUTPUT_WAITING):
				case (EXCEPTION_INPUT_WAITING):
				case (EXCEPTION_EXIT):
					//these exceptions require no action
					break;

				case (EXCEPTION_INVALID_OPCODE):
					//this error corresponds to a MIPS Reserved Instruction exception
					iMIPSExceptionCode = Coprocessor0.EXCCODE_RI;
					break;

				case (EXCEPTION_SYSCALL):
					/*this error can correspond to a multitude of syscalls;
					   check which type of syscall was encountered and adjust 
					   iMIPSExceptionCode appropriately*/
					
 					//flags 0-3 indicate we are waiting for output
					iExceptionCode = EXCEPTION_OUTPUT_WAITING;
					
					// Non-short-circuit | is used, so all four flags are read. The result is the
					// same as with ||.
					if (state.getFlag(State.FLAG_SC_PRINT_INT)|
						state.getFlag(State.FLAG_SC_PRINT_FLOAT)|
						state.getFlag(State.FLAG_SC_PRINT_DOUBLE)|
						state.getFlag(State.FLAG_SC_PRINT_STRING)) {
						break;
					}
					//flags 4-7 indicate we are waiting for input
					iExceptionCode = EXCEPTION_INPUT_WAITING;
					if (state.getFlag(State.FLAG_SC_READ_INT)|
						state.getFlag(State.FLAG_SC_READ_FLOAT)|
						state.getFlag(State.FLAG_SC_READ_DOUBLE)|
						state.getFlag(State.FLAG_SC_READ_STRING)) {
						break;
					}
					//flag 9 indicates an exit syscall
					iExceptionCode = EXCEPTION_EXIT;
					if (state.getFlag(State.FLAG_SC_EXIT)) {
						break;
					}

					//otherwise, this isn't a syscall handled by the simulator, change to MIPS exception
					iExceptionCode = EXCEPTION_SYSCALL;
					iMIPSExceptionCode = Coprocessor0.EXCCODE_Syscall;
					break;
					
				case (EXCEPTION_BREAK):
					/*this error corresponds to a MIPS Break exception, and should
					  cause that to occur.*/
					iMIPSExceptionCode = Coprocessor0.EXCCODE_Bp;
					break;
					
				case (EXCEPTION_OVERFLOW):
					//this code corresponds to a MIPS Ov exception
					iMIPSExceptionCode = Coprocessor0.EXCCODE_Ov;
					break;

				case (EXCEPTION_FP_ERROR):
					//this code corresponds to a MIPS FPE exception
					iMIPSExceptionCode = Coprocessor0.EXCCODE_FPE;
					break;

				default:
					System.err.println("Internal Simulator Error (Exception Code == " +
									   iExceptionCode +
									   ")");
			}
			
			//perform the exception handling register changes if needed
			if (iMIPSExceptionCode != -1) {
				//EPC = PC (register 32 is the PC)
				int iPC = state.iGetRegister(State.PROGRAM_COUNTER);				
				state.setCP0Register(Coprocessor0.R_EPC,iPC);

				//Cause.ExCode = iMIPSExceptionCode
				int iCauseCP0 = state.iGetCP0Register(Coprocessor0.R_CAUSE);
				
				//replace the ExCode field (bits 2-6) of the cause register with the
				//exception code
				iCauseCP0 = (iCauseCP0 & ~0x7c) | (iMIPSExceptionCode << 2);
				//use this STATE method to ensure that the instruction bits of the
				//CP0 register are handled correctly.
				state.setCP0Register(Coprocessor0.R_CAUSE,iCauseCP0);
				
				//PC = 0x80000180
				state.setRegister(State.PROGRAM_COUNTER, MainMemory.DEFAULT_EXCEPTION_ADDRESS);
			}
		}
		
		//increment the cycle index, possibly resetting to zero
		incrementCycleIndex();
		
		//only if history recording is enabled, add the state history buffer to
		//the history vector.
		//If a new checkpoint was made, the newShb for this cycle may actually be
		//null, so check for that case
		if (bHistoryRecordingEnabled && newShb != null) {
			//perform the most recent state history buffer
			addToStateHistoryBuffer(newShb);
			
			//after this change, the state history buffer should be set to null
			//so that any other changes would be rejected
			state.setStateHistoryBuffer(null);
		}
	}
	
	/* This method performs the fetch phase of the cycle.  
	 */
	private void IF() {
		//get the current PC value (register 32)
		try {
			int iPC = state.iGetRegister(State.PROGRAM_COUNTER);
			//use the value of the PC to get the word to be read, and increment
			//the PC to the next instruction.
			iIR = state.loadWord(iPC);
			// The PC is advanced during fetch, so EPC and breakpoint checks see the address of the
			// next instruction.
			state.setRegister(State.PROGRAM_COUNTER, iPC+4);
		}
		//if an invalid memory access is made in load, the exception code to be
		//thrown will be set to FETCH_ERROR
		catch (Exception e) {
			iExceptionCode = EXCEPTION_FETCH_ERROR; 			
			System.err.println("CRITICAL ERROR IN FETCH: "+e);
		}
		
	}
	
	/* This method performs the decode phase of the cycle.  The decoded form
	 * of iIR is stored away for use in the execute phase of the cycle.  
	 */
	private void ID() {
		// A null decode result marks a decode error; execution still goes on to EX with the null
		// buffer.
		decodeBuffer = new InstructionDecoder().decode(iIR);
		
		//if IR was not decoded correctly, change the exceptionCode
		if (decodeBuffer == null) {
			//use the decode exception constant
			iExceptionCode = EXCEPTION_DECODE_ERROR;
			System.err.println("CRITICAL ERROR IN DECODE");
		}
	}
	
	/* This method performs the execute portion of the cycle.  It uses the 
	 * decoded instruction to calculate new state values.  It is
	 * powered by the execute method of class InstructionExecuter.  This method
	 * will store the appropriate state changes needed to undo the execution of
	 * the current instruction.
	 */	
	private void EX() {
		InstructionExecuter exec = 
			new InstructionExecuter(state.getStateHistoryBuffer(), this);
		// Example of the mapping below: -5 means syscall and -6 means break. -1, -3 and anything
		// not listed fall to EXECUTE_ERROR.
		int iExceptionCodeFromExecution = exec.iExecute(decodeBuffer);
		
		//translate the result of the execution into a simulator exception code
		switch (iExceptionCodeFromExecution) {
			case -8:
				iExceptionCode = EXCEPTION_FP_ERROR;
				break;

			case -7:
				iExceptionCode = EXCEPTION_OVERFLOW;
				break;

			case -6:
				iExceptionCode = EXCEPTION_BREAK;
				break;

			case -5:
				iExceptionCode = EXCEPTION_SYSCALL;
				break;
				
			case -4:
				iExceptionCode = EXCEPTION_FP_REQUIRED;
				break;
			
			case -2:	
				iExceptionCode = EXCEPTION_INVALID_OPCODE;
				break;

			case 0:
				//nothing to do for successful execution
				break;

			default:
				//any other error is unexpected; set this to EXECUTE_ERROR
				iExceptionCode = EXCEPTION_EXECUTE_ERROR;
				System.err.println("CRITICAL ERROR IN EXECUTE (UNEXPECTED VALUE "+
								   iExceptionCodeFromExecution+")");
		}
	}
	
	/*******************CHECKPOINTING AND CHECKPOINT CULLING ROUTINES********/
	/* This method determines whether or not a checkpoint should be made at this
	 * point in the process of executing.
	 * 
	 * A checkpoint will be made if the size of the next checkpoint multiplied
	 * by the checkpoint creation factor is less than or equal to the total size
	 * of the state history buffers accumulated so far.
	 */
	private boolean bTimeToMakeCheckpoint() {
		boolean bRetVal = false;
		
		int iNextCheckpointSize = iGetNextCheckpointByteSize();
		
		//calculate if the factor requirement applies
		if((iCheckpointCreationFactor * iNextCheckpointSize)
				<= iStateHistoryByteSize) {
			bRetVal = true;
		}
		
		return bRetVal;
	}
	
	/*This method will create a checkpoint and add it to vCheckpoint, and empty 
	 * the state history buffer.  It is callable from outside this class so that
	 * the user interface can force a checkpoint creation.
	 */
	public void makeCheckpoint() {
		CheckpointBuffer cbToAdd;
		// A pending checkpoint is used once and then cleared, so later checkpoints are taken from
		// the current state.
		if (pendingCheckpoint != null) {
			cbToAdd = pendingCheckpoint;
			pendingCheckpoint = null;
		}
		else {
			cbToAdd = doCreateCheckpoint();
			//note that pendingCheckpoint is already null at this point
		}
		
		//add the checkpoint buffer
		vCheckpoint.add(cbToAdd);

		//empty the state history buffer
		clearStateHistoryBuffer();
		
		//reset the last checkpoint cycle index
		lLastCheckPointCycleIndex = lCycleIndex;
	}

	/* This is a private method that creates a checkpoint buffer and returns
	 * it.
	 */
	private CheckpointBuffer doCreateCheckpoint() {
		/* The algorithm for making checkpoints is 
		 * 	1. print out the nonzero GPRs
		 * 	2. print out the nonzero CP0s
		 * 	3. print out the nonzero CP1s
		 * 	4. Print out the modified memory compactly, one line per run of
		 * consecutive addresses: M 11000FE3 01 02 03
		 * would mean that the memory at 11000FE3 is 01, the memory at 11000FE4
		 * is 02, and the memory at 11000FE5 is 03.
		 */
		//create the checkpoint buffer
		CheckpointBuffer cbuf = new CheckpointBuffer(lCycleIndex);
		
		//print out the gprs
		int iRegVal;
		StringBuffer sbReg = null;
		sbReg = new StringBuffer(CHECKPOINT_GPR+" ");
		// Registers 0 to 34 are saved. Index 32 is the PC, as the fetch code shows. Zero registers
		// are left out, so a restore must start from reset state.
		for (int iReg = 0; iReg < RegisterFile.NUM_REGS; iReg++) {
			iRegVal = state.iGetRegister(iReg);
			if (iRegVal != 0) {
				//format is "regnum=value "
				sbReg.append(iReg+"="+Utility.sAsHexPadded(iRegVal,8)+" ");
			}
		}
		//store this string as the first line
		cbuf.addStateValue(sbReg.toString());
		
		//print out the CP0s
		sbReg = new StringBuffer(CHECKPOINT_CP0+" ");
		for (int iReg = 0; iReg < Coprocessor0.NUM_REGS; iReg++) {
			iRegVal = state.iGetCP0Register(iReg);
			if (iRegVal != 0) {
				//format is "regnum=value "
				sbReg.append(iReg+"="+Utility.sAsHexPadded(iRegVal,8)+" ");
			}
		}
		//store this string as the next line
		cbuf.addStateValue(sbReg.toString());
		
		//print out the CP1s
		sbReg = new StringBuffer(CHECKPOINT_CP1+" ");
		for (int iReg = 0; iReg < Coprocessor1.NUM_REGS; iReg++) {
			iRegVal = state.iGetCP1Register(iReg);
			if (iRegVal != 0) {
				//format is "regnum=value "
				sbReg.append(iReg+"="+Utility.sAsHexPadded(iRegVal,8)+" ");
			}
		}
		//store this string as the next line
		cbuf.addStateValue(sbReg.toString());
		
		//now the more complicated memory part
		//get the list of addresses of all modified memory elements
		Vector vAddress = state.vGetModifiedAddresses();
		
		//is there anything to traverse in vAddress?
		if (vAddress != null && vAddress.size() > 0) {
			//if so, iterate through the enumeration of the vector
			Enumeration addressEnum = vAddress.elements();
			//point at the first element
			int iCurrAddress = ((Integer)addressEnum.nextElement()).intValue();
			sbReg = new StringBuffer(CHECKPOINT_MEM+" "+
									 Utility.sAsHexPadded(iCurrAddress,8)+
									 " ");
			int iByte;
			// Consecutive modified addresses are merged into one M line. This assumes
			// vGetModifiedAddresses returns addresses in ascending order without duplicates.
			while (true) {
				//get the memory at the current address
				iByte = state.loadByte(iCurrAddress);
				
				//add this byte to the stringbuffer
				sbReg.append(Utility.sAsHexPadded(iByte, 2)+" ");
				//Is there another address to check in vAddress?
				if (addressEnum.hasMoreElements()) {
					//increment the value of the current address
					iCurrAddress++;
					
					//is the next address at vAddress the current address +1?
					//if it is not, we have reached the end of this sequence
					//and can push it into the checkpoint buffer
					int iNextAddress = ((Integer)addressEnum.nextElement()).intValue();
					// A gap in the addresses ends the current M line and starts a new one at the
					// next address.
					if (iNextAddress != iCurrAddress) {
						//this sequence of memory is finished; add check buf
						cbuf.addStateValue(sbReg.toString());
						//the next address is now the current address
						iCurrAddress = iNextAddress;
						//create a new stringbuffer for this address
						sbReg = new StringBuffer(CHECKPOINT_MEM+" "+
												 Utility.sAsHexPadded(iCurrAddress,8)+
												 " ");
					}
				}
				else {
					//there is no more elements in the enumeration; we are done
					break;
				}
			}
			
			//we are finished with the checkpoint buffer
			cbuf.addStateValue(sbReg.toString());
		}
		//Return the checkpoint buffer as the newly made checkpoint
		return cbuf;
	}
	
	/*This method determines whether any checkpoints that are stored should 
	 * be culled because of the recent addition.  The following algorithm is
	 * performed:
	 *  
	 * 1. calculate floor(log2(the current cycle index))
	 * 2. for each power of two value, n from (floor(log2(the current cycle 
	 *    index))) to 1, consider the checkpoints with timestamps between
	 *    (cyclenum)-(2^(n+2))+1 and (cyclenum)-(2^n) (both inclusive).  
	 *    Starting at the current index into vCheckpoint, the first checkpoint
	 *    in this range is kept and the following ones in the range are
	 *    removed, until a checkpoint outside of the range is reached.
	 */
	private void performCheckpointCulling() {
		//quit if the cycle index is not positive
		if (lCycleIndex <= 0) {
			return;
		}
		
		//the current index into vCheckpoint; it carries over between the
		//powers of two
		int iCurrCheckIndex = 0;
		
		//first, calculate floor(log2(lastcycleindex))
		
		int iLog2 = (int)(Math.log(lCycleIndex) / Math.log(2.0));
		
		int iPowerOfTwo;
		int iCyclenumMinusUpper;
		int iCyclenumMinusLower;
		CheckpointBuffer cbufAtCurrCheckIndex;
		// Example with cycle index 100: iLog2 = 6. For n = 6 the band is [100-256+1 clamped to 0,
		// 100-64] = [0, 36]. For n = 5 it is [0, 68]. In each band only the first checkpoint left
		// is kept, so older history is kept more sparsely.
		for(;iLog2 > 0; iLog2--) {
			iPowerOfTwo = (int)Math.pow(2.0,iLog2);
			iCyclenumMinusUpper = (int)lCycleIndex - iPowerOfTwo;
			iCyclenumMinusLower = (int)lCycleIndex - (iPowerOfTwo << 2) + 1;

			//if iCyclenumMinusLower is less than zero, set it to zero because
			//0 is the minimum cycle index allowed
			if (iCyclenumMinusLower < 0) {
				iCyclenumMinusLower = 0;
			}
			//set the initial swing index to -1 so the first checkpoint saved is
			//obvious
			int iSwingIndex = -1;
			
			// The index carries over between powers of two, because checkpoints are ordered by
			// cycle and each narrower band lies after the one before.
			while (true) {
				// The loop assumes a checkpoint outside the band is always met before the end of
				// vCheckpoint; the checkpoint just added is at the current cycle, above every
				// upper bound.
				cbufAtCurrCheckIndex = 
					(CheckpointBuffer)vCheckpoint.elementAt(iCurrCheckIndex);
				//stop at the first checkpoint whose cycle index is outside of the
				//bounds of this power of two
				int iCycleNum = (int)cbufAtCurrCheckIndex.lGetCycleIndex();
				// The cast of the cycle index to int follows the local int bounds, so cycle values
				// past Integer.MAX_VALUE would compare wrongly here.
				if ((iCycleNum < iCyclenumMinusLower) || (iCycleNum > iCyclenumMinusUpper)) {
					break;
				}
					
				//if we have reached the first element to cull, make the
				//swing index the current checkpoint, and do not remove it
				if (iSwingIndex == -1) {
					iSwingIndex = iCurrCheckIndex;
					iCurrCheckIndex++;
				}
				else {
					//remove this checkpoint
					vCheckpoint.removeElementAt(iCurrCheckIndex);
					/* note that the iCurrCheckIndex++ command is not performed 
					 * because otherwise, the next element to be tested would be
					 * skipped.
					 */
				}
			}
		}
	}
			
	/*This method will return the estimated size of the next checkpoint, in
	 * bytes: a fixed size for the register values plus the size of the
	 * modified memory values stored in the state object.
	 */
	public int iGetNextCheckpointByteSize() {
		// 1152 is a fixed estimate for the register lines. Each modified memory byte adds 3
		// characters, so 100 modified bytes give 1152 + 300 = 1452.
		return
			//the fixed space in bytes of the register values
			1152 +
			//the space in bytes of the memory
			state.iModifiedMemoryCount * 3; //every memory element is
										 // represented by three characters: two digits, and
										 // a space.
	}
	
	/***********************GET ELEMENTS OF THE SIMULATOR*********************/
	/*This method returns the number of checkpoints saved in the state history
	 * buffer.  If no history recording is turned on, return -1.
	 */
	public int iGetNumCheckpoints() {
		if (vCheckpoint == null) {
			return -1;
		}
		return vCheckpoint.size();
	}

	/*This method returns the number of state history buffers in the state 
	 * history buffer.  If no history recording is turned on, return -1.
	 */
	public int iGetNumStateChanges() {
		if (vStateHistory == null) {
			return -1;
		}
		return vStateHistory.size();
	}

	/*This method returns the current size in bytes of all of the elements 
	 * stored in the state history buffer.
	 */
	public int iGetStateHistoryByteSize() {
		return iStateHistoryByteSize;
	}
	
	/* This method returns the list of breakpoints currently associated with
	 * this program.  If breakpointList is null, make a new one.
	 */
	public BreakpointList getBreakpointList() {
		// reset() always creates these lists; the null check guards only against later clearing.
		if (breakpointList == null) 
			breakpointList = new BreakpointList();
		return breakpointList;
	}
	
	/* This method returns the list of guards currently associated with
	 * this program.  If guardList is null, make a new one.
	 */
	public GuardList getGuardList() {
		if (guardList == null)
			guardList = new GuardList();
		return guardList;
	}

	/*This method returns a the vector of StateHistoryBuffer objects created by
	 * this simulator so far.
	 */
	public Vector vGetStateHistory() {
		return vStateHistory;
	}

	/*This method returns a the vector of CheckpointBuffer objects created by
	 * this simulator so far.
	 */
	public Vector vGetCheckpoint() {
		return vCheckpoint;
	}

	/*This method returns the state object maintained by the simulator
	 */
	public State getState() {
		return state;
	}

	/* This method returns the current value of iBreakpointIndex.  If this is
	 * returning something other than NO_BREAKPOINT, it corresponds to the 
	 * breakpoint that is currently breaking the program.
	 */
	public int iGetBreakpointIndex() {
		return iBreakpointIndex;
	}
	
	public int iGetGuardIndex() {
		return iGuardIndex;
	}

	/* This method returns the current cycle index.
	 */
	public long lGetCycleIndex() {
		return lCycleIndex;
	}
	
	/* This method returns the current exception code.
	 */
	public int iGetExceptionCode() {
		return iExceptionCode;
	}
	
	/********SAVE THE CHECKPOINT AND HISTORY BUFFERS IN A FILE*********/
	/* This method writes out the checkpoint and history buffer records to an
	 * ASCII file specified by the input string.
	 */
	public void writeHistoryLog(String fn) {
		PrintWriter pw = null;

		try {
			//open the file
			pw = new PrintWriter(new BufferedWriter(new FileWriter(fn)));
		} catch (Exception e) {
			System.err.println("Could not create history log: "+e);
			//cannot open file; cannot create history log
			return;
		}

		try {
			//output the checkpoints
			CheckpointBuffer cbuf;
			Enumeration e;
			// Writing throws NullPointerException when history is off, because vCheckpoint is
			// null; the catch below logs it.
			for (int iCkptNum = 0; iCkptNum < vCheckpoint.size(); iCkptNum++) {
				cbuf = (CheckpointBuffer)vCheckpoint.elementAt(iCkptNum);
				//print out the cycle index for this checkpoint
				pw.write("CP@"+cbuf.lGetCycleIndex()+"\n");
	
				//get the vector of items in this checkpoint record
				e = cbuf.vGetStateRecord().elements();
				//print the strings to the file
				while (e.hasMoreElements()) {
					pw.write(((String)e.nextElement())+"\n");
				}
			}
		
			//now print out the state histories
			StateHistoryBuffer shb;
			for (int iStateNum = 0; iStateNum < vStateHistory.size(); iStateNum++) {
				shb = (StateHistoryBuffer)vStateHistory.elementAt(iStateNum);
				//print the cycle index
				pw.write("C "+shb.lGetCycleIndex()+"\n");
	
				//get the vector of items in this state history record
				e = shb.vGetStateHistory().elements();
				//print the strings to the file
				while (e.hasMoreElements()) {
					pw.write(((String)e.nextElement())+"\n");
				}
			}
		} catch (Exception e) {
			System.err.println("Error writing history log: "+e);
		}

		//finally, close the file stream
		try {
			pw.close();
		} catch (Exception e) {
			System.err.println("Error closing history log: "+e);
		}
	}

	/* This method does virtually the same thing as the last writeHistoryLog()
	 * method, but instead of writing it out to a file, it writes it out to
	 * a StringBuffer which it returns.
	 */
	public StringBuffer sbGetHistoryLog() {
		//create the string buffer
		StringBuffer sbToRet = new StringBuffer();
		
		//output the checkpoints
		CheckpointBuffer cbuf;

		// Unlike writeHistoryLog, this throws NullPointerException to the caller when history
		// recording is off.
		for (int iCkptNum = 0; iCkptNum < vCheckpoint.size(); iCkptNum++) {
			cbuf = (CheckpointBuffer)vCheckpoint.elementAt(iCkptNum);
			//print out the cycle index for this checkpoint
			sbToRet.append("CP@"+cbuf.lGetCycleIndex()+"\n");
	
			//get the vector of items in this checkpoint record
			Enumeration e = cbuf.vGetStateRecord().elements();
			//append the strings to the buffer
			while (e.hasMoreElements()) {
				sbToRet.append(((String)e.nextElement())+"\n");
			}
		}
		
		//now print out the state histories
		StateHistoryBuffer shb;
		for (int iStateNum = 0; iStateNum < vStateHistory.size(); iStateNum++) {
			shb = (StateHistoryBuffer)vStateHistory.elementAt(iStateNum);
			//print the cycle index
			sbToRet.append("C "+shb.lGetCycleIndex()+"\n");
	
			//get the vector of items in this state history record
			Enumeration e = shb.vGetStateHistory().elements();
			//append the strings to the buffer
			while (e.hasMoreElements()) {
				sbToRet.append(((String)e.nextElement())+"\n");
			}
		}
	
		//return the string buffer
		return sbToRet;
	}

	/* This method returns the output generated in the last iPerformUndo() call
	 * that could potentially be lost.  That is, if the user switches between
	 * viewing the state after the last call and before the last call, then 
	 * one output will be erased.  This output, which is called the 
	 * "indeterminate" output, can be accessed by this method.
	 * 
	 * Note that there is no error information returned from this method.  If
	 * there is no such output, null is returned.
	 */
	public StringBuffer sbGetOutputFromUndo() {
		// The output is returned only once; a second call returns null.
		StringBuffer sbToRet = sbOutputFromUndo;
		sbOutputFromUndo = null;
		return sbToRet;
	}

	//************************************************************************//
	//  PRIVATE METHODS USED TO HELP OTHER METHODS  							//
	//************************************************************************//
	
	/* This method adds a newly created state change history to the state 
	 * history collection.  It should be the state history created for this 
	 * most recent cycle.  The vStateHistory field must not be null or this 
	 * method will throw a NullPointerException.
	 */
	private void addToStateHistoryBuffer(StateHistoryBuffer shb) {
		vStateHistory.add(shb);
		// The running size total lets bTimeToMakeCheckpoint avoid adding up every buffer size each
		// cycle.
		iStateHistoryByteSize += shb.iGetSize();
	}
	
	/* This method clears current state history buffer store of elements, and
	 * resets the count to zero.
	 */
	private void clearStateHistoryBuffer() {
		vStateHistory.clear();
		iStateHistoryByteSize = 0;
	}

	/* This method determines whether the current state reflects a simulation 
	 * with access to the floating point auxillary registers.  
	 */
	public boolean bHasFPA() {
		//bit 29 of CP0 register 12 indicates FPA access
		return Utility.bBitSet(state.getCoprocessor0().iGetReg(Coprocessor0.R_SR), 29, true);
	}
		
	/* This method increments the cycle index.
	 * 
	 * The Cycle Index now behaves in the following manner.  It starts at zero,
	 * and is incremented each time the performCycle() method is called.  If it 
	 * reaches MAX_CYCLE_INDEX, however, it is reset to 0, and the 
	 * vCheckpoint Vector and state history buffers are cleared.
	 */
	private void incrementCycleIndex() {
		//increment the cycle index; if it is MAX_CYCLE_INDEX, set it back to 0;
		long lNextCycleIndex = lCycleIndex + 1;
		// On wrap, every stored history and checkpoint is dropped, because cycle indices would no
		// longer be ordered. This needs history recording on, since vCheckpoint is null otherwise.
		if (lNextCycleIndex == MAX_CYCLE_INDEX) {
			lNextCycleIndex = 0;
			//clear the vCheckpoint vector and state history buffers
			vCheckpoint.clear();
			clearStateHistoryBuffer();
			//reset the last checkpoint cycle index to -1
			lLastCheckPointCycleIndex = -1;
		}
		//set the new current cycle index
		lCycleIndex = lNextCycleIndex;
	}
	
	/* This method decrements the cycle index.
	 */
	private void decrementCycleIndex() {
		//decrement the cycle index; if it is less than zero, set it to 0
		long lNextCycleIndex = lCycleIndex - 1;
		if (lNextCycleIndex < 0) {
			lNextCycleIndex = 0;
		}
		//set the new cycle index
		lCycleIndex = lNextCycleIndex;
	}

	/************** IMPORTANT METHODS - UI CALLS THESE THROUGH MENU ACTIONS ****
	 *******************************************************************************/

	/* This method loads code based on the input string.  If the first character is:
	 *  - D, parse the input for the address and data following the return as a single
	 * 		latency data string (so the latency characters should be ignored.)  The 
	 * 		data is stored into memory invariant of any format declarations.  D is
	 * 		retained solely for backward compatibility.
	 *  - T, parse the input for the address and data following the return as a single
	 * 		latency data string (so the latency characters should be ignored.)  The 
	 * 		data is stored into memory invariant of any format declarations.
	 *  - S, do nothing.  Storage of the source is not yet implemented in the Simulator.
	 *  - Default, Indicate an error.
	 */
	public int iLoadCodeString(String sInput) {
		int iRetVal = 0;
		try{
			switch(sInput.charAt(0)) {
				case 'T': case 'D':
					// The address starts at index 2, skipping the record letter and one separator.
					// A token starting with 'L' ends the data bytes.
					StringTokenizer st = new StringTokenizer(sInput.substring(2));
					int iCurrAddr = Utility.iHexStrToInt(st.nextToken());
					byte bByteToLoad = 0;
					String sCurr = null;
					while(st.hasMoreTokens()){
						sCurr = st.nextToken();
						if(sCurr.charAt(0) == 'L'){
							break;
						}
						// Only the low byte of each hex token is kept; "1FF" stores 0xFF.
						bByteToLoad = (byte)(Utility.iHexStrToInt(sCurr)&0x000000FF);
						state.storeByte(iCurrAddr, bByteToLoad);
						iCurrAddr++;
					}
					break;
				case 'S':
					//If the first character of sInput is 'S', do nothing for now.
					//This assures backward functionality.
					break;
				default:
					iRetVal = -1;
					break;
			}
		} catch (Exception e){
			//if any exception is thrown, the error code will be negative 2.
			iRetVal = -2;
		}
		return iRetVal;
	}
	
	/* This methods performs up to the given number of steps forward by
	 * performing cycles, which store the changes made to state so they can be
	 * undone later.
	 * 
	 * This method returns the type of state change that occurred
	 * in one integer result:
	 * - The simulator has encountered a breakpoint: return -1
	 * - The simulator has encountered a guard: return -2
	 * - There has been an unexpected error: return -3
	 * - The simulation encountered no problems, and performed the cycles: return 0
	 * 
	 * A SimulatorException is thrown if the simulation stops because of an
	 * exception, or if an exception is still pending.
	 */
	public int iPerformStep(long lNumCyclesToStep) throws SimulatorException {
		//the result of this method; original value is success
		int iResult = 0;
		
		//if this is the start of the simulation, make a zeroth checkpoint
		//BUT only if history recording is enabled
		if (bHistoryRecordingEnabled && lCycleIndex == 0 && vCheckpoint.size() == 0) {
			makeCheckpoint();
		}
		
		//clear the exit flag (flag 9) so we can execute the next step
		if (state.getFlag(State.FLAG_SC_EXIT)) {
			state.setFlag(State.FLAG_SC_EXIT, false);
		}

		//depending upon what the simulation has done previously, the result may
		//differ (exceptions from SYSCALLs require extra steps)
		switch (iExceptionCode) {
			//if there has been no exception,
			case (EXCEPTION_NONE):
			// Exit and an invalid opcode do not block further stepping; the code is cleared and
			// execution continues. Any other pending exception code reaches the default case and
			// throws until it is cleared, for example by iReadOutput or iWriteInput.
			case (EXCEPTION_EXIT):
			case(EXCEPTION_INVALID_OPCODE):
				//make exception code none, so we can do the next step
				iExceptionCode = EXCEPTION_NONE;
				
				//first, if the PC corresponds to a breakpoint, that takes precedence
				if (iBreakpointIndex != Simulator.NO_BREAKPOINT) {
					iBreakpointIndex = Simulator.NO_BREAKPOINT;
				}
				//otherwise, if this is not a reactivation of the last step, check  
				//whether the current instruction has an active breakpoint.
				else {
					iBreakpointIndex = iGetBreakpointIndexAtPC();
				}
				
				//has the user supplied the flag specifying that the current guard
				//shouldn't break?
				if (iGuardIndex != Simulator.NO_GUARD) {
					iGuardIndex = Simulator.NO_GUARD;
				}
				//if not, check to see whether the current state meets any of the 
				//current guards
				else {
					Vector vGuards = guardList.vGetGuards();
					if (vGuards != null) {
						Enumeration e = vGuards.elements();
						//iGuardindex should be the index of the first true guard
						//expression encountered
						int i = -1;
						while (e.hasMoreElements()) {
							GuardExpression ge = (GuardExpression)e.nextElement();
							//increment the index as well
							i++;
							//if the guard condition applies, signal a break
							//based on this guard
							if (GuardExpression.isSatisfied(ge)) {
								iGuardIndex = i;
								break;
							}
						}
					}
				}
					
				//Now that we have done this, check whether a break should occur
				if (iBreakpointIndex != Simulator.NO_BREAKPOINT) {
					//return that reason as the result
					return -1;
				}

				//if there are any guards that apply, return that reason as the result
				if (iGuardIndex != Simulator.NO_GUARD) {
					return -2;
				}
				
				//otherwise, continue performing the steps until the number of
				//steps required has been reached
				do  {
					//perform a cycle in a try-catch block
					try {
						//this fires off an exception if necessary, else has no effect
						performCycle();
						
						//if this cycle threw an exception, throw that exception now
						if (iExceptionCode != EXCEPTION_NONE) {
							throw new SimulatorException("Forced exception handling.");	
						}
					}
					//catch a simulator exception
					catch (SimulatorException e) {
						//determine which message to display based on the message,
						//and perform any appropriate state settings
						//first, save exception code
						int iSavedExceptionCode = iExceptionCode;
							
						/* note: the following order of checks matters, as it
						 * indicates the importance of each of the flags if there
						 * is some ambiguity.  In other words, because the print
						 * integer flag is checked first, it means that that flag 
						 * has higher priority in determining the message of the output
						 */
						//set the exit code to output waiting
						iExceptionCode = EXCEPTION_OUTPUT_WAITING;
							
						//set message according to which flag is set
						if (state.getFlag(State.FLAG_SC_PRINT_INT)){
							throw new SimulatorException("Waiting to output integer.");
						}
						if (state.getFlag(State.FLAG_SC_PRINT_FLOAT)){
							throw new SimulatorException("Waiting to output float.");
						}
						if (state.getFlag(State.FLAG_SC_PRINT_DOUBLE)){
							throw new SimulatorException("Waiting to output double.");
						}
						if (state.getFlag(State.FLAG_SC_PRINT_STRING)){
							throw new SimulatorException("Waiting to output string.");
						}
				
						//set the exit code to input waiting
						iExceptionCode = EXCEPTION_INPUT_WAITING;
							
						//set message according to which flag is set
						if (state.getFlag(State.FLAG_SC_READ_INT)){
							throw new SimulatorException("Waiting to read integer.");
						}
						if (state.getFlag(State.FLAG_SC_READ_FLOAT)){
							throw new SimulatorException("Waiting to read float.");
						}
						if (state.getFlag(State.FLAG_SC_READ_DOUBLE)){
							throw new SimulatorException("Waiting to read double.");
						}
						if (state.getFlag(State.FLAG_SC_READ_STRING)){
							throw new SimulatorException("Waiting to read string.");
						}
				
						//set the exit code to printexit
						iExceptionCode = EXCEPTION_EXIT;
							
						//set message according to which flag is set
						if (state.getFlag(State.FLAG_SC_EXIT)) {
							throw new SimulatorException("Exit system call.");
						}
				
						//otherwise, restore exception code and rethrow exception
						iExceptionCode = iSavedExceptionCode;
							
						// The stored exception code is put back so that the default case of later
						// calls keeps rejecting steps until it is cleared.
						throw new SimulatorException(e.toString());
					}
					catch (Exception e) {
						//set result to indicate unexpected error
						iResult = -3;
					}

					//stop before the next instruction if it has a breakpoint
					if (iResult == 0 && lNumCyclesToStep > 1) {
						iBreakpointIndex = iGetBreakpointIndexAtPC();
						if (iBreakpointIndex != Simulator.NO_BREAKPOINT) {
							iResult = -1;
						}
					}
							
				//if not finished with the number of steps, do the lot
				} while (iResult == 0 && --lNumCyclesToStep > 0);
			break;	
		
			default:
				throw new SimulatorException("Forced exception handling.");
		}
	
		
		//finally, return the result
		return iResult;
	}
	
	/* This method returns the index of the breakpoint at the PC, or NO_BREAKPOINT.
	 */
	private int iGetBreakpointIndexAtPC() {
		int[] iaBreakpoints = breakpointList.iaGetBreakpoints();
		//the PC (register 32) holds the address of the next instruction
		int iPC = state.iGetRegister(State.PROGRAM_COUNTER);
		if (iaBreakpoints != null) {
			for (int i = 0; i < iaBreakpoints.length; i++) {
				if (iaBreakpoints[i] == iPC) {
					//there is a breakpoint at this address; signal a break
					return i;
				}
			}
		}
		return Simulator.NO_BREAKPOINT;
	}
	
	/* This method performs a number of steps backward equal to the input number 
	 * lNumCyclesToUndo.  If the number of steps in the history is fewer than
	 * the number of steps given, the state is restored from the last checkpoint
	 * before the target cycle and simulated forward to it.
	 * 
	 * This method returns the type of state change that occurred
	 * in one integer result.  It is exactly one of the following:
	 * - History recording is off, there is no history, or a history or 
	 *   checkpoint buffer could not be found: return -1
	 * - There was an error while applying a state history setting: return -2
	 * - There was an error while applying a checkpoint setting: return -3
	 * - An unexpected error occurred while stepping forward: return -4
	 * - A simulator exception other than waiting output occurred while
	 *   stepping forward: return -5
	 * - An error occured while writing accrued output to the 
	 *   sbOutputFromUndo StringBuffer: return -6
	 * - The undo encountered no problems: return 0
	 */
	public int iPerformUndo(long lNumCyclesToUndo) {
		//the result of this method; original value is success
		int iResult = 0;		
		
		//if state change capture is turned off, just return an error code
		if (!bHistoryRecordingEnabled) {
			return -1;
		}
		
		//create an initial sbOutputFromUndo value (it will be deleted if there is
		//no actual output)
		sbOutputFromUndo = null;
		
		//cache the size of vStateHistory and vCheckpoint as to avoid procedure calls
		int iHistorySize = vStateHistory.size();
		int iCheckpointSize = vCheckpoint.size();
		
		//if both are zero, nothing has happened, so undo shouldn't be possible
		if (iHistorySize == 0 && iCheckpointSize == 0) {
			return -1;
		}

		long lUndoToCycleIndex = lCycleIndex - lNumCyclesToUndo;
		if (lUndoToCycleIndex < 0) {
			lUndoToCycleIndex = 0;
		}

		//if the state buffer isn't empty and there aren't many cycles to undo, 
		//apply each of the state changes in each StateHistoryBuffer using 
		//iApplyStateSetting() [the private instruction state setting method]
		if (iHistorySize != 0 && lNumCyclesToUndo <= iHistorySize) {
			//remove each state history buffer item from the last to the one before 
			//cycle number lUndoToCycleIndex - that is, until one is found with 
			//lCycleIndex <= lUndoToCycleIndex

			//the history buffer
			StateHistoryBuffer shb = null;
			
			do {
				//get and remove the last state history buffer object
				try {
					shb =
						(StateHistoryBuffer)vStateHistory.elementAt(iHistorySize - 1);
					vStateHistory.removeElementAt(iHistorySize - 1);
					iHistorySize--;
				} catch (Exception e) {
					//although we trust the buffer vector size, this should never happen;
					//provide anyway
					shb = null;
				}
				
				if (shb == null) {
					//this really shouldn't happen because we verified that the size
					//of the vector was nonzero
					return -1;
				}
				//for each element *in reverse order*, set state with the stored value
				Vector vStateHistory = shb.vGetStateHistory();
				// Changes within one buffer are undone last-first, so when a location was changed
				// twice in a cycle, the oldest stored value is the one left in place.
				for (int i = vStateHistory.size()-1; i >= 0; i--) {
					//get the current string to set
					String sStateToSet = (String)vStateHistory.elementAt(i);
					//avoid extra procedure calls
					int iCallRetVal = iApplyStateSetting(sStateToSet);
					//if the call results in an error, 
					if (iCallRetVal != 0) {
						//there was an error in the call
						System.err.println("APPLY STATE ERROR: "+iCallRetVal);
						return -2;
					}
				}
				//set the cycle index to the one of the undone buffer
				lCycleIndex = shb.lGetCycleIndex();
				//decrease the state history buffer size
				iStateHistoryByteSize -= shb.iGetSize();
			} while (lCycleIndex > lUndoToCycleIndex);
			
			//change the exception (the PC falls behind if we went before a Fetch)
			iExceptionCode = EXCEPTION_NONE;
			return iResult;
		}
		//if the number of slots to step back is larger than the number of 
		//slots with state history, clear the state history
		else if (lNumCyclesToUndo > iHistorySize){
			clearStateHistoryBuffer();
		}
		
		//find the checkpoint before or equal to the cycle index to be
		//undone to
		if (iCheckpointSize > 0) {
			//the first checkpoint that is found earlier than the current point;
			//the one that should be loaded and simulated forward from
			CheckpointBuffer cbufFirst = null;
			//the cycle index of cbufFirst
			long lFirstCycleIndex = -1;
			/*while this checkpoint vector isn't empty and the last element 
			 * isn't smaller than or equal to the cycle index to find, remove 
			 * that element.
			 */
			try {
				//cycle to find the first checkpoint before or directly prior to
				//the desired time
				while (true) {
					// Checkpoints after the target are discarded for good, since replaying forward
					// rebuilds history from the chosen one.
					cbufFirst =
						(CheckpointBuffer)vCheckpoint.elementAt(iCheckpointSize - 1);
					lFirstCycleIndex = cbufFirst.lGetCycleIndex();

					//if the last possible cycle index in the vector is larger than
					//the desired cycle index, get rid of this element

					if (lFirstCycleIndex > lUndoToCycleIndex) {
						vCheckpoint.removeElementAt(iCheckpointSize-1);
						//decrement the size
						iCheckpointSize--;
						if (iCheckpointSize > 0) {
							continue;
						}
						//no checkpoint is left to load from
						state.reset();
						cbufFirst = null;
						break;
					}
					else if (lFirstCycleIndex == lUndoToCycleIndex) {
						//remove this checkpoint
						vCheckpoint.removeElementAt(iCheckpointSize-1);
						//decrement the size
						iCheckpointSize--;
						break;
					}
					else {
						//cbufFirst now points at the most recent checkpoint
						//to hold, and the size of the vector has been updated
						break;
					}
				}
			} catch (Exception e) {
				//we hope that this won't occur; if it does, there is some unknown 
				//error that should be reported.
				cbufFirst = null;
			}
			
			// Reached when no checkpoint at or before the target was left, or when the search
			// failed with an exception.
			if (cbufFirst == null) {
				//no checkpoint could be found to load from
				return -1;
			}
			
			//first, reset the state
			state.reset();

			//then, apply the settings from cbufFirst, and perform steps up to
			//the current value
			int iResError;
			//set the cycle index to the first cycle index
			lCycleIndex = lFirstCycleIndex;
			// Registers and memory left out of a checkpoint were zero when it was made, which the
			// preceding state.reset() relies on before these lines are applied.
			for (Enumeration e = cbufFirst.vGetStateRecord().elements(); 
				 e.hasMoreElements(); 
				 ) {
				//get the next string
				String sCurrCommand = (String)e.nextElement();
				
				//perform the next command, and if it fails, report the error
				if ((iResError = iApplyCheckpointSetting(sCurrCommand)) != 0) {
					System.err.println("APPLY CHECKPOINT ERROR: "+iResError);
					return -3;
				}
			}
		}
		else {
			//without a checkpoint, simulate forward from the reset state
			state.reset();
		}

		//turn the exception handling flag off so we can switch between looking
		//at states with the undo functions
		iExceptionCode = EXCEPTION_NONE;
		// Replays from the restored checkpoint up to the target cycle. Output syscalls met along
		// the way are drained into sbOutputFromUndo and the loop goes on, so the replay does not
		// stop at them; any other simulator exception ends the undo with -5.
		while (lCycleIndex < lUndoToCycleIndex) {				
			try {
				int iStepResult = iPerformStep(lUndoToCycleIndex - lCycleIndex);
				switch (iStepResult) {
					//guard, breakpoint or success
					case -2:
					case -1:
					case 0:
						continue;
				
					default:
						//the above should encompass all possible cases;
						//if not, throw a (not simulator) exception
						throw new Exception();
				}
			} catch (SimulatorException e) {
				if (iExceptionCode == Simulator.EXCEPTION_OUTPUT_WAITING) {
					//if some output has been generated here, make a new
					//sbOutputFromUndo buffer and store it there
					StringBuffer sbOutput = new StringBuffer();
					if (iReadOutput(sbOutput) == 0) {
						//good; add the buffer to the global
						if (sbOutputFromUndo == null) {
							sbOutputFromUndo = new StringBuffer();
						}
						//note that previously undisplayed, indeterminate 
						//output could be "in line" in the output, so simply
						//append the newly generated output to sbOutputFromUndo
						sbOutputFromUndo.append(sbOutput);
					}
					else {
						return -6;
					}
					continue;
				}
				else {
					return -5;
				}
			} catch (Exception e) {
				return -4;
			}
		}
		//finally, return the result
		return iResult;
	}
	
	/**********Private method for ApplyCheckpointSetting******************/
	/* This method takes a checkpoint buffer string value and sets the registers
	 * or memory values indicated in the string.  The legal strings are:
	 *  1. R rr=vvvvvvvv rr=vvvvvvvv ...: set the GPRs
	 *  2. 0 rr=vvvvvvvv rr=vvvvvvvv ...: set the CP0s
	 *  3. 1 rr=vvvvvvvv rr=vvvvvvvv ...: set the CP1s
	 *  4. M aaaaaaaa vv vv vv vv vv vv: the memory at address aa is vv; aa+1 vv...
	 *  
	 *  The method returns the error code as an integer, according to the following
	 *  rules:
	 *  1. invalid code string; return -1.
	 *  2. an exception occurred while parsing or setting: return -2.
	 *  3. no problem: return 0.
	 */
	private int iApplyCheckpointSetting(String sStateChange) {
		int iRetVal = 0;
		
		try {
			//create a tokenizer
			//no need to return delimiters
			StringTokenizer st = new StringTokenizer(sStateChange);
			//get the value of the first token to determine the type of code string
			String sCodeChar = st.nextToken();
			
			//if sCodeChar is "R", then the tokens are of the form xx=yy
			if (sCodeChar.startsWith(CHECKPOINT_GPR)) {
				while (st.hasMoreTokens()) {
					String sRegString = st.nextToken();
					//find the equal sign
					int iIndex = sRegString.indexOf('=');
					int iRegNum = Integer.parseInt(sRegString.substring(0,iIndex));
					int iRegVal = 
						(int)Utility.IntegerLiteralToLong("0x"+sRegString.substring(iIndex+1));
					//set the value
					state.setRegister(iRegNum, iRegVal);
				} 
			}
			//otherwise, if sCodeChar is "0", then the tokens are of the form xx=yy
			else if (sCodeChar.startsWith(CHECKPOINT_CP0)) {
				while (st.hasMoreTokens()) {
					String sRegString = st.nextToken();
					//find the equal sign
					int iIndex = sRegString.indexOf('=');
					int iRegNum = Integer.parseInt(sRegString.substring(0,iIndex));
					int iRegVal = 
						(int)Utility.IntegerLiteralToLong("0x"+sRegString.substring(iIndex+1));
					//set the value
					state.setCP0Register(iRegNum, iRegVal);
				}
			}
			else if (sCodeChar.startsWith(CHECKPOINT_CP1)) {
				while (st.hasMoreTokens()) {
					String sRegString = st.nextToken();
					//find the equal sign
					int iIndex = sRegString.indexOf('=');
					int iRegNum = Integer.parseInt(sRegString.substring(0,iIndex));
					int iRegVal =
						(int)Utility.IntegerLiteralToLong("0x"+sRegString.substring(iIndex+1));
					//set the value
					state.setCP1Register(iRegNum, iRegVal);
				}
			}
			else if (sCodeChar.startsWith(CHECKPOINT_MEM)) {
				//get the first token in the string
				String sStartAddress = st.nextToken();
				
				//get the value of this starting address
				int iAddress = 
					(int)Utility.IntegerLiteralToLong("0x"+sStartAddress);

				//now, until there are no more elements in the stream, store the address
				while (st.hasMoreTokens()) {
					//parse the next byte
					int iValue = Integer.parseInt(st.nextToken(), 16);
					
					//system is big-endian
					state.storeByte(iAddress, (byte)iValue);
					//increment the address for the next value
					iAddress++;
				}
			}
			else {
				//problem parsing tstring
				iRetVal = -1;
			}
		} catch (Exception e) {
			//exception
			iRetVal = -2;
		}
		
		return iRetVal;
	}
	
	/**********Private method for ApplyStateSetting***********************/
	/* This method takes a code string and sets the registers
	 * or memory values indicated in the string.  The legal strings are:
	 *  1. M xxxx yy: set the memory at address xxxx to yy
	 *  2. R yy vvvv: set the GPR yy
	 *  3. 0 yy vvvv: set the CP0 register yy
	 *  4. 1 yy vvvv: set the CP1 register yy
	 *  5. F lll b: set the flag lll to the value indicated by b (T or F)
	 *  
	 *  The method returns the error code as an integer, according to the following
	 *  rules:
	 *  1. invalid code string; return -1.
	 *  2. an exception occurred while parsing or setting: return -2.
	 *  3. no problem: return 0.
	 */
	private int iApplyStateSetting(String sStateChange) {
		int iRetVal = 0;
		
		try {
			//create a tokenizer
			//no need to return delimiters
			StringTokenizer st = new StringTokenizer(sStateChange);
			//get the value of the first token to determine the type of code string
			String sCodeChar = st.nextToken();
			
			//if sCodeChar is "M", then set the memory (there should be one set)
			if (sCodeChar.startsWith("M")) {
				//get the address from hex
				int iAddress = 
					Utility.iHexStrToInt(st.nextToken());
				//get the memory value to put at the address, and do both
				int iValue = Integer.parseInt(st.nextToken(),16);
				
				//system is big-endian
				state.storeByte(iAddress, (byte)iValue);
			}				
			//if sCodeChar is "R", then set one GPR register
			else if (sCodeChar.startsWith("R")) {
				//get the register number (decimal), and the register value (hex)
				byte bReg = Byte.parseByte(st.nextToken());
				int iRegValue = Utility.iHexStrToInt(st.nextToken());
				
				state.setRegister(bReg,iRegValue);
			}
			//otherwise, if sCodeChar is "0", set one cp0 register
			else if (sCodeChar.startsWith("0")) {
				//get the register number (decimal), and the register value (hex)
				byte bReg = Byte.parseByte(st.nextToken());
				int iRegValue = Utility.iHexStrToInt(st.nextToken());
				
				state.setCP0Register(bReg,iRegValue);
			}
			else if (sCodeChar.startsWith("1")) {
				//get the register number (decimal), and the register value (hex)
				byte bReg = Byte.parseByte(st.nextToken());
				int iRegValue = Utility.iHexStrToInt(st.nextToken());
				
				state.setCP1Register(bReg,iRegValue);
			}
			else if (sCodeChar.startsWith("F")) {
				//get the flag number
				int iFlag = Integer.parseInt(st.nextToken());
				//get the new state of this flag
				boolean bState = st.nextToken().equals("T");
				//and set it
				state.setFlag(iFlag,bState);
			}
			else {
				//invalid state change string
				iRetVal = -1;
			}
		} catch (Exception e) {
			System.err.println("APPLY STATE ERROR: "+e);
			//exception
			iRetVal = -2;
		}
		
		return iRetVal;
	}
	
	/**************Methods to write message values on UI input**************/
	/* This method writes the string value of user input to the register or
	 * memory location requested by the pending read flag.
	 */
	public int iWriteInput(String sInput) {
		//second return value
		int iRetVal = 0;
		
		try {
			//determine what the flag is
			//integer (flag 4)
			if (state.getFlag(State.FLAG_SC_READ_INT)) {
				//bounds checking should occur, but no for now.
				//set the register value of $v0
				int iInputAsInt = (int)Utility.IntegerLiteralToLong(sInput);
				state.setRegister(2, iInputAsInt);
				//set the flag to false
				state.setFlag(State.FLAG_SC_READ_INT, false);
			}
			//float (flag 5)
			else if (state.getFlag(State.FLAG_SC_READ_FLOAT)) {
				//set the register value of $f0
				//use float.parsefloat
				float fInputAsFloat = Float.parseFloat(sInput);
				state.setCP1Register(0, Float.floatToIntBits(fInputAsFloat));
				//set the flag to false
				state.setFlag(State.FLAG_SC_READ_FLOAT, false);
			}
			//double (flag 6)
			else if (state.getFlag(State.FLAG_SC_READ_DOUBLE)) {			
				///get the data in double representation = 64-bit
				long lInputAsDoubleBits = 
					Double.doubleToLongBits(Double.parseDouble(sInput));
				// The high word of the double goes to $f1 and the low word to $f0, the reverse of
				// their position in the long.
				int iInputAsInt1 =
					(int)((lInputAsDoubleBits & 0xFFFFFFFF00000000L) >>> 32);
				int iInputAsInt2 = (int)(lInputAsDoubleBits & 0xFFFFFFFFL);
				//set the register value of $f0/1
				state.setCP1Register(0, iInputAsInt2);
				state.setCP1Register(1, iInputAsInt1);
				//set the flag to false
				state.setFlag(State.FLAG_SC_READ_DOUBLE, false);
			}
			//string (flag 7)
			else if (state.getFlag(State.FLAG_SC_READ_STRING)) {	
				//read the value into memory
				if (!sInput.equals("")) {
					//get the max no. characters to read from $a1
					int iMaxLength = state.iGetRegister(5);
					//start characters at $a0
					int iAddressToStoreInput = state.iGetRegister(4);
					//the last of the iMaxLength bytes is kept for the terminating zero
					int iZeroAddress = iAddressToStoreInput + iMaxLength - 1;
					int i = 0;
					//position of the last \, for handling the special characters
					int iLastBackslashIndex = -1;
					while (true) {
						char c = sInput.charAt(i);
				
						//if the last \ was immediately before this character, take action
						if (iLastBackslashIndex != -1) {
							switch (c) {
								case 'n':
									//obtain a new line
									state.storeByte(iAddressToStoreInput, (byte)0x0A);
									break;
								case 't':
									//obtain a tab
									state.storeByte(iAddressToStoreInput, (byte)0x09);
									break;
								case '0':
									//obtain a null
									state.storeByte(iAddressToStoreInput, (byte)0x00);
									break;
								case 'r':
									//obtain a carriage return
									state.storeByte(iAddressToStoreInput, (byte)0x0D);
									break;
								case '\\':
									//obtain a back-slash
									state.storeByte(iAddressToStoreInput, (byte)0x5C);
									break;
								case '"':
									//obtain a quotation
									state.storeByte(iAddressToStoreInput, (byte)0x22);
									break;
								// An unknown escape stores nothing, but the address still
								// advances, so it leaves the byte at that spot unchanged.
								default:
									//do nothing; a series of regular characters
									//is obtained
							}
							iLastBackslashIndex = -1;
						}
						else if (c == '\\') {
							iLastBackslashIndex = i;
						}
						else {
							//store the input in memory (byte by byte)
							state.storeByte(iAddressToStoreInput, (byte)c);
						}
						//increment the address; a backslash itself takes no byte
						if (iLastBackslashIndex == -1) iAddressToStoreInput++;
						// At the end of the input, or at the terminating zero's place, write that
						// zero and stop.
						if ((i >= (sInput.length() - 1))||(iAddressToStoreInput >= iZeroAddress)) {
							state.storeByte(iAddressToStoreInput, (byte)0);
							//set the flag to false
							state.setFlag(State.FLAG_SC_READ_STRING, false);
							break;
						}
						else {
							//increment counter
							i++;
						}
					}
				}
			}
			else {
				//no read flag is set
				iRetVal = -1;
			}
		} catch (Exception e) {
			//exception; we hope it doesn't ever get this far
			System.err.println("INPUT ERROR: "+e);
			iRetVal = -2;
		}
		
		//if everything is fine, and the exception code was input waiting, return
		//to the normal state
		if (iRetVal == 0 && iExceptionCode == EXCEPTION_INPUT_WAITING) {
			//first, get the OK to update the output
			iExceptionCode = EXCEPTION_NONE;
		}
		
		return iRetVal;
	}

	/**************Methods to get message values on * UI input**************/
	/* This method appends the current output requested by the pending print
	 * flag to the given buffer and clears that flag.
	 */
	public int iReadOutput(StringBuffer sbBuffToAppend) {
		//second return value
		int iRetVal = 0;
		
		//if the string buffer is null, return -3
		if (sbBuffToAppend == null) {
			return -3;
		}
		
		try {
			//determine what the flag is
			//integer (flag 0)
			if (state.getFlag(State.FLAG_SC_PRINT_INT)) {
				//generate the corresponding message
				int iInt = state.iGetRegister(4);
				//add this integer
				sbBuffToAppend.append(""+iInt);
				//set the flag to false
				state.setFlag(State.FLAG_SC_PRINT_INT, false);
			}
			//float (flag 1)
			else if (state.getFlag(State.FLAG_SC_PRINT_FLOAT)) {
				//generate the corresponding message
				float f = Float.intBitsToFloat(state.iGetCP1Register(12));
				//add float supplied by the register value
				sbBuffToAppend.append(""+f);
				//set the flag to false
				state.setFlag(State.FLAG_SC_PRINT_FLOAT, false);
			}
			//double (flag 2)
			else if (state.getFlag(State.FLAG_SC_PRINT_DOUBLE)) {			
				//generate the corresponding message
				//get the data in double representation = 64-bit; get low and high bits
				long lInputAsDoubleBits = 
					//merge the low and high values
					//with the high value in high position as long
					((long)(state.iGetCP1Register(13)) << 32) +
					//with the low value in low position as long
					(state.iGetCP1Register(12) & 0xFFFFFFFFL);
				double d = Double.longBitsToDouble(lInputAsDoubleBits);
				//add this double value
				sbBuffToAppend.append(""+d);
				//set the flag to false
				state.setFlag(State.FLAG_SC_PRINT_DOUBLE, false);
			}
			//string (flag 3)
			else if (state.getFlag(State.FLAG_SC_PRINT_STRING)) {			
				//generate the corresponding message
				//get the address out of $a0
				int iStartAddress = state.iGetRegister(4);
				int iCurrAdrs = iStartAddress;
				char c = 0;
				byte b = 0;
				// Reads bytes until a zero byte; if there is none, this ends only when loadByte
				// throws, which gives -2.
				do {
					b = state.loadByte(iCurrAdrs);
					// Casting a negative byte to char gives a value above 0x7F, not the unsigned
					// byte value.
					c = (char)b;
						
					//if the character is not null, add it to the output string
					if (b != '\0') {
						sbBuffToAppend.append(c);
						iCurrAdrs++;
					}
				} while (b != '\0');
				//set the flag to false
				state.setFlag(State.FLAG_SC_PRINT_STRING, false);
			}
			else {
				//no print flag is set
				iRetVal = -1;
			}
		} catch (Exception e) {
			//exception; we hope it doesn't ever get this far
			System.err.println("OUTPUT ERROR: "+e);
			iRetVal = -2;
		}
		
		//if everything is fine, and the exception code was output waiting, return
		//to the normal state
		if (iRetVal == 0 && iExceptionCode == EXCEPTION_OUTPUT_WAITING) {
			//first, get the OK to update the output
			iExceptionCode = EXCEPTION_NONE;
		}
		
		return iRetVal;
	}
}
