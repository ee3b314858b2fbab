/*
 * Handles HISTORY. A word starting with V fetches the simulator's history log into a field read
 * through sbGetHistoryLog, C clears the state-history and checkpoint vectors the simulator
 * returns, and W writes the log under the name _HISTORY. A failure in any branch replaces the OK
 * line with the matching ERR code, while an unknown word throws before anything is appended.
 */
package SelvaTia;

import java.util.Vector;

public class CommandHistory extends Command {
  public static final String ERR_NO_CLEAR = "ERR_NO_CLEAR";
  public static final String ERR_HISTORY_LOG = "ERR_HISTORY_LOG";
  public static final String ERR_HISTORY_WRITE = "ERR_HISTORY_WRITE";

  /**
   * Null until a VIEW succeeds; the log itself is never appended to the result buffer.
   */
  private StringBuffer sbHistoryLog;
  private Simulator simulator;

  public CommandHistory(java.util.StringTokenizer tSource, Simulator s) {
    super(tSource);
    simulator = s;
  }

  public StringBuffer sbGetHistoryLog() {
    return sbHistoryLog;
  }

  public void execute(CommandResultBuffer cbResult) throws InvalidCommandUseException {
    String sHistoryType = nextToken();
    Vector vHistory;
    Vector cHistory;
    String sHistoryResult = RESPONSE + " HISTORY OK";
    if (sHistoryType.startsWith("V")) {
      try {
        sbHistoryLog = simulator.sbGetHistoryLog();
      } catch (Exception e) {
        sHistoryResult = RESPONSE + " HISTORY ERR " + ERR_HISTORY_LOG;
      }
    } else if (sHistoryType.startsWith("C")) {
      try {
        vHistory = simulator.vGetStateHistory();
        cHistory = simulator.vGetCheckpoint();
        vHistory.clear();
        cHistory.clear();
      } catch (Exception e) {
        sHistoryResult = RESPONSE + " HISTORY ERR " + ERR_NO_CLEAR;
      }
    } else if (sHistoryType.startsWith("W")) {
      try {
        simulator.writeHistoryLog("_HISTORY");
      } catch (Exception e) {
        sHistoryResult = RESPONSE + " HISTORY ERR " + ERR_HISTORY_WRITE;
      }
    } else
      throw new InvalidCommandUseException("You must specify CLEAR, VIEW, or WRITE.");
    cbResult.append(sHistoryResult);
    cbResult.append(RESPONSE + " HISTORY " + DONE);
  }
}
