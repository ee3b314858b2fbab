/*
 * Pairs an address with data text, printed bracketed with the address as padded hex.
 */
package SelvaTia;

public class DataEntry
{
    public int iAddress;
    public String sData;
    
    public DataEntry(int address)
    {
        iAddress = address;
    }
    
    public String toString()
    {
        return "[" + Utility.sAsHexPadded(iAddress,8) + "," + sData + "]";
    }
}
