/*
 * Groups entries under a start address and a type code, one of the two TYPE constants, and prints
 * a header line followed by one line per entry.
 */
package SelvaTia;

import java.util.Enumeration;
import java.util.Vector;

public class DataSection
{
    public static final int TYPE_DATA = 0;
    public static final int TYPE_KDATA = 1;
    
    public int iAddress;
    public Vector vDataVector;
    public int iType;
    
    public DataSection(int address, int type)
    {
        iAddress = address;
        vDataVector = new Vector();
        iType = type;
    }
    
    public String toString()
    {
        StringBuffer outBuff = new StringBuffer();
        outBuff.append("--section " + Utility.sAsHexPadded(iAddress,8) + ", " + iType + "--\n");
        Enumeration e = vDataVector.elements();
        while(e.hasMoreElements())
        {
            // Each element must be a DataEntry or this cast throws.
            DataEntry data = (DataEntry)e.nextElement();
            outBuff.append(data + "\n");
        }
        return outBuff.toString();
    }
}
