package SelvaTia;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A statehistorybuffer stores all changes which occur during the execution of an instruction.
 * <ul>
 * <li>flag-changings</li>
 * <li>memory-loads and writebacks</li>
 * <li>register-loads and writebacks</li>
 * </ul>
 * 
 * To allow stepping backwards undoing all changes in reverse order, each line of the simulation has it.
 * 
 */
public class StateHistoryBuffer {

	
	// Cycle the buffer was created, equals the line number.
	private long lCycleIndex;
	
	// Containing a vector of Strings, describing a statechange.
	private Vector vStateHistory;
	
	// hold the approx. size of this statebuffer in chars
	private int iSize;

	
	
	
	
	/**
	 * Create a new statebuffer with the corresponding line.
	 * 
	 * @param lLine The line where this statehistory was built at.
	 */	
	public StateHistoryBuffer(long lLine) {
		// Each buffer collects the changes of one cycle. Records are kept in the order the changes
		// were made.
		super();
		vStateHistory = new Vector();
		lCycleIndex = lLine;
		// start the size with 8 chars for overhead of cycleindex, and carriage returns.
		iSize = 8;
	}

	
	public void addStateValue(String sValue) {
		vStateHistory.add(sValue);
		// sValue must not be null, since its length is read here.
		iSize += sValue.length();
	}
	
	
	/**
	 * Return the statehistory.
	 * 
	 * @return A vector of strings containing the single state-changes. 
	 */
	public Vector vGetStateHistory() {
		return vStateHistory;
	}
	
	/**
	 * Return the cycleindex of this statehistory. 
	 * 
	 * @return The cycleindex this state was made at.
	 */
	public long lGetCycleIndex() { 
		return lCycleIndex;
	}
	

	/**
	 * Set the cycle-index-value of this buffer.
	 *  
	 * @param lLine the line this buffer was built at
	 */
	public void setCycleIndex(long lLine) {
		lCycleIndex = lLine;
	}

	/**
	 * Returns the approximate number of chars this statehistorybuffer takes.
	 *  
	 * @return the size.
	 */
	public int iGetSize() {
		return iSize;
	}

	/**
	 * Returns a representation of this statehistory-buffer.
	 * 
	 * @return a textual representation of this buffer.
	 */
	public String toString() {
		StringBuffer sbFiledata = new StringBuffer();	
		// Always put the linenumber first
		sbFiledata.append(  "C " + lCycleIndex+ "\n");
		// Put all statehistoryvalues
		for (Enumeration enumSectionList = vStateHistory.elements();enumSectionList.hasMoreElements();) {
			String thisState = (String) enumSectionList.nextElement();
			sbFiledata.append( thisState + "\n");
		}
		return sbFiledata.toString();
	}

}
