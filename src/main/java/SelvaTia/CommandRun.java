package SelvaTia;

import java.util.StringTokenizer;

/**
 * Runs until interrupted by a breakpoint, guard, or exception.
 */
public class CommandRun extends Command
{
    public static final String ERR_INVALID_RESPONSE = "ERR_INVALID_RESPONSE";	    // Step response invalid
    public static final String ERR_NOT_STEP_RESPONSE = "ERR_NOT_STEP_RESPONSE";		// Step response invalid
    public static final String ERR_STEP_ERROR = "ERR_STEP_ERROR";			    // Unknown error from STEP
    
    private CommandProcessor commandProcessor;
    
    public CommandRun(CommandProcessor commandProcessor)
    {
        // No need to modify command string; run accepts no other args
        this.commandProcessor = commandProcessor;
    }
    
    /**
     * Issues STEP with the largest long repeatedly until a reply names a breakpoint, guard,
     * exception or error, then appends RUN DONE.
     */
    public void execute(CommandResultBuffer output) throws InvalidCommandUseException
    {
        // The loop repeats while a STEP reply matches none of the stop cases; each stop case
        // clears it.
        boolean bContinue = true;
        String result = null;
        
        // Continuously issue steps until response other than OK.
        do
        {
            StringTokenizer st = null;
            String token;
            
	    // Large enough that it will break before overflow,
	    // 292 years at 1 GHz.
            result = commandProcessor.processCommand("STEP " + Long.MAX_VALUE).sGetNextResponse();
            // nextToken throws NoSuchElementException on an empty or short reply; it is not caught
            // here and leaves execute without RUN DONE.
            st = new StringTokenizer(result);
        
            // See if we found an asterisk.  Should match first token
            // if result is valid.
            token = st.nextToken();
            if (!token.equals("*"))
            {
                output.append("* RUN ERR " + ERR_INVALID_RESPONSE);
                break;
            }
            
            // See if response is to STEP command.
            token = st.nextToken();
            if (!token.equals("STEP"))
            {
                output.append("* RUN ERR " + ERR_NOT_STEP_RESPONSE);
                break;
            }
            
            // Loop through possible tokens in the sequence.
            token = st.nextToken();
            if (token.equals("BREAKPOINT"))
            {
                // Breakpoint reached.
                token = st.nextToken();
                output.append("* RUN BREAKPOINT " + token);
                bContinue = false;
            }
            else if (token.equals("GUARD"))
            {
                // Guard reached.
                token = st.nextToken();
                output.append("* RUN GUARD " + token);
                bContinue = false;
            }
            else if (token.equals("EXCEPTION"))
            {
                // Exception reached.
                token = st.nextToken();
                output.append("* RUN EXCEPTION " + token);
                bContinue = false;
            }
            else if (token.equals("ERR"))
            {
                // Error reached.
                output.append("* RUN ERR " + ERR_STEP_ERROR + " " + result);
                bContinue = false;
            }
        }
        while (bContinue == true);
        
        output.append("* RUN DONE");
    }
}
