/*
 * Turns one line of text into a Command and runs it. The line is upper-cased and tokenized, its
 * first word is looked up among the alias rows of COMMAND_TABLE, and the row's position picks the
 * Command subclass. That subclass receives the remaining tokens, the raw parameter text or this
 * processor. Results come back in a fresh CommandResultBuffer. initializeSimulator must run first,
 * since lGetCurrentCycle, getStateHistory and most commands dereference the simulator field.
 */
package SelvaTia;

import java.util.Vector;

public class CommandProcessor {
  // Command index IDs
  private static final String[][] COMMAND_TABLE = {
    {""},
    {"ADD","+"},
    {"EXIT","X","QUIT"},
    {"GET","G","DUMP"},
    {"HELP","H","?"},
    {"LIST","I"},
    {"LOAD","L"},
    {"REMOVE","-"},
    {"RESET"},
    {"RUN"},
    {"SET"},
    {"STEP","S"},
    {"UNDO","U"},
    {"HISTORY","HI"},
    {"STATUS"},
    {"INPUT","IN"},
    {"OUTPUT","OUT"},
    {"CHECKPOINT","C","CHECK"}
  };

  private Simulator simulator = null;
  /**
   * Cleared at the start of each processCommand and set only when execute completes without
   * throwing, so it is null after a failed command.
   */
  private Command commandLastCommand = null;

  public CommandProcessor() {}

  public void initializeSimulator() {
    simulator = new Simulator();
    simulator.reset();
  }

  public void terminateSimulator() {
    simulator = null;
  }

  public boolean bSimulatorAllocated() {
    return (simulator == null) ? false : true;
  }

  public Command getLastCommand() {
    return commandLastCommand;
  }

  public long lGetCurrentCycle() {
    return simulator.lGetCycleIndex();
  }

  public CommandResultBuffer processCommand(String sCommand) {
    commandLastCommand = null;

    Command command = null;

    java.util.StringTokenizer stLine = new java.util.StringTokenizer(sCommand.toUpperCase().trim());
    String sName = "";
    String sParameters = "";
    try {
      sName = stLine.nextToken();
      // Skip leading spaces before taking the parameters after the command name
      int iOffset = -1;
      // For "  load S f.s" the loop stops with iOffset 1, the line becomes "load S f.s" and
      // sParameters becomes "S f.s", keeping the original case. A bare name such as RUN makes
      // substring run past the end and throw, which leaves sParameters empty.
      while(sCommand.charAt(iOffset+1)==' ')
        iOffset++;
      if (iOffset>=0)
        sCommand=sCommand.substring(iOffset+1);

      sParameters = sCommand.substring(sName.length()+1);
    } catch (Exception e) {}

    int iIndex = -1;
    // Find the table row containing the command name
    for(iIndex = 0; iIndex < COMMAND_TABLE.length; iIndex++) {
      int iLength = COMMAND_TABLE[iIndex].length;
      int i;
      for (i = 0; i < iLength; i++) {
        if (sName.equals(COMMAND_TABLE[iIndex][i]))
          break;
      }
      if (i < COMMAND_TABLE[iIndex].length)
        break;
    }
    switch(iIndex) {
      case 0: command = new Command(); break;
      case 1: command = new CommandAdd(stLine,simulator); break;
      case 2: command = new CommandExit(this); break;
      case 3: command = new CommandGet(stLine, simulator); break;
      case 4: command = new CommandHelp(); break;
      case 5: command = new CommandList(stLine, simulator); break;      
      case 6: command = new CommandLoad(sParameters,simulator); break;
      case 7: command = new CommandRemove(stLine,simulator); break;
      case 8: command = new CommandReset(this); break;
      case 9: command = new CommandRun(this); break;
      case 10: command = new CommandSet(stLine,simulator); break;
      case 11: command = new CommandStep(stLine,simulator); break;
      case 12: command = new CommandUndo(stLine,simulator); break;
      case 13: command = new CommandHistory(stLine, simulator); break;
      case 14: command = new CommandStatus(stLine, simulator); break;
      case 15: command = new CommandInput(stLine, sParameters, simulator); break;
      case 16: command = new CommandOutput(stLine, simulator); break;
      case 17: command = new CommandCheckpoint(simulator); break;
    }

    CommandResultBuffer answer = null;

    // Try to execute the command
    try {
      answer = new CommandResultBuffer();
      command.execute(answer);

      commandLastCommand = command;
    } catch (InvalidCommandUseException e) {
      // A new buffer replaces the old one, so any lines appended before the throw are dropped.
      answer = new CommandResultBuffer();
      answer.append("EXCEPTION " + e.toString());
    } catch (Exception e) {
      answer = new CommandResultBuffer();
      answer.append("UNKNOWN_COMMAND " + sName + " " + e);
    }

    return answer;
  }
  
  public Vector getStateHistory() {
    return simulator.vGetStateHistory();
  }
  
  public StringBuffer getHistoryLog() {
      try {
	return simulator.sbGetHistoryLog();
      } catch(Exception e) {
	return null;
      }
  }
}
