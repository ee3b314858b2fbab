package SelvaTia;

import java.util.Vector;

/**
 * List of guard expressions, kept in the order they were added.
 */
public class GuardList
{
    public static final int SUCCESS = 0;
    public static final int ERR_INVALID_INDEX = -3;

    private Vector vGuards = new Vector();

    public void addGuard(GuardExpression guardExpression)
    {
        vGuards.add(guardExpression);
    }

    /**
     * Takes a position in the list; entries after it shift down by one.
     */
    public int iRemoveGuard(int iIndex)
    {
        // Negative positions and positions at or past the size are both rejected.
        if (iIndex < 0 || iIndex >= vGuards.size())
            return ERR_INVALID_INDEX;

        // With two guards, removing 0 moves the second guard to index 0.
        vGuards.removeElementAt(iIndex);

        return GuardList.SUCCESS;
    }

    public Vector vGetGuards()
    {
        // This is the list's own vector, so changes through it change the list.
        return vGuards;
    }
}
