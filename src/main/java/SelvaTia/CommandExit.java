package SelvaTia;

public class CommandExit extends Command
{
    private CommandProcessor commandProcessor;
    
    public CommandExit(CommandProcessor cp)
    {
        commandProcessor = cp;
    }
    
    /**
     * Releases the simulator; most commands fail after this until a RESET.
     */
    public void execute(CommandResultBuffer output) throws InvalidCommandUseException
    {
        // If termination throws, DONE is not appended.
        commandProcessor.terminateSimulator();
        output.append("* EXIT DONE");
    }
}
