/*
 * Keeps a set of breakpoint addresses, in no order, in an int array that grows as needed.
 * iArrayTop is the index of the last used slot, so the count is iArrayTop + 1 and -1 means empty.
 * Adding rejects an address already present and doubles the array when it is full. Removing takes
 * a position in the current array order, not an address, and shifts later entries down. Callers
 * get a copy of the used slots.
 */
package SelvaTia;

public class BreakpointList
{
    public static final int SUCCESS = 0;
    public static final int ERR_DUPLICATE_BREAKPOINT = -1;
    public static final int ERR_UNKNOWN = -2;
    public static final int ERR_INVALID_INDEX = -3;

    private int[] iaBreakpoint;
    private int iArrayTop;

    /**
     * Starting capacity; each growth doubles it, so 2, 4, 8 and so on.
     */
    private int iArrayCapacity = 2;

    public BreakpointList()
    {
        iaBreakpoint = new int[iArrayCapacity];
        iArrayTop = -1;
    }

    private int iNumBreakpoints()
    {
        return iArrayTop + 1;
    }

    private void makeBreakpointArrayLarger()
    {
        makeBreakpointArrayLarger(2); // default capacity doubling
    }

    private void makeBreakpointArrayLarger(int iFactor)
    {
        iArrayCapacity *= iFactor;

        int[] iaTemp = new int[iArrayCapacity];
        int iCount = iNumBreakpoints();
        for (int i=0; i<iCount; i++)
        {
            iaTemp[i] = iaBreakpoint[i];
        }

        iaBreakpoint = iaTemp;
    }

    public boolean isBreakpoint(int iAddress)
    {
        int iCount = iNumBreakpoints();
        for (int i=0; i<iCount; i++)
        {
            if (iaBreakpoint[i] == iAddress)
                return true; // we assume no duplicate entries
        }

        return false;
    }

    public int iRemoveBreakpoint(int iIndex)
    {
        // Valid positions run from 0 to iArrayTop.
        if (iIndex < 0 || iIndex > iArrayTop)
            return ERR_INVALID_INDEX;

        // shift the following entries down by one

        if (iIndex < iArrayTop)
        {
            // Example: with [A, B, C], removing position 0 copies B into slot 0 and C into slot 1.
            // The top then drops to 1, so the stale slot 2 is ignored.
            for (int i=iIndex+1; i<=iArrayTop; i++)
            {
                iaBreakpoint[i-1] = iaBreakpoint[i];
            }
        }

        iArrayTop --;

        return BreakpointList.SUCCESS;
    }

    public int iAddBreakpoint(int iAddress)
    {
        // if breakpoint already exists, return an error:
        if (isBreakpoint(iAddress))
            return ERR_DUPLICATE_BREAKPOINT;

        // if the array is full,  make it twice as large:
        if (iArrayTop + 1 == iArrayCapacity)
        {
            // The array is full when the count equals the capacity. For example, the third add at
            // capacity 2 grows the array to 4 first.
            try
            {
                makeBreakpointArrayLarger();
            }
            catch (Exception e)
            {
                return ERR_UNKNOWN;
            }
        }

        // append at the end (unsorted)
        iArrayTop ++;
        iaBreakpoint[iArrayTop] = iAddress;

        return BreakpointList.SUCCESS;
    }

    public int[] iaGetBreakpoints()
    {
        // now we need to copy them into an array:
        int[] iaReturn = null;
        int iCount = iNumBreakpoints();
        // An empty list yields null rather than a zero-length array, so callers must check for
        // null.
        if (iCount > 0)
        {
            iaReturn = new int[iCount];
            for (int i=0; i<iCount; i++)
            {
                iaReturn[i] = iaBreakpoint[i];
            }

            return iaReturn;
        }

        return iaReturn; // == null
    }
}
