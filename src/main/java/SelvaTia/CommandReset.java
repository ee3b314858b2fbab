/*
 * Re-initializes the simulator through the command processor and reports the outcome as one status
 * line followed by a closing DONE line.
 */
package SelvaTia;

public class CommandReset extends Command
{
    public static final String ERR_UNKNOWN_ERROR = "ERR_UNKNOWN_ERROR";
    
    private CommandProcessor commandProcessor;
    
    public CommandReset(CommandProcessor cp)
    {
        commandProcessor = cp;
    }
    
    public void execute(CommandResultBuffer output) throws InvalidCommandUseException
    {
        // Re-initialize the simulator.
        String result = "* RESET OK";
        try
        {
            commandProcessor.initializeSimulator();
        }
        catch (Exception e)
        {
            // Any exception becomes an ERR line instead of propagating, so DONE still follows.
            result = "* RESET ERR " + ERR_UNKNOWN_ERROR + " " + e;
        }
        
        output.append(result);
        output.append("* RESET DONE");
    }
}
