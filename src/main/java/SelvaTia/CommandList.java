/*
 * Handles LIST, printing each breakpoint address (first word starting with B) or each guard (G)
 * with its position, which is the index REMOVE takes.
 */
package SelvaTia;

import java.util.Enumeration;
import java.util.Vector;

public class CommandList extends Command {
  private Simulator simulator;
  public CommandList(java.util.StringTokenizer tSource,Simulator s)
 {
    super(tSource);
    simulator=s;
  }

  public void execute(CommandResultBuffer cbResult) throws InvalidCommandUseException {
    String sType = nextToken();

    if (sType.startsWith("B")) {
      BreakpointList bpl = simulator.getBreakpointList();
      int[] iaBreakpoints = bpl.iaGetBreakpoints();

      // A null array means no breakpoints. A non-null empty array prints no entries, only the done
      // line.
      if (iaBreakpoints != null) {
        for (int i = 0; i < iaBreakpoints.length; i++) {
          cbResult.append(RESPONSE + " LIST BREAKPOINT " + i + " " + Utility.sAsHexPadded(iaBreakpoints[i],8));
        }
      }
      else {
        cbResult.append(RESPONSE + " LIST BREAKPOINT NONE");
      }
    }
    else if (sType.startsWith("G")) {
      GuardList gl = simulator.getGuardList();
      Vector vGuards = gl.vGetGuards();

      Enumeration eGuards = vGuards.elements();
      // Checks for an empty vector up front so that NONE is printed instead of nothing.
      if (eGuards.hasMoreElements()) {
        int i = 0;
        while (eGuards.hasMoreElements()) {
          GuardExpression ge = (GuardExpression)eGuards.nextElement();
          // Each guard is printed through its toString.
          cbResult.append(RESPONSE + " LIST GUARD " + i + " " + ge);
          i++;
        }
      }
      else {
        cbResult.append(RESPONSE + " LIST GUARD NONE");
      }
    }
    else {
      // Any other word, including a missing one, is rejected before any line is appended.
      throw new InvalidCommandUseException("Incorrect use of LIST command.");
    }

    cbResult.append(RESPONSE + " LIST " + DONE);
  }
}
