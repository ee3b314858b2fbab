/*
 * Non-modal help browser that shows HTML pages from a help folder in a read-only JEditorPane and
 * keeps its own navigation history. backList works as a stack of visited URLs. Following a link or
 * pressing Home pushes the page being left, and Back pops the most recent entry and shows it.
 * contentsURL records the page loaded when the window is built, so Home can return to it. Load
 * failures are only reported on standard error and leave the current page in place.
 */
package QuariLia;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.text.html.HTMLEditorKit;

public class HelpWindow extends JFrame implements HyperlinkListener, ActionListener
{
    private JButton backButton;
    private JButton contentsButton;
    private JButton closeButton;
    /**
     * Stack of previously shown URLs, with the newest at the end.
     */
    private Vector  backList;
    
    /**
     * Page loaded at construction; Home reloads it.
     */
    private URL contentsURL;
    
    private TopLevelWindow parentWindow;
    private JEditorPane helpContents;
    private JScrollPane scroller;

    public HelpWindow(TopLevelWindow parentWindow)
    {
        this.parentWindow = parentWindow;
        backList = new Vector();

        contentsButton = new JButton("Home");
        contentsButton.addActionListener(this);

        backButton = new JButton("Back");
        backButton.addActionListener(this);

        closeButton = new JButton("Close");
        closeButton.addActionListener(this);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0,5,10,5));
        buttonPanel.add(contentsButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(5,10)));
        buttonPanel.add(backButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(5,10)));
        buttonPanel.add(closeButton);

        helpContents = new JEditorPane();
        // This pane is kept only if the next constructor call throws; otherwise the assignment
        // below replaces it.
        helpContents.setEditorKit(new HTMLEditorKit());
        
        try {
            // Builds a relative file URL naming help.html in a help folder, using the platform's
            // file separator.
            helpContents = new JEditorPane("file:." + System.getProperty("file.separator") + "help" + System.getProperty("file.separator") + "help.html");
            // Not reached if the page fails to load, so contentsURL stays null in that case.
            contentsURL = helpContents.getPage();
        } catch(IOException e) {
            System.err.println("Error opening help file in HelpWindow constructor.");
        }
        helpContents.setSelectionColor(MetalLookAndFeel.getWhite());
        helpContents.setEditable(false);
        // Link clicks in the pane are routed to hyperlinkUpdate, which does the page loading.
        helpContents.addHyperlinkListener(this);
        
        scroller = new JScrollPane(helpContents,
                                   ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                   ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scroller.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
        
        Container centerPanel = new JPanel();
        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
        centerPanel.add(buttonPanel);
        centerPanel.add(scroller);

        Container contentPanel = new JPanel();
        contentPanel.setLayout(new BorderLayout());
        contentPanel.add(centerPanel, BorderLayout.CENTER);
        // Empty panels act as margins around the center panel
        contentPanel.add(new JPanel(), BorderLayout.NORTH);
        contentPanel.add(new JPanel(), BorderLayout.SOUTH);
        contentPanel.add(new JPanel(), BorderLayout.EAST);
        contentPanel.add(new JPanel(), BorderLayout.WEST);
        setContentPane(contentPanel);

        pack();
        // Resizes to half the parent's width and height after pack, so setLocation below centers
        // with the final size.
        setSize(parentWindow.getWidth()/2, parentWindow.getHeight()/2);
        setResizable(true);
        setLocation(new Point(parentWindow.getX() + ((parentWindow.getWidth()-this.getWidth())/2), parentWindow.getY() + ((parentWindow.getHeight()-this.getHeight())/2)));
        setTitle("JIMSwing Help");

        setVisible(true);
    }

    /*
     * This method is called by the editor pane when a hypertext
     * link is selected by the user.
     */
    public void hyperlinkUpdate(HyperlinkEvent e) 
    {
        HyperlinkEvent.EventType type = e.getEventType();
        // Only clicks are handled; hover events entering or leaving a link are ignored.
        if(type == HyperlinkEvent.EventType.ACTIVATED) {
            try {
                // The current page is pushed before the new one loads, so a failed load still
                // leaves an entry for Back.
                backList.addElement(helpContents.getPage());
                helpContents.setPage(e.getURL());
            } catch(Exception ex) {
                //Some kind of error occured
                System.err.println("Error opening html file in HelpWindow.hyperlinkUpdate.");
            }
        }
    }

    /*
     * This method handles the back, contents and close button
     * events.  The back button moves backwards through the list
     * of html files that the user has visited.  The contents
     * button takes the user back to the main page of the help
     * html files (help.html).
     */
    public void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();
        
        // Back does nothing when the history is empty, so it cannot pop past the first page.
        if (src == backButton && backList.size() != 0) {
            // Removes the newest entry; it is gone from the history even if loading it fails.
            URL backURL = (URL)backList.remove(backList.size()-1);
            try {
                helpContents.setPage(backURL);
            } catch (Exception exc) {
                System.err.println("Error opening html file in HelpWindow.hyperlinkUpdate.");
            }
        }
        
        if (src == contentsButton) {
            try {
                // Home also pushes the current page, so Back can return from the contents page;
                // nothing is pushed when the contents page cannot be shown.
                URL currentURL = helpContents.getPage();
                helpContents.setPage(contentsURL);
                backList.addElement(currentURL);
            } catch (IOException ex) {
                System.err.println("Error opening html file in HelpWindow.actionPerformed.");
            }
        }
        
        if (src == closeButton) {
            // Closes only this window, since the help browser is a separate frame.
            dispose();
        }
    }
}
