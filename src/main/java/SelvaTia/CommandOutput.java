package SelvaTia;

/**
 * Performs output command; controls OutputBuffer of the simulator
 * @class CommandOutput
 * @see Simulator
 */
public class CommandOutput extends Command {
  public static final String ERR_NOTHING_TO_OUTPUT = "ERR_NOTHING_TO_OUTPUT";
  public static final String ERR_CRITICAL = "ERR_CRITICAL";
  private Simulator simulator;
  private StringBuffer sbOutput;

  public CommandOutput(java.util.StringTokenizer tSource, Simulator s) {
    super(tSource);
    simulator=s;
    sbOutput = null;
  }

  /**
   * Only a return value of 0 keeps the text; for -1 or any other code, sbOutput keeps its previous
   * value.
   */
  public void execute(CommandResultBuffer cbResult) throws InvalidCommandUseException {
    StringBuffer output = new StringBuffer();
    int returnValue=simulator.iReadOutput(output);
    switch(returnValue)
    {
      case -1:
        cbResult.append(RESPONSE + " OUTPUT ERR " + ERR_NOTHING_TO_OUTPUT);
        break;
      case 0:
        // The text is kept for the interface to fetch with sbGetOutput; the reply itself says only
        // OK.
        sbOutput = output;
        cbResult.append(RESPONSE + " OUTPUT OK");
        break;
      default:
        cbResult.append(RESPONSE + " OUTPUT ERR " + ERR_CRITICAL);
        break;
    }
    cbResult.append(RESPONSE + " OUTPUT " + DONE);
  }
  /**
   * Returns stored output buffer so it may be accessed by the interface.
   * @method sbGetOutput
   * @return StringBuffer
   */
  public StringBuffer sbGetOutput() {
    return sbOutput;
  }
}
