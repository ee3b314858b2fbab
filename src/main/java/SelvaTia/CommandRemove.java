/*
 * Handles REMOVE, deleting a breakpoint (word starting with B) or a guard (G) at the position LIST
 * shows.
 */
package SelvaTia;

public class CommandRemove extends Command {
  private Simulator simulator;
  public CommandRemove(java.util.StringTokenizer tSource,Simulator s) {
    super(tSource);
    simulator=s;
  }
  public void execute(CommandResultBuffer cbResult) throws InvalidCommandUseException {
    String sType = nextToken();
    int removeReceipt=-1;

    if (sType.startsWith("B")) {
      String sIndex = nextToken();

      BreakpointList bpl = simulator.getBreakpointList();
      try {
        // A bad number and a throwing list both become -1. Only a return of 0 counts as success;
        // any other value is reported as an invalid index.
        removeReceipt = bpl.iRemoveBreakpoint(Command.iGetNumber(sIndex));
      } catch(Exception e) {
        removeReceipt=-1;
      }
      if(removeReceipt!=0) {
        throw new InvalidCommandUseException("Invalid breakpoint index.");
      }
    }
    else if (sType.startsWith("G")) {
      String sIndex = nextToken();
      GuardList gl = simulator.getGuardList();

      try {
        removeReceipt = gl.iRemoveGuard(Command.iGetNumber(sIndex));
      } catch(Exception e) {
       removeReceipt=-1;
      }
      if(removeReceipt!=0)
        throw new InvalidCommandUseException("Invalid guard index.");
    }
    else {
      // Any other or missing word is rejected before a line is appended.
      throw new InvalidCommandUseException("Incorrect use of REMOVE command.");
    }

    cbResult.append(RESPONSE + " REMOVE " + DONE);
  }
}
