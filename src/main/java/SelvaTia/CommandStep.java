package SelvaTia;

import java.util.StringTokenizer;

/**
 * Steps for n cycles
 */
public class CommandStep extends Command
{
    public static final String ERR_CYCLE_ERROR = "ERR_CYCLE_ERROR";					// Error executing cycle(s)
    
    private Simulator simulator;
    
    public CommandStep(StringTokenizer st, Simulator simulator)
    {
        super(st);
        this.simulator = simulator;
    }
    
    /**
     * An empty token leaves n at 1; a given n must parse as a long and be at least 1.
     */
    public void execute(CommandResultBuffer output) throws InvalidCommandUseException
    {
        // Retrieve number of cycles to step.
        String token;
        long n = 1;
        
        token = nextToken();
        if (token.length() > 0)
	// Attempt to translate n.
        {
            try
            {
                n = Long.parseLong(token);
            }
            catch (Exception e)
            {
		// If error, then NaN.
                throw new InvalidCommandUseException("Unable to translate value of n specified.");
            }
            
            // Check value of n: should be greater than 0.
            if (n < 1)
                throw new InvalidCommandUseException("Value of n must be larger than 0.");
        }
        
        // Try to perform step.
        try
        {
            int iResult = simulator.iPerformStep(n);
            // -1 and -2 report the index the simulator recorded for the stop; 0 means all n cycles
            // ran; any other code falls through to the generic error branch.
            switch (iResult)
            {
		// Stepped to an address with a breakpoint on it.
                case -1:
                    output.append("* STEP BREAKPOINT " + simulator.iGetBreakpointIndex());
                    n = 1L;
                    break;
		// Stepped onto a guard.
                case -2:
                    output.append("* STEP GUARD " + simulator.iGetGuardIndex());
                    n = 1L;
                    break;
		// the case when it doesn't hit a breakpoint or guard
                case 0:
                    break;
		// Shouldn't happen.
                default:
                    throw new Exception();
            }
            
            
        }
        // An exception occurred during step.
        catch (SimulatorException se)
        {
            int exceptionType = simulator.iGetExceptionCode();
            output.append("* STEP EXCEPTION " + exceptionType + " " + se);
        }
        // An unknown cycle execution error.
        catch (Exception e)
        {
            output.append("* STEP ERR " + ERR_CYCLE_ERROR + " " + e);
        }
        
        output.append("* STEP DONE");
        
    }
}
