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
 * A window showing the state history buffer of the JIMS GUI.
 * 
 */
public class StateHistoryBufferWindow extends JFrame {
   /** The parent top level window */
   private TopLevelWindow parentWindow;
   
   /** The content pane for the window */
   private JPanel contentPane;
   
   /** The scroll pane containing the state history list */
   private JScrollPane statePane;

   /** The list view which contains the state history */
   private JList shbList;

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
    * Constructs a new state history buffer window
    *
    * @param parentWindow
    *        The parent top level window
    * @param commandProcessor
    *        The command processor associated with this instance of the GUI
    */
   public StateHistoryBufferWindow(TopLevelWindow parentWindow,
                             CommandProcessor commandProcessor) {
      super();

      this.parentWindow = parentWindow;

      // Create the state list
      shbList = new JList();
      // Selection and rendering reuse the source list classes, so history entries look and select
      // like source lines.
      shbList.setSelectionModel(new SourceListSelectionModel());
      // A 10-point monospaced font keeps columns in each entry aligned.
      shbList.setCellRenderer(new SourceListCellRenderer(new Font("monospaced",
                                                                  Font.PLAIN,
                                                                  10)));
      statePane = new JScrollPane(shbList,
          ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
          ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      // Simple scroll mode repaints the whole view on every scroll instead of blitting, trading
      // speed for correct redraws.
      statePane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);

      // Save a reference to the command processor
      this.commandProcessor = commandProcessor;

      // Create the content pane and add the JList to it
      contentPane = new JPanel();
      contentPane.setLayout(new BorderLayout());
      contentPane.add(statePane, BorderLayout.CENTER);
      // The empty border panels act as margins around the list.
      contentPane.add(new JPanel(), BorderLayout.NORTH);
      contentPane.add(new JPanel(), BorderLayout.SOUTH);
      contentPane.add(new JPanel(), BorderLayout.EAST);
      contentPane.add(new JPanel(), BorderLayout.WEST);
      // The size chosen by pack() below is replaced by half the parent's width and height, then
      // centred. For example, an 800x600 parent at (100,50) gives a 400x300 window at (300,200).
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
      setTitle("JIMSwing State of History Buffer");
      // The window shows at once but stays empty until updateBuffer() is first called.
      setVisible(true);
   }

   /**
    * Refreshes the list with the state history held by the command
    * processor.
    */
   public void updateBuffer () 
   {
      // The list shows the processor's history as it is at this call; later changes appear only on
      // the next call.
      Vector stateHistory = this.commandProcessor.getStateHistory();
      // setListData wraps the vector in a new list model, replacing any earlier contents and
      // selection.
      shbList.setListData(stateHistory);
      validate();
   }   

   /**
    * Exposes the list so callers can read or change its selection and contents.
    */
   public JList getShbList() 
   {
   	   return this.shbList;
   }
   
}
