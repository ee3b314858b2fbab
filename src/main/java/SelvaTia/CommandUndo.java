package SelvaTia;

import java.util.StringTokenizer;

/**
 * Steps the simulator back n cycles, restoring registers,
 * memory locations, etc., to their earlier state.
 */
public class CommandUndo extends Command
{
    public static final String ERR_NO_STATE_CHANGE = "ERR_NO_STATE_CHANGE";		// Specified cycle not found.
    public static final String ERR_CRITICAL_ERROR = "ERR_CRITICAL_ERROR";		// Unexpected undo result.
    
    private Simulator simulator;
    private StringBuffer sbOutput;
    
    public CommandUndo(StringTokenizer st, Simulator simulator)
    {
        super(st);
        this.simulator = simulator;
    }
    
    /**
     * An empty token means undo one cycle; otherwise n must parse as an int and be at least 1.
     */
    public void execute(CommandResultBuffer output) throws InvalidCommandUseException
    {
        // Retrieve number of cycles to undo.
        String token;
        int n = 1;
        token = nextToken();
        if (token.length() > 0 )
        {
            try
            {
                n = Integer.parseInt(token);
            }
	    // If error, then NaN.
            catch (Exception e)
            {
                throw new InvalidCommandUseException("Unable to translate value of n specified.");
            }
            
            // Check to make sure that n > 0.
            if (n < 1)
                throw new InvalidCommandUseException("Value of n must be larger than 0.");
        }
        
        // Attempt to perform undo.
        int iResult = simulator.iPerformUndo(n);
        if (iResult == 0)
	// Everything ok.
        {
            output.append("* UNDO OK");
            
            // Retrieve any output from this cycle.
            sbOutput = simulator.sbGetOutputFromUndo();
            if (sbOutput != null)
                output.append("* UNDO OUTPUT");
        }
        else
	// Error executing undo.
        {
            switch (iResult)
            {
		// Cycle cannot be reached.
                case -1:
                    output.append("* UNDO ERR "+ERR_NO_STATE_CHANGE);
                    break;
		// Exception raised while undoing.
                case -5:
                    output.append("* UNDO EXCEPTION " + simulator.iGetExceptionCode());
                    break;
                default:
		// Critical error occurred.
                    output.append("* UNDO ERR "+ERR_CRITICAL_ERROR + " " + iResult);
                    break;
            }
            
        }
        
        output.append("* UNDO DONE");
        
    }
    
    /**
     * Retrieves the output generated from rewinding the simulator.
     * May be null if no output was generated from undo.
     */
    public StringBuffer sbGetOutput()
    {
        return sbOutput;
    }
}
