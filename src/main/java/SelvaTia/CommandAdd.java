/*
 * Handles ADD. A first word starting with B adds a breakpoint at an address, one starting with G
 * adds a guard expression, and any other word is rejected. Each failure throws
 * InvalidCommandUseException before any line is appended, so the response holds either the error
 * or a single done line.
 */
package SelvaTia;

public class CommandAdd extends Command {
  private Simulator simulator;

  public CommandAdd(java.util.StringTokenizer tSource,Simulator s) {
    super(tSource);
    simulator=s;
  }

  public void execute(CommandResultBuffer cbResult) throws InvalidCommandUseException {
    String sType = nextToken();

    if (sType.startsWith("B")) {
      String sAddress = nextToken();
      int iAddressValue = 0;
      try {
        iAddressValue = iGetNumber(sAddress);
      } catch (NumberFormatException e) {
        throw new InvalidCommandUseException("Invalid address specified for breakpoint.");
      }

      BreakpointList bpl = simulator.getBreakpointList();
      // Stays 1 if iAddBreakpoint throws, which the switch reports as an initialization failure.
      // -2 and -1 are the list's own error codes, and any other value counts as success.
      int iBreakpointID = 1;
      try {
        iBreakpointID = bpl.iAddBreakpoint(iAddressValue);
      }catch(Exception e) {}

      switch(iBreakpointID) {
      case -2: throw new InvalidCommandUseException("Unable to add breakpoint.");
      case -1: throw new InvalidCommandUseException("Breakpoint already exists at that address.");
      case 1: throw new InvalidCommandUseException("Unable to initialize breakpoint list.");
      default:
      }
    }
    else if (sType.startsWith("G")) {
      String sExpression = nextToken();
      GuardExpression ge = null;

      try {
        ge = GuardExpression.translateGuardExpression(sExpression);
      } catch (Exception e) {}

      if (ge == null) {
        throw new InvalidCommandUseException("Invalid guard expression.");
      }

      GuardList gl = simulator.getGuardList();
      try {
        gl.addGuard(ge);
      } catch (Exception e) {
        throw new InvalidCommandUseException("Unable to add guard expression.");
      }
    }
    else {
      throw new InvalidCommandUseException("Incorrect use of ADD command.");
    }

    cbResult.append(RESPONSE + " ADD " + DONE);
  }
}
