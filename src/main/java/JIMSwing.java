import QuariLia.TopLevelWindow;

import javax.swing.UIManager;

/**
 * Create a cross-platform / generic Swing runtime tied directly to SelvaTia.
 */


public class JIMSwing
{
    /**
     * Starts the Swing front end; the window's constructor is expected to do all further setup.
     */
    public static void main(String[] args) throws Exception
    {
        try
        {
            // A failure to set the cross-platform look and feel is ignored so the window still
            // opens with the default one.
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        }
        catch (Exception e)
        {
        }
        new TopLevelWindow();
    }
}
