/*
 * Passes the quoted text after INPUT to the simulator's input and reports its return code.
 */
package SelvaTia;

/**
 * Performs input command; controls InputBuffer of the simulator
 * @class CommandInput
 * @see Simulator
 */
public class CommandInput extends Command {
  public static final String ERR_NO_INPUT_EXPECTED = "ERR_NO_INPUT_EXPECTED";
  public static final String ERR_BAD_INPUT_FORMAT = "ERR_BAD_INPUT_FORMAT";
  private Simulator simulator;
  /**
   * Raw text after the command name, in its original case, as CommandProcessor extracted it.
   */
  private String sParameters = "";

  public CommandInput(java.util.StringTokenizer tSource, String sParameters, Simulator s) {
    super(tSource);
    this.sParameters=sParameters;
    simulator=s;
  }

  public void execute(CommandResultBuffer cbResult) throws InvalidCommandUseException {
    try {
      // Drops the first and last characters, the quotes, so "abc" becomes abc. Text shorter than
      // two characters makes substring throw, which surfaces as InvalidCommandUseException.
      String input=sParameters.substring(1, sParameters.length()-1);
      int returnValue=simulator.iWriteInput(input);
      // -1 and -2 each add an ERR line; any other value adds none before the done line.
      switch(returnValue)
      {
        case -1:
          cbResult.append(RESPONSE + " INPUT ERR " + ERR_NO_INPUT_EXPECTED);
          break;
        case -2:
          cbResult.append(RESPONSE + " INPUT ERR " + ERR_BAD_INPUT_FORMAT);
          break;
      }
    }
    catch (Exception e)
    {
      throw new InvalidCommandUseException("Invalid format of input or unexpected error.");
    }

    cbResult.append(RESPONSE + " INPUT " + DONE);
  }
}
