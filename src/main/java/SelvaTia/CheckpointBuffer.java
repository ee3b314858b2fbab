package SelvaTia;

import java.util.Vector;

/**
 * A checkpoint: the full register and modified-memory record of the state at one cycle, kept in
 * the same form as a state history buffer.
 */
public class CheckpointBuffer extends StateHistoryBuffer {

	public CheckpointBuffer(long lLine) {
		super(lLine);
	}

	/**
	 * Return the recorded lines of this checkpoint.
	 * 
	 * @return A vector of strings, one register bank or memory run each.
	 */
	public Vector vGetStateRecord() {
		// Delegates to vGetStateHistory, so both calls give this checkpoint's same record.
		return vGetStateHistory();
	}

}
