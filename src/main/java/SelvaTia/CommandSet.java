package SelvaTia;

import java.util.StringTokenizer;

/**
 * Used for changing the contents of a memory location or register.
 *
 * Memory values must be 8-bit numbers; register values are 32-bit.
 */
public class CommandSet extends Command
{
    private Simulator simulator;
    
    public CommandSet(StringTokenizer st, Simulator simulator)
    {
        super(st);
        this.simulator = simulator;
    }
    
    /**
     * Sets memory with "M <address or range> <value>" or registers with "R <GPR|CP0|CP1> <range>
     * <value>", and appends SET DONE only on success.
     */
    public void execute(CommandResultBuffer output) throws InvalidCommandUseException
    {
        State state = simulator.getState();

	int[] iaAddress = null;
	String reg = null;
	String range = null;
	String token = null;
	String value = null;
	int iValue = 0;

        token = nextToken();
        
	// Determine if modifying register or memory.
        if (token.startsWith("M"))
	{
	    // Modifying memory.
            iaAddress = Command.iaGetMemoryRangeOrValue(nextToken());
            if (iaAddress == null)
		// Error.  Invalid address or range.
                throw new InvalidCommandUseException("Invalid range or value specified.");
        
            // Retrieve the memory value.
            token = nextToken();
            try
            {
                iValue = Command.iGetNumber(token);
            }
            
            // If exception, then bad memory value.
            catch (NumberFormatException e)
            {
                throw new InvalidCommandUseException("Invalid memory value specified.");
            }
            // Accepts -128 through 255 so both signed and unsigned byte forms pass; the cast keeps
            // the low 8 bits, so 255 and -1 store the same byte.
            if (iValue < Byte.MIN_VALUE || iValue > 255)		//byte v. ubyte
                throw new InvalidCommandUseException("Memory value must be 8-bit number.");
        
            // Store the value at the given memory location.
            for (int i = iaAddress[0]; i <= iaAddress[1]; i++)
                state.storeByte(i, (byte)iValue);
	}
        else if (token.startsWith("R"))
	{
	    // Modifying a register.
	    reg = nextToken();
	    range = nextToken();
	    value = nextToken();

	    // Determine register type.
	    try {
    		int[] iaRanges = null;

		if (reg.equals("GPR"))
		{
		    // Get range of register indecies and 32-bit
		    // integer value for set.  Set values.
		    iaRanges = Command.iaGetRegisterRangeOrValue(range, 0);	// general purpose registers
		    iValue = Command.iGetNumber(value);
		    for (int i = iaRanges[0]; i <= iaRanges[1]; i++)
			state.setRegister(i, iValue);
		}
		else if (reg.equals("CP0"))
		{
		    // Get range of register indecies and 32-bit
		    // integer value for set.  Set values.
		    iaRanges = Command.iaGetRegisterRangeOrValue(range, 1);	// coprocessor 0 registers
		    iValue = Command.iGetNumber(value);
		    for (int i = iaRanges[0]; i <= iaRanges[1]; i++)
			state.setCP0Register(i, iValue);
		}
		else if (reg.equals("CP1"))
		{
		    // Get range of register indecies and 32-bit
		    // integer value for set.  Set values.
		    iaRanges = Command.iaGetRegisterRangeOrValue(range, 2);	// coprocessor 1 registers
		    iValue = Command.iGetNumber(value);
		    for (int i = iaRanges[0]; i <= iaRanges[1]; i++)
			state.setCP1Register(i, iValue);
		}
		else
		{

		    // Invalid register set specified.
		    throw new InvalidCommandUseException("Invalid register set specified in SET command.");
		}
	    }

	    // Catch MIPS, number, null pointer, etc., exceptions.
	    //  Error.  Invalid address or range.
	    catch (Exception e)
	    {
		throw new InvalidCommandUseException("Invalid range or value or incorrect use of SET command.");
	    }
	}
        else
	{
	    // Error.  Invalid use of SET.
            throw new InvalidCommandUseException("Invalid use of SET command.");
	}

	// Output done message.
        output.append("* SET DONE");
    }
}
