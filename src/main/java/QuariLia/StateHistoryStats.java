package QuariLia;

import SelvaTia.CommandProcessor;
import SelvaTia.CommandResultBuffer;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Point;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

/**
 * A window showing state history statistics of the JIMS GUI.
 * 
 */
public class StateHistoryStats extends JFrame {
   /** The parent top level window */
   private TopLevelWindow parentWindow;
   
   /** The content pane for the window */
   private JPanel contentPane;
   
   /** The scroll pane containing the statistics list */
   private JScrollPane statePane;

   /** The list view which contains the statistics */
   private JList shsList;

   /** 
    * The command processor associated with this instance of the GUI.  Used
    * primarily to invoke commands.
    */
   private CommandProcessor commandProcessor;
   
   /**
    * The result dispatcher (a command result buffer) that stores the return
    * values from commands.
    */
   private CommandResultBuffer commandResultBuffer;

   /**
    * Constructs a new state history statistics window
    *
    * @param parentWindow
    *        The parent top level window
    * @param commandProcessor
    *        The command processor associated with this instance of the GUI
    */
   public StateHistoryStats(TopLevelWindow parentWindow,
                             CommandProcessor commandProcessor) {
      super();

      this.parentWindow = parentWindow;

      // Create the state list
      shsList = new JList();
      // Uses the same selection and rendering as the source list, so entries behave like source
      // lines.
      shsList.setSelectionModel(new SourceListSelectionModel());
      shsList.setCellRenderer(new SourceListCellRenderer(new Font("monospaced",
                                                                  Font.PLAIN,
                                                                  10)));
      statePane = new JScrollPane(shsList,
          ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
          ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      // Simple scroll mode repaints the whole view on every scroll rather than blitting.
      statePane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);

      // Save a reference to the command processor
      this.commandProcessor = commandProcessor;

      // Create the content pane and add the JList to it
      contentPane = new JPanel();
      contentPane.setLayout(new BorderLayout());
      contentPane.add(statePane, BorderLayout.CENTER);
      // The empty border panels leave a margin around the list.
      contentPane.add(new JPanel(), BorderLayout.NORTH);
      contentPane.add(new JPanel(), BorderLayout.SOUTH);
      contentPane.add(new JPanel(), BorderLayout.EAST);
      contentPane.add(new JPanel(), BorderLayout.WEST);
      // pack() below is followed by setSize, so the final size is always half the parent's width
      // and height, centred on the parent. For example, a 1000x700 parent at (0,0) gives a 500x350
      // window at (250,175).
      setContentPane(contentPane);

      // Pack the window (to get it to size itself)
      pack();

      // Set the size of the state window to be one fourth the size of parent
      setSize(parentWindow.getWidth() / 2, parentWindow.getHeight() / 2);

      // Allow window to be resized
      setResizable(true);

      // Place the state window directly in the middle of the parent window
      setLocation(new Point(parentWindow.getX() + (parentWindow.getWidth() -
                                                    getWidth()) / 2,
                            parentWindow.getY() + (parentWindow.getHeight() -
                                                   getHeight()) / 2));

      // Set the window title and make it visible
      setTitle("JIMSwing State of History Statistics");
      // The window shows at once but stays empty until updateBuffer() is first called.
      setVisible(true);
   }

   /**
    * Refreshes the list with the lines of a STATUS command.
    */
   public void updateBuffer () 
   {
      commandResultBuffer = this.commandProcessor.processCommand("STATUS");
      Vector stats = new Vector();
      String temp;
      while(!(temp = commandResultBuffer.sGetNextResponse()).equals("* STATUS DONE"))
         stats.add(temp);
      shsList.setListData(stats);
      validate();
   }   

   /**
    * Exposes the list so callers can fill or query it directly.
    */
   public JList getShsList() 
   {
   	   return this.shsList;
   }
   
}
