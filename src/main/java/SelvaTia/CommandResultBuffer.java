package SelvaTia;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Collects the response lines produced by a command.  Lines are read back
 * one at a time through sGetNextResponse() until an empty string is
 * returned, indicating the end.
 */
public class CommandResultBuffer
{
    /**
     * Holds response lines in the order they were appended; sGetNextResponse removes from the
     * front, so reading is first-in first-out.
     */
    private Vector vResult;
    
    public CommandResultBuffer()
    {
        vResult = new Vector();
    }

    /**
     * Returns the next string in the vector containing results of the command.
     */
    public String sGetNextResponse()
    {
        String result = "";
        // Reading an empty buffer throws from elementAt, which is caught and turned into the
        // empty-string end marker, so callers cannot tell an appended empty line from the end.
        try
        {
            result = (String)vResult.elementAt(0);
            vResult.removeElementAt(0);
        }
        catch (Exception e)
        {
            result = "";
        }
        return result;
    }

    /**
     * Adds a given result into the buffer.
     */
    public void append(String result)
    {
        vResult.add(result);
    }
    
    /**
     * Returns the contents of the command result buffer as a string,
     * one line per result.
     */
    public String toString()
    {
        StringBuffer sbOutput = null;
        Enumeration enumElements;
        
        try
        {
            enumElements = vResult.elements();
        }
        catch (Exception e)
        {
            return "Error retrieving contents of command result buffer.\n";
        }
        
        sbOutput = new StringBuffer();
        
        // Reads until the enumeration throws NoSuchElementException; each line, including the
        // last, is followed by a newline, and an empty buffer yields an empty string.
        while (true)
        {
            String line = null;
            
            try
            {
                line = (String)enumElements.nextElement();
            }
            catch (NoSuchElementException e)
            {
                break;
            }
            sbOutput.append(line);
            sbOutput.append("\n");
        }
        
        return sbOutput.toString();
    }
}
