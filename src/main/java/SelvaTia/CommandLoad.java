package SelvaTia;

/**
 * Loads one line of machine code (S, T or D record) into the simulator.
 */
public class CommandLoad extends Command {
  private Simulator simulator;
  private String sParameters = "";

  public CommandLoad(String sParameters, Simulator s) {
    this.sParameters = sParameters;
    simulator = s;
  }

  /**
   * A record the simulator cannot load is reported as an ERR line with its code; DONE follows
   * either way.
   */
  public void execute(CommandResultBuffer cbResult) throws InvalidCommandUseException {
    // Any nonzero code is an error. For example, -1 comes back for an unknown record letter and -2
    // for a bad hex byte.
    int returnValue = simulator.iLoadCodeString(sParameters);
    if (returnValue != 0)
      cbResult.append(RESPONSE + " LOAD ERR " + returnValue);
    cbResult.append(RESPONSE + " LOAD " + DONE);
  }
}
