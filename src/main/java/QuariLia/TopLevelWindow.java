package QuariLia;

import SelvaTia.Assembler;
import SelvaTia.CommandOutput;
import SelvaTia.CommandProcessor;
import SelvaTia.CommandResultBuffer;
import SelvaTia.Utility;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class TopLevelWindow extends JFrame implements ActionListener, MenuListener, WindowListener, ComponentListener, InternalFrameListener
{
    //  TopLevelWindow:  Constructor
    //
    //  Create this value-added extension to the JFrame class:
    //  Obtain default frame size and position data from an external configuration
    //  file.  If it does not exist, create one with default data.  Then add menus,
    //  a desktopPane, a toolbar, and the other JIMSwing GUI components to this frame,
    //  lay them out, and then open the frame.

    public TopLevelWindow()
    {
        //  Show the splash screen while starting up:
        Splashscreen sign = new Splashscreen();

        fontChoice = "monospaced";
        siChoice = "10";
        stChoice = 0;

        //  Flag initializations:
        shouldRun = false;         //  Simulator is not running
        SimRunning = false;        //  Run not initiated
        fileLoaded = false;        //  File not loaded
        showSHB = false;           //  Don't show the State of History Buffer window
        showSHS = false;           //  Don't show the History Statistics window

        //  Create the menu bar:
        this.menuBar = new JMenuBar();
        //  Populate it with menus like File, Simulator, and Windows:
        this.setUpMenus();
                  
        //  Create the tool bar:
        this.toolBar = new JToolBar();
        //  Populate it with buttons:
        this.setUpToolBar();

        this.contentPane = new JPanel();
        this.fontPanel = new JPanel();

        contentPane.setLayout(new BoxLayout(contentPane,BoxLayout.Y_AXIS));
        this.topInsets = this.getInsets();
        this.setContentPane(contentPane);

        this.fontPanel.setLayout(new GridLayout(2,3));
        
        this.fontLabel = new JLabel();
        this.fontLabel.setText("Fonts");
        this.fontLabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.fontPanel.add(fontLabel);

        this.sizeLabel = new JLabel();
        this.sizeLabel.setText("Sizes");
        this.sizeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.fontPanel.add(sizeLabel);

        this.styleLabel = new JLabel();
        this.styleLabel.setText("Styles");
        this.styleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.fontPanel.add(styleLabel);
        
        GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        
        String[] fontNames = environment.getAvailableFontFamilyNames();
        Vector fontNamesV = new Vector<String>();

        //  Skip the font family at index 0:
        for(int i=1;i<fontNames.length;i++)
            fontNamesV.addElement(fontNames[i]);

        this.FontBox = new JComboBox(fontNamesV);
        this.FontSizeBox = new JComboBox();
        this.FontStyleBox = new JComboBox();

        this.FontBox.setMaximumRowCount(9);
        this.FontBox.addActionListener(this);
        this.fontPanel.add(FontBox);

        FontSizeBox = new JComboBox(new Object[]{"10","12","14","16","18","20","22"});
        this.FontSizeBox.setMaximumRowCount(9);
        this.FontSizeBox.addActionListener(this);
        this.fontPanel.add(FontSizeBox);

        FontStyleBox = new JComboBox(new Object[]{"PLAIN","BOLD","ITALIC","BOLD & ITALIC"});
        this.FontStyleBox.setMaximumRowCount(9);
        this.FontStyleBox.addActionListener(this);
        this.fontPanel.add(FontStyleBox);

        this.fontPanel.setAlignmentX(LEFT_ALIGNMENT);
        
        //  Add the menu bar to our frame:
        this.setJMenuBar(menuBar);

        contentPane.add(toolBar);
        contentPane.add(fontPanel);

        // pack() gives the menu bar, tool bar and font panel their real heights, which the
        // corrections below are taken from.
        this.pack();  //  Shrink the window before trying to resize it...

        //  Corrections for the window decorations, menu bar, tool bar and font panel,
        //  used to derive the default desktop size:
        xCorrection = topInsets.left+topInsets.right;
        yCorrection = topInsets.top+topInsets.bottom+menuBar.getHeight()+toolBar.getHeight()+fontPanel.getHeight();

        //  Look for an external configuration file on disk:
        loadConfig();
        
        //  Now that the external configuration file has been processed, set up the menus:
        setUpMenuItems();

        //  Create the desktop pane:
        this.desktopPane = new JDesktopPane();
        desktopPane.setBackground(java.awt.Color.gray);
        // A null layout leaves the internal windows at the bounds set from the configuration.
        desktopPane.setLayout(null);   //  We'll set bounds of windows ourself
        desktopPane.setBorder(BorderFactory.createLineBorder(java.awt.Color.black));

        this.desktopInsets = desktopPane.getInsets();

        contentPane.add("Center",desktopPane);

        //  Each of the windows is set up as follows:
        //  registerWindow:  a JInternalFrame
        //  registerList:
        //       a JList
        //            with a model that implements ListSelectionModel -- set to SourceListSelectionModel
        //            with a cell renderer that implements ListCellRenderer -- set to SourceListCellRenderer
        //       Put the JList into a JScrollPane.
        //       Set the horizontal and vertical scrollbar policies as desired.
        //       Set the scroll mode to simple scroll mode.
        //       Put the scroll pane into the internal frame's contentPane.
        //
        //  For example, the register window...

        this.registerWindow = new JInternalFrame("Registers",true,false,true,true);
        this.registerWindow.setBounds(registersX,registersY,registersWidth,registersHeight);

        this.registerList = new JList();
        this.registerList.setSelectionModel(new SourceListSelectionModel());
        this.registerList.setCellRenderer(new SourceListCellRenderer
                                            (new java.awt.Font("monospaced",java.awt.Font.PLAIN,10)));

        this.registerPane = new JScrollPane(registerList,
                                            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.registerPane.setSize(registerWindow.getContentPane().getWidth(),registerWindow.getContentPane().getHeight());
        this.registerPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);

        registerWindow.getContentPane().add(registerPane);

        registerWindow.addComponentListener(this);
        registerWindow.addInternalFrameListener(this);
        
        //  The memory window:

        this.memoryWindow = new JInternalFrame("Memory",true,false,true,true);
        this.memoryWindow.setBounds(memoryX,memoryY,memoryWidth,memoryHeight);

        this.memoryList = new JList();
        this.memoryList.setSelectionModel(new SourceListSelectionModel());
        this.memoryList.setCellRenderer(new SourceListCellRenderer
                                        (new java.awt.Font("monospaced",java.awt.Font.PLAIN,10)));

        this.memoryPane = new JScrollPane(memoryList,
                                          ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                          ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.memoryPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);

        memoryWindow.getContentPane().add(memoryPane);

        this.memoryWindow.addComponentListener(this);
        this.memoryWindow.addInternalFrameListener(this);

        //  The source window:

        this.sourceWindow = new JInternalFrame("Source",true,false,true,true);
        this.sourceWindow.setBounds(sourceX,sourceY,sourceWidth,sourceHeight);

        this.sourceList = new JList();
        this.sourceList.setSelectionModel(new SourceListSelectionModel());
        //  Create new cell renderer and set the font:
        this.sourceList.setCellRenderer(new SourceListCellRenderer
                                        (new java.awt.Font("monospaced",java.awt.Font.PLAIN,10)));

        this.sourcePane = new JScrollPane(sourceList,
                                          ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                          ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.sourcePane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);

        sourceWindow.getContentPane().add(sourcePane);

        //  Set up the appropriate event listeners:
        this.sourceWindow.addComponentListener(this);
        this.sourceWindow.addInternalFrameListener(this);

        //  The console window:
        
        this.consoleWindow = new JInternalFrame("Console",true,false,true,true);
        this.consoleWindow.setBounds(consoleX,consoleY,consoleWidth,consoleHeight);

        this.consoleText = new JTextArea();
        this.consoleText.setEditable(false);
        this.consoleText.setFont(new java.awt.Font("monospaced",java.awt.Font.PLAIN,10));
        
        this.consolePane = new JScrollPane(consoleText,
                                           ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                           ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.consolePane.setSize(consoleWindow.getContentPane().getWidth(),consoleWindow.getContentPane().getHeight());
        this.consolePane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);

        consoleWindow.getContentPane().add(consolePane);

        //  Set up the appropriate event listeners:
        this.consoleWindow.addComponentListener(this);
        this.consoleWindow.addInternalFrameListener(this);

        //  Add the windows to the desktopPane:
        desktopPane.add(registerWindow);
        desktopPane.add(memoryWindow);
        desktopPane.add(sourceWindow);
        desktopPane.add(consoleWindow);

        //  Set their state based on their initial settings (read from the config file)
        try
        {  registerWindow.setIcon(registerWindowIsIcon);
            memoryWindow.setIcon(memoryWindowIsIcon);
            sourceWindow.setIcon(sourceWindowIsIcon);
            consoleWindow.setIcon(consoleWindowIsIcon);
        }
        catch(java.beans.PropertyVetoException pve)
        {  System.err.println("Error setting iconified/deiconified state of internal frames in TopLevelWindow constructor.");
        }


        //  Make the windows visible:
        registerWindow.setVisible(true);
        memoryWindow.setVisible(true);
        sourceWindow.setVisible(true);
        consoleWindow.setVisible(true);

        //  Reset our current simulator (and set the PC):
        this.performReset();

        //  Set location, size, and title:
        this.setLocation(applicationX,applicationY);
        this.setSize(applicationWidth,applicationHeight);
        this.setResizable(true);
        this.setTitle("JIMSwing Release 2.0");
        
        //  Close the JIMSwing splashscreen:
        sign.dispose();

        //  Finally, show the frame!
        this.setVisible(true);

        //  After the frame is visible, set one of the windows as the 
        //  "selected" window:
        try
        {  this.registerWindow.setSelected(true);
            this.memoryWindow.setSelected(false);
            this.sourceWindow.setSelected(false);
            this.consoleWindow.setSelected(false);
        }
        catch(java.beans.PropertyVetoException pve)
        {  System.err.println("Error setting selected internal frame in TopLevelWindow constructor.");
        }
        
        //  Record the desktop size:
        this.desktopPaneWidth = desktopPane.getWidth();
        this.desktopPaneHeight = desktopPane.getHeight();

        //  Set up the event listeners for this JFrame:
        this.addWindowListener(this);
        this.addComponentListener(this);
    }

    private void performBackStep(boolean dis)
    //  Do one UNDO and show what happened:
    {  commandResultBuffer = commandProcessor.processCommand("UNDO 1");
        // An error or exception while undoing stops any run and forces the displays to refresh,
        // even when dis was false.
        String temp1 = commandResultBuffer.sGetNextResponse();

        //  Show output:
        if(temp1.startsWith("* UNDO OUTPUT"))
        {  commandResultBuffer = commandProcessor.processCommand("OUTPUT");
            temp1 = commandResultBuffer.sGetNextResponse();
            if(temp1.equals("* OUTPUT OK"))
            {  StringBuffer sb = ((CommandOutput)commandProcessor.getLastCommand()).sbGetOutput();
                consoleText.append(sb.toString());
            }
            this.validate();
        }

        if(temp1.startsWith("* UNDO EXCEPTION"))
        {  JOptionPane.showMessageDialog(this,"Error encountered.","Error",JOptionPane.ERROR_MESSAGE);
            shouldRun = false;
            dis = true;
        }

        if(temp1.startsWith("* UNDO ERR"))
        {  JOptionPane.showMessageDialog(this,"Error encountered.","Error",JOptionPane.ERROR_MESSAGE);
            shouldRun = false;
            dis = true;
        }
        
        //  Display changes in machine state:
        this.updateConsole();

        if(dis)
        {  this.updateMemory();
            this.updateRegisters();
            this.highlightSourceLine(getRegisterValue("GPR","$PC"));
        }
        
        this.validate();
    }
    

    private void performForwardStep(boolean dis)
    //  Do one STEP and show what happened:
    //    If output is pending, append it to the console.
    //    If input is requested, read it from the user.
    //    If an exit() system call is encountered,
    //        do an UNDO 1, display a message, and unset shouldRun flag.
    //    If a breakpoint, guard expression, or error is encountered,
    //        display a message and unset shouldRun flag.
    //  @param dis Update displays after the step?
    {  commandResultBuffer = commandProcessor.processCommand("STEP 1");
        // The first response decides the outcome. Exception 4 means output is pending, 5 means
        // input is requested and 6 means an exit call was made. Breakpoint, guard, any other
        // exception and error stop any run and force a display refresh.
        String temp1 = commandResultBuffer.sGetNextResponse();

        //  Display any output:
        if(temp1.startsWith("* STEP EXCEPTION 4"))
        {  commandResultBuffer = commandProcessor.processCommand("OUTPUT");
            temp1 = commandResultBuffer.sGetNextResponse();
            if(temp1.equals("* OUTPUT OK"))
            {  StringBuffer sb = ((CommandOutput)commandProcessor.getLastCommand()).sbGetOutput();
                consoleText.append(sb.toString());
            }
            this.validate();
        }

        //  Read data from console:
        if(temp1.startsWith("* STEP EXCEPTION 5"))
        {  shouldRun = false;
            this.highlightSourceLine(getRegisterValue("GPR","$PC"));
            this.validate();

            //  Read data from user:
            InputDialog input = new InputDialog(this,commandProcessor);
            temp1 = input.getReturnValue();
            if((temp1 != null) && (temp1.equals("* INPUT DONE")))
            {  consoleText.append(input.getText()+"\n");
                shouldRun = true;
            }
        }
        
        // An exit step is undone straight away, so the machine stays on the exit instruction and
        // stepping forward reaches it again.
        if(temp1.startsWith("* STEP EXCEPTION 6"))
        //  UNDO 1 in this case to undo the exit syscall:
        {  shouldRun = false;
            dis = true;
            performBackStep(true);
            JOptionPane.showMessageDialog(this,"Exit system call encountered.","System call exit",JOptionPane.INFORMATION_MESSAGE);
        }

        //  Any other exception (a break, an overflow, an invalid opcode) stops a run too:
        if(temp1.startsWith("* STEP EXCEPTION") && !temp1.startsWith("* STEP EXCEPTION 6"))
        {  shouldRun = false;
            dis = true;
            JOptionPane.showMessageDialog(this,temp1,"Exception",JOptionPane.ERROR_MESSAGE);
        }

        if(temp1.startsWith("* STEP BREAKPOINT"))
        {  shouldRun = false;
            dis = true;
            JOptionPane.showMessageDialog(this,"Breakpoint encountered.","Breakpoint",JOptionPane.INFORMATION_MESSAGE);
        }

        if(temp1.startsWith("* STEP ERR"))
        {  shouldRun = false;
            dis = true;
            JOptionPane.showMessageDialog(this,temp1,"Error",JOptionPane.ERROR_MESSAGE);
        }

        if(temp1.startsWith("* STEP GUARD"))
        {  shouldRun = false;
            dis = true;
            JOptionPane.showMessageDialog(this,"Guard expression encountered.","Guard",JOptionPane.INFORMATION_MESSAGE);
        }

        //  Display changes in machine state:
        this.updateConsole();

        if(dis)
        {  this.updateMemory();
            this.updateRegisters();
            this.highlightSourceLine(getRegisterValue("GPR","$PC"));
        }

        this.validate();
    }

    /*****  ActionListener interface implementation:  *****/

    public void actionPerformed(ActionEvent e)
    //  Decides which button or menu item triggered the event, and does the
    //  appropriate thing.
    {  Object eventSource = e.getSource();

        //  File menu:
        if(eventSource == exit)
        {  performExit();
        }

        //  Window menu:
        if(eventSource == resetAllWindows)
        {  int restore = JOptionPane.showConfirmDialog(this,"Reset all windows?","Confirm",JOptionPane.YES_NO_OPTION);
            if(restore == JOptionPane.YES_OPTION)
                restoreWindows();
        }

        //  Simulator menu:

        if((eventSource == settings)||(eventSource == settingsButton))
        {  new SettingsDialog(this,GPRHex,SFPHex,DFPHex,ignoreInvalidAT);
        }

        //  Window menu:

        if(eventSource == showRegisterWindow)
        {  try
            {  registerWindow.setIcon(!showRegisterWindow.isSelected());
            }

            catch(java.beans.PropertyVetoException pve)
            {  System.err.println("Error iconifying/deiconifying window in TopLevelWindow.actionPerformed.");
            }
        }

        if(eventSource == showMemoryWindow)
        {  try
            {  memoryWindow.setIcon(!showMemoryWindow.isSelected());
            }

            catch(java.beans.PropertyVetoException pve)
            {  System.err.println("Error iconifying/deiconifying window in TopLevelWindow.actionPerformed.");
            }
        }

        if(eventSource == showSourceWindow)
        {  try
            {  sourceWindow.setIcon(!showSourceWindow.isSelected());
            }

            catch(java.beans.PropertyVetoException pve)
            {  System.err.println("Error iconifying/deiconifying window in TopLevelWindow.actionPerformed.");
            }
        }

        if(eventSource == showConsoleWindow)
        {  try
            {  consoleWindow.setIcon(!showConsoleWindow.isSelected());
            }

            catch(java.beans.PropertyVetoException pve)
            {  System.err.println("Error iconifying/deiconifying window in TopLevelWindow.actionPerformed.");
            }
        }

        if(eventSource == showSHBWindow)
        {  if(fileLoaded == true)
            {  showSHB = true;
                SHB = new StateHistoryBufferWindow(this,commandProcessor);
                SHB.updateBuffer();
            }
            else
                JOptionPane.showMessageDialog(this,"No file is loaded.","Error",JOptionPane.ERROR_MESSAGE);

        }

        if(eventSource == showSHSWindow)
        {  if(fileLoaded == true)
            {  showSHS = true;
                SHS = new StateHistoryStats(this,commandProcessor);
                SHS.updateBuffer();
            }
            else
                JOptionPane.showMessageDialog(this,"No file is loaded.","Error",JOptionPane.ERROR_MESSAGE);

        }

        //  Help menu:
        if(eventSource == about)
        {  JOptionPane.showMessageDialog(this
            ,"JIMSwing Release 2.0\nPat Doe, 2002\nExample Institute\n\nAn extension of JIMSwing Release 1.0\nSam Roe, 2001\nExample Institute\n\nAn extension of JIMS Release 1\nLee Poe, 2001\nExample Institute\n",
            "About JIMSwing",JOptionPane.INFORMATION_MESSAGE);
        }

        if(eventSource == helpContents)
        {  new HelpWindow(this);
        }

        //  Simulator menu:
        if(eventSource == commandConsole)
        {  new CommandConsoleWindow(this, this.commandProcessor);
        }

        if(eventSource == status)
        {  commandResultBuffer = commandProcessor.processCommand("STATUS");

            String temp;
            StringBuffer sb = new StringBuffer();

            while(!(temp = commandResultBuffer.sGetNextResponse()).equals("* STATUS DONE"))
                sb.append(temp+"\n");

            JOptionPane.showMessageDialog(this,sb.toString(),"Simulator status",JOptionPane.INFORMATION_MESSAGE);
        }
        
        if(eventSource == reset)
        {  //  Do the reset.  Do what performReset() does, but also:
            //  Display an informative message about simulator status:
            if(this.performReset())
            {  JOptionPane.showMessageDialog(this,"Simulator reset.","Reset status",JOptionPane.INFORMATION_MESSAGE);
            }
        }

        if(eventSource == reload)
        {  //  No file to reload?
            // loadedFile stays -1 until a file has been opened, so reload has nothing to use.
            if(loadedFile == -1)
            {  JOptionPane.showMessageDialog(this,"No file to reload!","Reload status",JOptionPane.INFORMATION_MESSAGE);
            }

            //  Reload it:
            else if(this.performReload())
            {  JOptionPane.showMessageDialog(this,"File "+lastFileOpened[loadedFile]+" reloaded.","Reload status",JOptionPane.INFORMATION_MESSAGE);
            }
        }

        if((eventSource == this.runF) || (eventSource == this.goFButton))
        //  Execute simulator forward until stop, exception, etc.
        {  if((shouldRun) || (!fileLoaded))
            {  JOptionPane.showMessageDialog(this,"No file to run.","Error",JOptionPane.ERROR_MESSAGE);
            }
            else
            {  shouldRun = true;
                // The thread constructor sets SimRunning to true, and the line after start() sets
                // it back to false. The thread loops only while shouldRun stays true.
                simExecutionThread = new runThread(this,"JIMSwing running",true,false);
                simExecutionThread.start();
                //  Have the multi-step flag false
                SimRunning = false;
            }

            //  Update state history buffer window and stats, if we're showing them:
            if(showSHB)
                SHB.updateBuffer();

            if(showSHS)
                SHS.updateBuffer();
        }

        if((eventSource == this.runB) || (eventSource == this.goBButton))
        //  Execute simulator backward until start of program reached:
        {  if((shouldRun) || (!fileLoaded))
            {  JOptionPane.showMessageDialog(this,"No file to run.","Error",JOptionPane.ERROR_MESSAGE);
            }
            else
            {  shouldRun = true;
                simExecutionThread = new runThread(this,"JIMSwing running",false,false);
                simExecutionThread.start();
                //  Have the multi-step flag false
                SimRunning = false;
            }

            //  Update state history buffer window and stats, if we're showing them:
            if(showSHB)
                SHB.updateBuffer();

            if(showSHS)
                SHS.updateBuffer();
        }

        if(eventSource == this.slowRunF)
        {  if((shouldRun) || (!fileLoaded))
            {  JOptionPane.showMessageDialog(this,"No file to run.","Error",JOptionPane.ERROR_MESSAGE);
            }
            else
            {  SlowRunDialog srd = new SlowRunDialog(this,commandProcessor);
                this.validate();
                int returnValue = srd.getReturnValue();
                simExecutionThread = new runThread(this,"JIMSwing running",true,true);

                //  Interval of zero becomes one; a negative value cancels:
                if(returnValue == 0)
                    simExecutionThread.slp = 1;
                else if(returnValue < 0)
                    return;
                else
                    simExecutionThread.slp = returnValue;

                shouldRun = true;
                simExecutionThread.start();
                //  Have the multi-step flag false
                SimRunning = false;
            }
        }

        if(eventSource == this.slowRunB)
        {  if((shouldRun) || (!fileLoaded))
            {  JOptionPane.showMessageDialog(this,"No file to run.","Error",JOptionPane.ERROR_MESSAGE);
            }
            else
            {  SlowRunDialog srd = new SlowRunDialog(this,commandProcessor);
                this.validate();
                        
                int returnValue = srd.getReturnValue();
                simExecutionThread = new runThread(this,"JIMSwing running",false,true);

                //  Interval of zero becomes one; a negative value cancels:
                if(returnValue == 0)
                    simExecutionThread.slp = 1;
                else if(returnValue < 0)
                    return;
                else
                    simExecutionThread.slp = returnValue;

                shouldRun = true;
                simExecutionThread.start();
                //  Have the multi-step flag false
                SimRunning = false;
            }
        }

        if((eventSource == this.stop) || (eventSource == this.stopButton))
        //  Flip shouldRun to stop multi-step running simulator:
        {  if((!shouldRun) || (!fileLoaded))
                JOptionPane.showMessageDialog(this,"Simulator not running.","Error",JOptionPane.ERROR_MESSAGE);
            else
            {  shouldRun = false;
                SimRunning = false;

                //  Update displays (a running thread does it itself after its last step, so
                //  that the two never use the command processor at once):
                if((simExecutionThread == null) || (!simExecutionThread.isAlive()))
                {  this.updateMemory();
                    this.updateRegisters();
                    this.highlightSourceLine(getRegisterValue("GPR","$PC"));
                }

                JOptionPane.showMessageDialog(this,"Simulator stopped.","Stop status.",JOptionPane.INFORMATION_MESSAGE);
            }
        }

        if((eventSource == this.multipleStepF)||(eventSource == this.multiStepForwardButton))
        {  if(!SimRunning)
            //  If there is a simulation that was stopped while in the middle of a
            //  multi-run or the simulation wasn't ever started, set the flag to unpressed
                shouldRun = false;

            if((shouldRun)||(!fileLoaded))
                JOptionPane.showMessageDialog(this,"No file to simulate.","Error",JOptionPane.ERROR_MESSAGE);
            else
            {  MultistepForwardDialog gsfd = new MultistepForwardDialog(this,commandProcessor);
                this.validate();
                        
                int returnValue = gsfd.getReturnValue();

                // The loop does returnValue-1 steps without redrawing, then the last step with
                // redrawing. For example, entering 3 makes 3 steps in all. A value of 0 does
                // nothing.
                if(returnValue != 0)
                    //  Cycle through the multi-steps:
                {  for(int count=1;count<returnValue;count++)
                        performForwardStep(false);

                    //  Display changes if we ended gracefully:
                    performForwardStep(true);
                    //  Update state history buffer window and stats, if we're showing them:
                    if(showSHB)
                        SHB.updateBuffer();

                    if(showSHS)
                        SHS.updateBuffer();
                }
            }
        }

        if((eventSource == this.multipleStepB)||(eventSource == this.multiStepBackButton))
        {  if(!SimRunning)
            //  If there is a simulation that was stopped while in the middle of a
            //  multi-run or the simulation wasn't ever started, set the flag to unpressed
                shouldRun = false;

            if((shouldRun)||(!fileLoaded))
                JOptionPane.showMessageDialog(this,"No file to simulate.","Error",JOptionPane.ERROR_MESSAGE);
            else
            {  MultistepBackwardDialog gsbd = new MultistepBackwardDialog(this,commandProcessor);
                this.validate();
                int returnValue = gsbd.getReturnValue();

                if(returnValue != 0)
                    //  Cycle through the multi-steps:
                {  for(int count=1;count<returnValue;count++)
                        performBackStep(false);

                    //  Display changes if we ended gracefully:
                    performBackStep(true);

                    //  Update state history buffer window and stats, if we're showing them:
                    if(showSHB)
                        SHB.updateBuffer();

                    if(showSHS)
                        SHS.updateBuffer();
                }
            }
        }

        if((eventSource == this.singleStepF)||(eventSource == this.stepForwardButton))
        {  if(!SimRunning)
            //  If there is a simulation that was stopped while in the middle of a
            //  multi-run or the simulation wasn't ever started, set the flag to unpressed
                shouldRun = false;

            if((shouldRun)||(!fileLoaded))
                JOptionPane.showMessageDialog(this,"No file to simulate.","Error",JOptionPane.ERROR_MESSAGE);
            else
            {  performForwardStep(true);
                //  Update state history buffer window and stats, if we're showing them:
                if(showSHB)
                    SHB.updateBuffer();

                if(showSHS)
                    SHS.updateBuffer();
            }
            
        }

        if((eventSource == this.singleStepB)||(eventSource == this.stepBackButton))
        {  if(!SimRunning)
            //  If there is a simulation that was stopped while in the middle of a
            //  multi-run or the simulation wasn't ever started, set the flag to unpressed
                shouldRun = false;

            if((shouldRun)||(!fileLoaded))
                JOptionPane.showMessageDialog(this,"No file to simulate.","Error",JOptionPane.ERROR_MESSAGE);
            else
            {  performBackStep(true);
                //  Update state history buffer window and stats, if we're showing them:
                if(showSHB)
                    SHB.updateBuffer();

                if(showSHS)
                    SHS.updateBuffer();
            }
            
        }

        if(eventSource == this.breakpoints)
        {  new BreakpointEditDialog(this,commandProcessor);
        }

        if(eventSource == this.memoryModify)
        {  new MemoryEditDialog(this,commandProcessor);
        }

        if(eventSource == this.registerModify)
        {  new RegisterEditDialog(this,commandProcessor);
        }


        //  Here's where we take apart the File menu.  Chances are, we're here
        //  because we opened or reopened a file...
            
        //  Did we want to reopen a recently opened file?  (The items are rebuilt only when the
        //  File menu opens, so there may be fewer of them than opened files.)
        for(int i=0;i<this.recentFiles.length;i++)
            if(eventSource == recentFiles[i])
            {  this.loadFile(i);
                //  Only a file that assembled and loaded goes in the title:
                if(this.fileLoaded)
                    this.setTitle("JIMSwing Release 2.0;"+lastFileOpened[loadedFile]);
                break;
            }

        //  Did we want to open another file?
        if((eventSource == open) || (eventSource == openButton))
        {  JFileChooser chooser;

            //  Remember last directory!
            if(!openDir.equals("nonespecified"))
                chooser = new JFileChooser(openDir);
            else
                chooser = new JFileChooser();
            
            chooser.setFileHidingEnabled(true);
            chooser.setMultiSelectionEnabled(false);
            chooser.setFileFilter(new SourceFileFilter());

            int returnVal = chooser.showOpenDialog(this.contentPane);
            
            if(returnVal == JFileChooser.APPROVE_OPTION)
            {  //  "Reset" the simulator:
                performReset();

                //  The file chosen:
                File theFile = chooser.getSelectedFile();

                //  Preserve the name of the last directory:
                openDir = theFile.getParent();

                //  This is what we need for assemblyPhase1():
                String sourceFile = theFile.getName();
                String baseName = sourceFile;

                //  This is what we need for assemblyPhase1() &
                //  assemblyPhase2()
                int baseLen = baseName.indexOf('.');
                if(baseLen >= 0)
                    baseName = baseName.substring(0,baseLen);

                //  Remember the source file -- if it's new, it goes into lastFileOpened[]
                //  after assemblyPhase2() -- see if(!found) below:
                String source = new String();
                try
                {  source = theFile.getCanonicalPath();
                }
                catch(IOException io)
                {  System.err.println("Error getting canonical path for source file in TopLevelWindow.actionPerformed");
                    JOptionPane.showMessageDialog(this,"Error opening file.","Error",JOptionPane.INFORMATION_MESSAGE);
                }
                
                //  "Assemble" the source file -- start with phase 1:
                int errCount = assemblyPhase1(source,openDir,baseName,this.ignoreInvalidAT);
                // Any assembler error resets the simulator so no partly loaded program remains.
                if(errCount > 0)
                {  //  Reset the simulator & leave:
                    performReset();
                    return;
                }

                //  Proceed to phase 2:
                errCount = assemblyPhase2(openDir+File.separator+baseName+".modified",openDir,baseName,this.ignoreInvalidAT);
                if(errCount > 0)
                {  //  Reset the simulator & leave:
                    performReset();
                    return;
                }

                //  Process the code file to get the source links:
                Enumeration codeLines = Utility.vLoadFileAsVector(openDir+File.separator+baseName+".code").elements();

                //  Proceed through the file, setting their address links *and* processing
                //  the file.
                sourceLinks = new Vector<sourceLink>();  //  Used for linking corresponding lines to proper .modified lines
                // Every text ("T ") and data ("D ") line is sent to the simulator with LOAD. For
                // text lines, the second token is the hex address and the seventh token, minus its
                // first character, is the source line number.
                while(codeLines.hasMoreElements())
                {  String temp = (String)codeLines.nextElement();

                    //  Load the text instructions into memory:
                    if(temp.startsWith("T "))
                    {  commandResultBuffer = commandProcessor.processCommand("LOAD "+temp);
                        StringTokenizer st = new StringTokenizer(temp);
                        st.nextToken();
                        String addr = st.nextToken();
                        st.nextToken();
                        st.nextToken();
                        st.nextToken();
                        st.nextToken();
                        String lineTemp = st.nextToken().substring(1);
                        int line = Integer.parseInt(lineTemp);

                        //  Add this link to the vector:
                        sourceLinks.add(new sourceLink(addr,line));
                    }

                    //  Load the data into memory:
                    if(temp.startsWith("D "))
                        commandResultBuffer = commandProcessor.processCommand("LOAD "+temp);
                }

                //  Now add the resolved links and the source code to the source JList:
                Vector<String> sourceFileV = null;
                sourceFileV = Utility.vLoadFileAsVector(openDir+File.separator+baseName+".modified");

                //  Prepare to hold the linked source code...
                sourceCode = new Vector<String>();

                //  Read elements of sourceFileV into sourceCode one at a time.
                //  If we've hit the correct line number in the sourceLinks vector,
                //      then add the PC value at the beginning of the line we're
                //      dealing with before adding the line to sourceCode.
                Enumeration sourceFile2 = sourceFileV.elements();
                int lineNumber = 1;   //  For comparing with linked line numbers
                int sourceIndex = 0;

                while(sourceFile2.hasMoreElements())
                {  StringBuffer tempLine = new StringBuffer();

                    //  Right line?  Stick link on the front:
                    if((sourceIndex<sourceLinks.size()) && (lineNumber == ((sourceLink)sourceLinks.elementAt(sourceIndex)).line))
                    {  tempLine.append("[0x");
                        tempLine.append(((sourceLink)sourceLinks.elementAt(sourceIndex)).pc);
                        tempLine.append("]");
                        tempLine.append((String)sourceFile2.nextElement());

                        //  Perform the next round of comparisons for the next sourceIndex:
                        sourceIndex++;
                    }
                    //  Nope?  Just add it:
                    else
                        tempLine.append((String)sourceFile2.nextElement());

                    //  We've processed one more line:
                    lineNumber++;

                    //  Now add it:
                    sourceCode.add(tempLine.toString());
                }

                sourceFileV = Utility.vLoadFileAsVector(openDir+File.separator+baseName+".code");

                while(codeLines.hasMoreElements())
                {  String temp = (String)codeLines.nextElement();
                    if(temp.startsWith("T "))
                        this.commandResultBuffer = commandProcessor.processCommand("LOAD "+temp);
                }

                //  Add the file name to the list of recently opened files:
                boolean found = false;
                // A file that is already in the list keeps its position and just becomes the
                // loaded file.
                for(int j=0;j<this.numOfOpenedFiles;j++)
                    //  Oops, we opened a file we already had in our list...
                    if(source.equals(lastFileOpened[j]))
                    {  found = true;
                        loadedFile = j;

                        this.setTitle("JIMSwing Release 2.0;"+lastFileOpened[loadedFile]);
                        break;
                    }

                //  Add this one to the list!  If the list is full, delete the oldest opened
                //  file and add this one.
                if(!found)
                {  if(this.numOfOpenedFiles == 5)
                        this.numOfOpenedFiles--;

                    //  Scoot the other files down on the list:
                    for(int j=numOfOpenedFiles;j>0;j--)
                        lastFileOpened[j] = lastFileOpened[j-1];

                    //  Now add the new one on (as the top one):
                    lastFileOpened[0] = source;
                    if(this.numOfOpenedFiles < 5)
                        this.numOfOpenedFiles++;

                    loadedFile = 0;   //Set the value of the file loaded for reloading function

                    this.setTitle("JIMSwing Release 2.0;"+lastFileOpened[loadedFile]);
                }

                //  Update the display to show that the file has been loaded:
                //  Fill the register list:
                this.updateRegisters();

                //  Fill the memory list:
                this.updateMemory();

                //  Fill the source list:
                sourceList.setListData(sourceCode);

                //  Add the highlighting:
                this.highlightSourceLine(this.getRegisterValue("GPR","$PC"));

                //  File's loaded now!
                fileLoaded = true;
                this.validate();
            }
        }

        if(eventSource == this.FontBox)
        {  fontChoice = (String)FontBox.getSelectedItem();
            changeFont(fontChoice,stChoice,siChoice);
        }

        if(eventSource == this.FontStyleBox)
        {  stChoice = FontStyleBox.getSelectedIndex();
            changeFont(fontChoice,stChoice,siChoice);
        }

        if(eventSource == this.FontSizeBox)
        {  siChoice = (String)FontSizeBox.getSelectedItem();
            changeFont(fontChoice,stChoice,siChoice);
        }
    }    //  actionPerformed

    /*****  MenuListener interface implementation:  *****/

    public void menuSelected(MenuEvent e)
    //  If the menu is "File", refill it with the menu items, including
    //  the recently opened files.
    {  //  Fill the File menu with stuff:

        if(e.getSource() == fileMenu)
        {  //  Refill the recentFiles[] vector:
            // The File menu is rebuilt each time it opens, so items for newly opened files show
            // up. recentFiles is recreated to match the current count, which actionPerformed uses
            // to match events.
            this.recentFiles = new JMenuItem[numOfOpenedFiles];

            //  Get rid of what's in the menu currently:
            fileMenu.removeAll();

            //  Do the recently opened files; long names are shortened:
            int tempOf = 0;
            String tempLOF;
            for(int i=0;i<this.numOfOpenedFiles;i++)
            {  tempLOF = new String();
                // Names longer than 20 characters are shown as their first three characters, then
                // "...", then the text from 15 characters before the last '.'.
                if(lastFileOpened[i].length() <= 20)
                    tempLOF = lastFileOpened[i];
                else
                {  tempLOF = lastFileOpened[i].substring(0,3);
                    tempLOF = tempLOF+"...";
                    tempOf = lastFileOpened[i].lastIndexOf(".");
                    tempLOF = tempLOF+lastFileOpened[i].substring(tempOf-15);
                }
                recentFiles[i] = new JMenuItem(tempLOF);
                recentFiles[i].addActionListener(this);
            }

            //  Now fill the menu:
            this.fileMenu.add(open);
            this.fileMenu.addSeparator();
            for(int i=0;i<this.numOfOpenedFiles;i++)
                this.fileMenu.add(recentFiles[i]);

            this.fileMenu.addSeparator();
            this.fileMenu.add(exit);

        }
    }


    public void menuCanceled(MenuEvent e)
    {  //  Do nothing
    }

    public void menuDeselected(MenuEvent e)
    //  Do nothing
    {}

    /**
     * The style index matches the style box order, which equals Font.PLAIN 0, BOLD 1, ITALIC 2 and
     * BOLD|ITALIC 3. The size string must parse as an integer.
     */
    private void changeFont(String setFont,int setSt,String setSz)
    {  int ts = new Integer(setSz);

        //  Change fonts of entire program:
        UIManager.put("ToolTip.font",new Font(setFont,setSt,ts));
        UIManager.put("TextArea.font",new javax.swing.plaf.FontUIResource(setFont,setSt,ts));

        //  Change fonts of windows:
        //  Change font of the console
        consoleText.setFont(new javax.swing.plaf.FontUIResource(setFont,setSt,ts));

        //  Change font of the register list by changing the renderer: 
        ((SourceListCellRenderer)registerList.getCellRenderer()).thisFont = new Font (setFont,setSt,ts);
        //  Change font of the memory list:
        ((SourceListCellRenderer)memoryList.getCellRenderer()).thisFont = new Font (setFont,setSt,ts);
        //  Change font of the source viewer as well:
        ((SourceListCellRenderer)sourceList.getCellRenderer()).thisFont = new Font (setFont,setSt,ts);
        //  Change  the fonts of the history buffer window and history stats window:
        if(showSHB)
        {  ((SourceListCellRenderer)SHB.getShbList().getCellRenderer()).thisFont = new Font (setFont,setSt,ts);
            SHB.updateBuffer();
            SHB.validate();
        }

        if(showSHS)
        {  ((SourceListCellRenderer)SHS.getShsList().getCellRenderer()).thisFont = new Font (setFont,setSt,ts);
            SHS.updateBuffer();
            SHS.validate();
        }

        //  Repaint the top-level window, then update the displays:
        this.repaint();
        this.displayUpdate();
    }

    //  This creates the menus and configures their mnemonics.
    //  It does not add menu items to the menus.

    private void setUpMenus()
    {  //  Create the File menu:
        this.fileMenu = new JMenu("File");
        //    Set the hot key:
        this.fileMenu.setMnemonic('F');
        //    Add the Menu Listener:
        this.fileMenu.addMenuListener(this);

        //  Create the Simulator menu:
        this.simulatorMenu = new JMenu("Simulator");
        this.simulatorMenu.setMnemonic('S');

        //  Create the Window menu:
        this.windowMenu = new JMenu("Window");
        this.windowMenu.setMnemonic('W');

        //  Create the Help menu:
        this.helpMenu = new JMenu("Help");
        this.helpMenu.setMnemonic('H');

        //  Attach the File, Simulator, Window and Help menus to the Menu Bar:
        this.menuBar.add(fileMenu);
        this.menuBar.add(simulatorMenu);
        this.menuBar.add(windowMenu);
        this.menuBar.add(helpMenu);
    }   //  setUpMenus

    //  This adds menu items as well as Action Listeners to the menus.
    public void setUpMenuItems()
    {  //  Fill the File menu with items.  Do File->Open:
        this.open = new JMenuItem("Open");
        this.open.setMnemonic('O');
        this.open.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O
                                                       ,KeyEvent.CTRL_MASK));
        this.open.addActionListener(this);

        //  Now the thing that lets us reopen a previously opened file:
        this.recentFiles = new JMenuItem[numOfOpenedFiles];
        int tempOf = 0;
        String tempLOF;
        for(int i=0;i<this.numOfOpenedFiles;i++)
        {  tempLOF = new String();
            if(lastFileOpened[i].length() <= 20)
                tempLOF = lastFileOpened[i];
            else
            {  tempLOF = lastFileOpened[i].substring(0,3);
                tempLOF = tempLOF+"...";
                tempOf = lastFileOpened[i].lastIndexOf(".");
                tempLOF = tempLOF+lastFileOpened[i].substring(tempOf-15);
            }

            this.recentFiles[i] = new JMenuItem(tempLOF);
            this.recentFiles[i].addActionListener(this);
        }

        //  How about a File->Exit?
        this.exit = new JMenuItem("Exit");
        this.exit.setMnemonic('x');
        this.exit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X
                                                       ,KeyEvent.ALT_MASK));
        this.exit.addActionListener(this);

        //  Throw everything on the "File" menu:
        this.fileMenu.add(open);
        this.fileMenu.addSeparator();
        for(int i=0;i<this.numOfOpenedFiles;i++)
            this.fileMenu.add(recentFiles[i]);
        this.fileMenu.addSeparator();
        this.fileMenu.add(exit);

        //  Fill the Simulator menu with items:

        this.reset = new JMenuItem("Reset");
        this.reset.setMnemonic('R');
        this.reset.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R
                                                        ,KeyEvent.CTRL_MASK));
        this.reset.addActionListener(this);

        this.reload = new JMenuItem("Reload");
        this.reload.setMnemonic('L');
        this.reload.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L
                                                         ,KeyEvent.CTRL_MASK));
        this.reload.addActionListener(this);

        this.runF = new JMenuItem("Run forward");
        this.runF.setMnemonic('F');
        this.runF.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1
                                                       ,0));
        this.runF.addActionListener(this);

        this.runB = new JMenuItem("Run backward");
        this.runB.setMnemonic('B');
        this.runB.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2
                                                       ,0));
        this.runB.addActionListener(this);

        this.slowRunF = new JMenuItem("Slow Run Forward");
        this.slowRunF.setMnemonic('W');
        this.slowRunF.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3
                                                           ,0));
        this.slowRunF.addActionListener(this);

        this.slowRunB = new JMenuItem("Slow Run Backward");
        this.slowRunB.setMnemonic('N');
        this.slowRunB.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4
                                                           ,0));
        this.slowRunB.addActionListener(this);

        this.stop = new JMenuItem("Stop");
        this.stop.setMnemonic('P');
        this.stop.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5
                                                       ,0));
        this.stop.addActionListener(this);

        this.singleStepF = new JMenuItem("Step forward");
        this.singleStepF.setMnemonic('S');
        this.singleStepF.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F6
                                                              ,0));
        this.singleStepF.addActionListener(this);

        this.multipleStepF = new JMenuItem("Multiple step forward");
        this.multipleStepF.setMnemonic('M');
        this.multipleStepF.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F7
                                                                ,0));
        this.multipleStepF.addActionListener(this);

        this.singleStepB = new JMenuItem("Step backward");
        this.singleStepB.setMnemonic('C');
        this.singleStepB.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F8
                                                              ,0));
        this.singleStepB.addActionListener(this);

        this.multipleStepB = new JMenuItem("Multiple step backward");
        this.multipleStepB.setMnemonic('A');
        this.multipleStepB.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F9
                                                                ,0));
        this.multipleStepB.addActionListener(this);

        this.breakpoints = new JMenuItem("Breakpoints");
        this.breakpoints.setMnemonic('K');
        this.breakpoints.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B
                                                              ,KeyEvent.CTRL_MASK));
        this.breakpoints.addActionListener(this);

        this.registerModify = new JMenuItem("Register Modify");
        this.registerModify.setMnemonic('G');
        this.registerModify.addActionListener(this);

        this.memoryModify = new JMenuItem("Memory Modify");
        this.memoryModify.setMnemonic('E');
        this.memoryModify.addActionListener(this);

        this.status = new JMenuItem("Status");
        this.status.addActionListener(this);

        this.commandConsole = new JMenuItem("Command console");
        this.commandConsole.addActionListener(this);

        this.settings = new JMenuItem("Settings");
        this.settings.addActionListener(this);

        //  Throw everything on the "Simulator" menu:

        this.simulatorMenu.add(reset);
        this.simulatorMenu.add(reload);
        this.simulatorMenu.addSeparator();

        this.simulatorMenu.add(runF);
        this.simulatorMenu.add(runB);
        this.simulatorMenu.add(slowRunF);
        this.simulatorMenu.add(slowRunB);
        this.simulatorMenu.add(stop);
        this.simulatorMenu.addSeparator();

        this.simulatorMenu.add(singleStepF);
        this.simulatorMenu.add(multipleStepF);
        this.simulatorMenu.add(singleStepB);
        this.simulatorMenu.add(multipleStepB);
        this.simulatorMenu.addSeparator();

        this.simulatorMenu.add(registerModify);
        this.simulatorMenu.add(memoryModify);
        this.simulatorMenu.add(breakpoints);
        this.simulatorMenu.add(status);
        this.simulatorMenu.addSeparator();

        this.simulatorMenu.add(commandConsole);
        this.simulatorMenu.addSeparator();
        this.simulatorMenu.add(settings);

        //  Fill the Window menu with items:

        this.showRegisterWindow = new JCheckBoxMenuItem("Registers",!registerWindowIsIcon);
        this.showRegisterWindow.addActionListener(this);

        this.showMemoryWindow = new JCheckBoxMenuItem("Memory",!memoryWindowIsIcon);
        this.showMemoryWindow.addActionListener(this);

        this.showSourceWindow = new JCheckBoxMenuItem("Source",!sourceWindowIsIcon);
        this.showSourceWindow.addActionListener(this);

        this.showConsoleWindow = new JCheckBoxMenuItem("Console",!consoleWindowIsIcon);
        this.showConsoleWindow.addActionListener(this);

        this.showSHBWindow = new JMenuItem("State of History Buffer");
        this.showSHBWindow.addActionListener(this);

        this.showSHSWindow = new JMenuItem("State of History Statistics");
        this.showSHSWindow.addActionListener(this);

        this.resetAllWindows = new JMenuItem("Reset all");
        this.resetAllWindows.addActionListener(this);

        //  Throw everything on the "Windows" menu:

        this.windowMenu.add(showRegisterWindow);
        this.windowMenu.add(showMemoryWindow);
        this.windowMenu.add(showSourceWindow);
        this.windowMenu.add(showConsoleWindow);
        this.windowMenu.addSeparator();

        this.windowMenu.add(showSHBWindow);
        this.windowMenu.add(showSHSWindow);
        this.windowMenu.addSeparator();

        this.windowMenu.add(resetAllWindows);

        //  Fill the Help menu with items:
        this.helpContents = new JMenuItem("Contents");
        this.helpContents.addActionListener(this);

        this.about = new JMenuItem("About");
        this.about.setMnemonic('A');
        this.about.addActionListener(this);

        //  Throw everything on the "Help" menu:
        this.helpMenu.add(helpContents);
        this.helpMenu.add(about);

    }  //  setUpMenuItems

    //  This creates the tool bar and populates it with buttons with 
    //  corresponding icons.

    public void setUpToolBar()
    {  //  We want to keep the toolbar in place.  The toolbar cannot be dragged
        //  from the window:
        this.toolBar.setFloatable(false);

        //  Open...
        this.openButton = new JButton(new ImageIcon("./toolBarGraphics/Open16.gif"));
        this.openButton.addActionListener(this);
        this.openButton.setToolTipText("Open");

        //  Run backward:
        this.goBButton=new JButton(new ImageIcon("./toolBarGraphics/StepBack16.gif"));
        this.goBButton.addActionListener(this);
        this.goBButton.setToolTipText("Run backward");

        //  Multi-step backward:
        this.multiStepBackButton=new JButton(new ImageIcon("./toolBarGraphics/Rewind16.gif"));
        this.multiStepBackButton.addActionListener(this);
        this.multiStepBackButton.setToolTipText("Multi-step backward");

        //  Step backward:
        this.stepBackButton=new JButton(new ImageIcon("./toolBarGraphics/PlayBack16.gif"));
        this.stepBackButton.addActionListener(this);
        this.stepBackButton.setToolTipText("Step backward");

        //  Stop:
        this.stopButton=new JButton(new ImageIcon("./toolBarGraphics/Stop16.gif"));
        this.stopButton.addActionListener(this);
        this.stopButton.setToolTipText("Stop");

        //  Step forward:
        this.stepForwardButton=new JButton(new ImageIcon("./toolBarGraphics/Play16.gif"));
        this.stepForwardButton.addActionListener(this);
        this.stepForwardButton.setToolTipText("Step forward");

        //  Multi-step forward:
        this.multiStepForwardButton=new JButton(new ImageIcon("./toolBarGraphics/FastForward16.gif"));
        this.multiStepForwardButton.addActionListener(this);
        this.multiStepForwardButton.setToolTipText("Multi-step forward");
        
        //  Run forward:
        this.goFButton=new JButton(new ImageIcon("./toolBarGraphics/StepForward16.gif"));
        this.goFButton.addActionListener(this);
        this.goFButton.setToolTipText("Run forward");

        //  Settings:
        this.settingsButton = new JButton(new ImageIcon("./toolBarGraphics/Preferences16.gif"));
        this.settingsButton.addActionListener(this);
        this.settingsButton.setToolTipText("Settings");

        //  Add each button to the JToolBar:
        this.toolBar.add(openButton);
        this.toolBar.addSeparator();
        this.toolBar.add(goBButton);
        this.toolBar.add(multiStepBackButton);
        this.toolBar.add(stepBackButton);
        this.toolBar.add(stopButton);
        this.toolBar.add(stepForwardButton);
        this.toolBar.add(multiStepForwardButton);
        this.toolBar.add(goFButton);
        this.toolBar.addSeparator();
        this.toolBar.add(this.settingsButton);

        this.toolBar.setBorderPainted(false);
        this.toolBar.setVisible(true);
        this.toolBar.setAlignmentX(LEFT_ALIGNMENT);
    }

    /*****  WindowListener implementation:  *****/
    public void windowOpened(WindowEvent e)
    //  Do nothing
    {}

    public void windowClosing(WindowEvent e)
    //  Same as performExit().
    {  performExit();
    }

    public void windowClosed(WindowEvent e)
    //  Same as performExit().
    {  performExit();
    }


    public void windowActivated(WindowEvent e)
    //  Do nothing
    {}

    public void windowDeactivated(WindowEvent e)
    //  Do nothing
    {}

    public void windowIconified(WindowEvent e)
    //  Do nothing
    {}

    public void windowDeiconified(WindowEvent e)
    //  Do nothing
    {}

    /*****  ComponentListener implementation:  *****/
    public void componentMoved(ComponentEvent e)
    {  //  Record the new location of a moved internal window:
        if(e.getSource() == registerWindow)
        {  registersX = registerWindow.getX();
            registersY = registerWindow.getY();
        }

        if(e.getSource() == memoryWindow)
        {  memoryX = memoryWindow.getX();
            memoryY = memoryWindow.getY();
        }

        if(e.getSource() == sourceWindow)
        {  sourceX = sourceWindow.getX();
            sourceY = sourceWindow.getY();
        }

        if(e.getSource() == consoleWindow)
        {  consoleX = consoleWindow.getX();
            consoleY = consoleWindow.getY();
        }
    }

    public void componentResized(ComponentEvent e)
    {  if(e.getSource() == registerWindow)
        {  //  Update registerWindow state:
            registersWidth = registerWindow.getWidth();
            registersHeight = registerWindow.getHeight();
            this.validate();
        }

        if(e.getSource() == memoryWindow)
        {  //  Update memoryWindow state:
            memoryWidth = memoryWindow.getWidth();
            memoryHeight = memoryWindow.getHeight();
            this.validate();
        }

        if(e.getSource() == sourceWindow)
        {  //  Update sourceWindow state:
            sourceWidth = sourceWindow.getWidth();
            sourceHeight = sourceWindow.getHeight();
            sourcePane.setSize(sourceWindow.getContentPane().getWidth(),sourceWindow.getContentPane().getHeight());
            this.validate();
        }

        if(e.getSource() == consoleWindow)
        {  //  Update consoleWindow state:
            consoleWidth = consoleWindow.getWidth();
            consoleHeight = consoleWindow.getHeight();
            this.validate();
        }

        // The frame itself was resized, so every internal window is rescaled by the ratio of the
        // new desktop size to the last recorded one. For example, with registersX 100 and a
        // desktop that grows from 400 to 800 wide, registersX becomes 100*800/400 = 200. Each
        // width and height is also capped at the new desktop size.
        if(e.getSource() == this)
        {  int tempX1 = desktopPane.getWidth();
            int tempY1 = desktopPane.getHeight();
            int tempX2,tempY2;

            //  We're resizing the application itself...
            //  Therefore, we must resize all the internal windows based on this.
            registersX = (int)Math.rint((double)(registersX*tempX1)/this.desktopPaneWidth);
            registersY = (int)Math.rint((double)(registersY*tempY1)/this.desktopPaneHeight);
            tempX2 = (int)Math.rint((double)(registersWidth*tempX1)/this.desktopPaneWidth);
            if(tempX2 < tempX1)
                registersWidth = tempX2;
            else
                registersWidth = tempX1;

            tempY2 = (int)Math.rint((double)(registersHeight*tempY1)/this.desktopPaneHeight);
            if(tempY2 < tempY1)
                registersHeight = tempY2;
            else
                registersHeight = tempY1;

            registerWindow.setBounds(registersX,registersY,registersWidth,registersHeight);

            memoryX = (int)Math.rint((double)memoryX*tempX1/this.desktopPaneWidth);
            memoryY = (int)Math.rint((double)memoryY*tempY1/this.desktopPaneHeight);
            tempX2 = (int)Math.rint((double)memoryWidth*tempX1/this.desktopPaneWidth);
            if(tempX2 < tempX1)
                memoryWidth = tempX2;
            else
                memoryWidth = tempX1;

            tempY2 = (int)Math.rint((double)memoryHeight*tempY1/this.desktopPaneHeight);
            if(tempY2 < tempY1)
                memoryHeight = tempY2;
            else
                memoryHeight = tempY1;

            memoryWindow.setBounds(memoryX,memoryY,memoryWidth,memoryHeight);

            sourceX = (int)Math.rint((double)sourceX*tempX1/this.desktopPaneWidth);
            sourceY = (int)Math.rint((double)sourceY*tempY1/this.desktopPaneHeight);
            tempX2 = (int)Math.rint((double)sourceWidth*tempX1/this.desktopPaneWidth);
            if(tempX2 < tempX1)
                sourceWidth = tempX2;
            else
                sourceWidth = tempX1;

            tempY2 = (int)Math.rint((double)sourceHeight*tempY1/this.desktopPaneHeight);
            if(tempY2 < tempY1)
                sourceHeight = tempY2;
            else
                sourceHeight = tempY1;

            sourceWindow.setBounds(sourceX,sourceY,sourceWidth,sourceHeight);

            consoleX = (int)Math.rint((double)consoleX*tempX1/this.desktopPaneWidth);
            consoleY = (int)Math.rint((double)consoleY*tempY1/this.desktopPaneHeight);
            tempX2 = (int)Math.rint((double)consoleWidth*tempX1/this.desktopPaneWidth);
            if(tempX2 < tempX1)
                consoleWidth = tempX2;
            else
                consoleWidth = tempX1;

            tempY2 = (int)Math.rint((double)consoleHeight*tempY1/this.desktopPaneHeight);
            if(tempY2<tempY1)
                consoleHeight = tempY2;
            else
                consoleHeight = tempY1;

            consoleWindow.setBounds(consoleX,consoleY,consoleWidth,consoleHeight);

            //  Resize the sourcePane:
            sourcePane.setSize(sourceWindow.getContentPane().getWidth(),sourceWindow.getContentPane().getHeight());

            //  Record the desktopPane dimensions:
            this.desktopPaneWidth = desktopPane.getWidth();
            this.desktopPaneHeight = desktopPane.getHeight();

            this.validate();
        }
    }

    public void componentShown(ComponentEvent e)
    //  Do nothing
    {}

    public void componentHidden(ComponentEvent e)
    //  Do nothing
    {}

    /*****  InternalFrameListener implementation:  *****/
    public void internalFrameOpened(InternalFrameEvent e)
    {}

    public void internalFrameClosed(InternalFrameEvent e)
    {}

    public void internalFrameClosing(InternalFrameEvent e)
    {}

    public void internalFrameActivated(InternalFrameEvent e)
    {}

    public void internalFrameDeactivated(InternalFrameEvent e)
    {}

    /**
     * Keeps the isIcon fields and the Window menu check boxes in step with iconify actions made on
     * the frames themselves.
     */
    public void internalFrameIconified(InternalFrameEvent e)
    {  //  Update states of the internal frames and their Window menu items:
        JInternalFrame temp = (JInternalFrame)e.getSource();
        if(temp == registerWindow)
        {  registerWindowIsIcon = true;
            showRegisterWindow.setSelected(!registerWindowIsIcon);
        }

        if(temp == memoryWindow)
        {  memoryWindowIsIcon = true;
            showMemoryWindow.setSelected(!memoryWindowIsIcon);
        }

        if(temp == sourceWindow)
        {  sourceWindowIsIcon = true;
            showSourceWindow.setSelected(!sourceWindowIsIcon);
        }
        
        if(temp == consoleWindow)
        {  consoleWindowIsIcon = true;
            showConsoleWindow.setSelected(!consoleWindowIsIcon);
        }
    }

    public void internalFrameDeiconified(InternalFrameEvent e)
    {  //  Update states of the internal frames and their Window menu items:
        JInternalFrame temp = (JInternalFrame)e.getSource();
        if(temp == registerWindow)
        {  registerWindowIsIcon = false;
            showRegisterWindow.setSelected(!registerWindowIsIcon);
        }

        if(temp == memoryWindow)
        {  memoryWindowIsIcon = false;
            showMemoryWindow.setSelected(!memoryWindowIsIcon);
        }

        if(temp == sourceWindow)
        {  sourceWindowIsIcon = false;
            showSourceWindow.setSelected(!sourceWindowIsIcon);
        }
        
        if(temp == consoleWindow)
        {  consoleWindowIsIcon = false;
            showConsoleWindow.setSelected(!consoleWindowIsIcon);
        }
    }

    /**
     * Called by the settings dialog. The arguments are, in order, general-register hex,
     * single-float hex, double-float hex and ignore-invalid-$at. Displays refresh at once.
     */
    public void updateSettings(boolean gprIsHex, boolean sfpIsHex, boolean dfpIsHex, boolean ignoreInvalidATCheck)
    {  this.GPRHex = gprIsHex;
        this.SFPHex = sfpIsHex;
        this.DFPHex = dfpIsHex;
        this.ignoreInvalidAT = ignoreInvalidATCheck;
        this.displayUpdate();
    }

    /**
     * Assembles and loads the file at index i of the recent list, by the same steps as File->Open,
     * and makes i the loaded file.
     */
    private void loadFile(int i)
    //  Reopen a file from the "File" menu:
    {  this.performReset();

        String source = lastFileOpened[i];
        String sourceFile;
        File tf = new File(source);
        sourceFile = tf.getName();
        String baseName = sourceFile;
        openDir = tf.getParent();

        //  The same base name as File->Open uses:
        int baseLen = baseName.indexOf('.');
        if(baseLen >= 0)
            baseName = baseName.substring(0,baseLen);

        int errCount = assemblyPhase1(source,openDir,baseName,ignoreInvalidAT);
        if(errCount > 0)
        {  //  Reset the simulator & leave:
            performReset();
            return;
        }

        //  Proceed to phase 2:
        errCount = assemblyPhase2(openDir+File.separator+baseName+".modified",openDir,baseName,this.ignoreInvalidAT);
        if(errCount > 0)
        {  //  Reset the simulator & leave:
            performReset();
            return;
        }

        //  Process the code file to get the source links:
        Enumeration codeLines = Utility.vLoadFileAsVector(openDir+File.separator+baseName+".code").elements();

        //  Proceed through the file, setting their address links *and* processing
        //  the file.
        sourceLinks = new Vector<sourceLink>();  //  Used for linking corresponding lines to proper .modified lines
        while(codeLines.hasMoreElements())
        {  String temp = (String)codeLines.nextElement();
            if(temp.startsWith("T "))
            {  commandResultBuffer = commandProcessor.processCommand("LOAD "+temp);
                StringTokenizer st = new StringTokenizer(temp);
                st.nextToken();
                String addr = st.nextToken();
                st.nextToken();
                st.nextToken();
                st.nextToken();
                st.nextToken();
                String lineTemp = st.nextToken().substring(1);
                int line = Integer.parseInt(lineTemp);

                //  Add this link to the vector:
                sourceLinks.add(new sourceLink(addr,line));
            }

            if(temp.startsWith("D "))
                commandResultBuffer = commandProcessor.processCommand("LOAD "+temp);
        }

        //  Now add the resolved links and the source code to the source JList:
        Vector<String> sourceFileV = null;
        sourceFileV = Utility.vLoadFileAsVector(openDir+File.separator+baseName+".modified");

        //  Prepare to hold the linked source code...
        sourceCode = new Vector<String>();

        //  Read elements of sourceFileV into sourceCode one at a time.
        //  If we've hit the correct line number in the sourceLinks vector,
        //      then add the PC value at the beginning of the line we're
        //      dealing with before adding the line to sourceCode.
        Enumeration sourceFile2 = sourceFileV.elements();
        int lineNumber = 1;   //  For comparing with linked line numbers
        int sourceIndex = 0;

        while(sourceFile2.hasMoreElements())
        {  StringBuffer tempLine = new StringBuffer();

            //  Right line?  Stick link on the front:
            if((sourceIndex<sourceLinks.size()) && (lineNumber == ((sourceLink)sourceLinks.elementAt(sourceIndex)).line))
            {  tempLine.append("[0x");
                tempLine.append(((sourceLink)sourceLinks.elementAt(sourceIndex)).pc);
                tempLine.append("]");
                tempLine.append((String)sourceFile2.nextElement());

                //  Perform the next round of comparisons for the next sourceIndex:
                sourceIndex++;
            }
            //  Nope?  Just add it:
            else
                tempLine.append((String)sourceFile2.nextElement());

            //  We've processed one more line:
            lineNumber++;

            //  Now add it:
            sourceCode.add(tempLine.toString());
        }

        sourceFileV = Utility.vLoadFileAsVector(openDir+File.separator+baseName+".code");

        while(codeLines.hasMoreElements())
        {  String temp = (String)codeLines.nextElement();
            if(temp.startsWith("T "))
                this.commandResultBuffer = commandProcessor.processCommand("LOAD "+temp);
        }

        //  Update the display to show that the file has been loaded:
        //  Fill the register list:
        this.updateRegisters();

        //  Fill the memory list:
        this.updateMemory();

        //  Fill the source list:
        sourceList.setListData(sourceCode);

        //  Add the highlighting:
        this.highlightSourceLine(this.getRegisterValue("GPR","$PC"));

        //  File's loaded now!
        fileLoaded = true;
        loadedFile = i;
        this.validate();
    }

    /**
     * Reads the fields in exactly the order writeConfig writes them. The number of names read is
     * taken from the stored count, so the count must be written before the names. A negative frame
     * position is raised to 0 so the frame opens on screen.
     */
    private void loadConfig()
    //  Loads configuration info from jimswing.cfg if it exists, or
    //  restores the default configuration otherwise.  Current 
    //  contents of variables are overwritten.
    {  File configFile = new File("jimswing.cfg");
        RandomAccessFile configStream = null;

        if(configFile.exists())
        {  //  Open the file:
            try
            {  configStream = new RandomAccessFile(configFile,"r");
            }

            catch(FileNotFoundException fnfe)
            {  System.err.println("File not found in TopLevelWindow.loadConfig.");
            }

            //  Read it:
            try
            {  configStream.seek(0);

                //  Start reading in all the variables...
                this.openDir = configStream.readUTF();

                //  Read the number of recently opened files:
                this.numOfOpenedFiles = configStream.readInt();

                //  Read the file names into recent files:
                for(int i=0;i<this.numOfOpenedFiles;i++)
                    lastFileOpened[i] = configStream.readUTF();

                this.applicationX = configStream.readInt();
                if(applicationX < 0)
                    applicationX = 0;

                this.applicationY = configStream.readInt();
                if(applicationY < 0)
                    applicationY = 0;

                this.applicationWidth = configStream.readInt();
                this.applicationHeight = configStream.readInt();
                
                this.registersX = configStream.readInt();
                this.registersY = configStream.readInt();
                this.registersWidth = configStream.readInt();
                this.registersHeight = configStream.readInt();
                this.registerWindowIsIcon = configStream.readBoolean();

                this.memoryX = configStream.readInt();
                this.memoryY = configStream.readInt();
                this.memoryWidth = configStream.readInt();
                this.memoryHeight = configStream.readInt();
                this.memoryWindowIsIcon = configStream.readBoolean();

                this.sourceX = configStream.readInt();
                this.sourceY = configStream.readInt();
                this.sourceWidth = configStream.readInt();
                this.sourceHeight = configStream.readInt();
                this.sourceWindowIsIcon = configStream.readBoolean();

                this.consoleX = configStream.readInt();
                this.consoleY = configStream.readInt();
                this.consoleWidth = configStream.readInt();
                this.consoleHeight = configStream.readInt();
                this.consoleWindowIsIcon = configStream.readBoolean();

                this.GPRHex = configStream.readBoolean();
                this.SFPHex = configStream.readBoolean();
                this.DFPHex = configStream.readBoolean();

                this.ignoreInvalidAT = configStream.readBoolean();

                //  Everything's been read -- close the file:
                configStream.close();
            }

            catch(IOException ioe)
            {  try
                {  configStream.close();
                }
                catch(IOException ce)
                {}
                System.err.println("Error reading file in TopLevelWindow.loadConfig.");
                JOptionPane.showMessageDialog(this,"Error reading configuration file.","Error",JOptionPane.INFORMATION_MESSAGE);
            }
        }

        else
        //  No configuration file yet -- make one:
            this.restoreConfigFile();

    }   //  loadConfig

    private boolean performReload()
    {  this.loadFile(loadedFile);
        this.setTitle("JIMSwing Release 2.0;"+lastFileOpened[loadedFile]);
        //  An assembler error leaves the simulator reset and nothing loaded:
        return fileLoaded;
    }

    private boolean performReset()
    //  Reset the machine and return true on success, false on failure.
    {  boolean result = false;
        // A new CommandProcessor is created on every reset, so all earlier simulator state is
        // dropped. If the reset fails, the application exits.
        commandProcessor = new CommandProcessor();

        commandResultBuffer = commandProcessor.processCommand("RESET");

        //  Did it reset OK?
        if((commandResultBuffer.sGetNextResponse()).startsWith("* RESET OK"))
        {  if(this.shouldRun == true)
            //  Stop simulation after reset
                this.shouldRun = false;

            //  Empty tables:
            sourceCode = new Vector<String>();
            sourceLinks = null;

            sourceCode.addElement("No source file loaded.");

            //  Clear the displays:
            //  Fill the source list:
            sourceList.setListData(sourceCode);

            //  No modified memory yet:
            Vector<String> mem = new Vector<String>();
            mem.addElement("No modified memory.");

            memoryList.setListData(mem);

            //  Clear the console:
            consoleText.setText("");

            //  Get certain registers set up properly after reset:

            //  PC value:
            commandResultBuffer = commandProcessor.processCommand("SET REGISTER GPR $PC 0x00400000");

            //  This shouldn't happen...
            if(!(commandResultBuffer.sGetNextResponse()).startsWith("* SET DONE"))
                JOptionPane.showMessageDialog(this,"Error resetting program counter.","Error",JOptionPane.INFORMATION_MESSAGE);

            this.displayUpdate();
            
            this.fileLoaded = false;
            
            result = true;

            //  Reapply the chosen font after the reset:
            changeFont(fontChoice,stChoice,siChoice);
        }

        //  Big error:
        else
        {  JOptionPane.showMessageDialog(this,"Error resetting simulator.","Error",JOptionPane.INFORMATION_MESSAGE);
            performExit();
        }

        return result;
    }
    
    /**
     * Saves the current frame and window geometry, with negative frame coordinates raised to 0,
     * and then ends the process with System.exit(0).
     */
    private void performExit()
    //  Exit the application, saving configuration information in jimswing.cfg
    {  if(this.commandProcessor != null)
            this.commandResultBuffer = commandProcessor.processCommand("EXIT");

        //  Get the toplevel windows coordinates:
        this.applicationX = this.getX();
        if(this.applicationX < 0)
            this.applicationX = 0;

        this.applicationY = this.getY();
        if(this.applicationY < 0)
            this.applicationY = 0;
        
        this.applicationWidth = this.getWidth();
        this.applicationHeight = this.getHeight();

        //  And each window's location:
        registersX = registerWindow.getX();
        registersY = registerWindow.getY();
        registersWidth = registerWindow.getWidth();
        registersHeight = registerWindow.getHeight();
        registerWindowIsIcon = registerWindow.isIcon();

        memoryX = memoryWindow.getX();
        memoryY = memoryWindow.getY();
        memoryWidth = memoryWindow.getWidth();
        memoryHeight = memoryWindow.getHeight();
        memoryWindowIsIcon = memoryWindow.isIcon();

        sourceX = sourceWindow.getX();
        sourceY = sourceWindow.getY();
        sourceWidth = sourceWindow.getWidth();
        sourceHeight = sourceWindow.getHeight();
        sourceWindowIsIcon = sourceWindow.isIcon();

        consoleX = consoleWindow.getX();
        consoleY = consoleWindow.getY();
        consoleWidth = consoleWindow.getWidth();
        consoleHeight = consoleWindow.getHeight();
        consoleWindowIsIcon = consoleWindow.isIcon();

        RandomAccessFile configStream = null;
        //  Save the config data to a file:
        try
        {  configStream = new RandomAccessFile("jimswing.cfg","rw");
        }
        catch(FileNotFoundException fnfe)
        {  System.err.println("File not found in TopLevelWindow.performExit.");
        }

        writeConfig(configStream);

        //  Terminate the application:
        System.exit(0);
    }

    private void restoreWindows()
    //  Restore the toplevel window and all internal windows to the default
    //  locations and size, derived from the screen size.
    {  removeComponentListener(this);

        // The defaults come from the screen size. For example, a 1280x1024 screen gives x 320, y
        // 128, width 640 and height 768.
        this.applicationX = (int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth()/4);
        this.applicationY = (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight()/8);

        this.applicationWidth = (int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth()/2);
        this.applicationHeight = (int)(3*(Toolkit.getDefaultToolkit().getScreenSize().getHeight()/4));

        //  The desktop size depends on the application size, so it follows afterwards:
	  
        desktopPaneWidth = this.applicationWidth - this.xCorrection;
        desktopPaneHeight = this.applicationHeight - this.yCorrection;

        this.registersX = 0;
        this.registersY = 0;
        this.registersWidth = (int)((Toolkit.getDefaultToolkit().getScreenSize().getWidth() - xCorrection)/2);
        this.registersHeight = desktopPaneHeight/4;
        this.registerWindowIsIcon = false;

        // This method can run from loadConfig before the internal frames exist, so the frames and
        // menu items are touched only when they are non-null.
        if(this.registerWindow != null)
        {  registerWindow.setBounds(registersX,registersY,registersWidth,registersHeight);
            try{
            registerWindow.setSelected(true);
            registerWindow.setIcon(false);
            registerWindowIsIcon = false;
            showRegisterWindow.setSelected(true);
            }
            catch(java.beans.PropertyVetoException pve)
            {  System.out.println("Error iconifying/deiconifying window in TopLevelWindow.restoreWindows.");
            }
        }


        this.memoryX = 0;
        this.memoryY = 1*(desktopPaneHeight/4);
        this.memoryWidth = (int)((Toolkit.getDefaultToolkit().getScreenSize().getWidth() - xCorrection)/2);
        this.memoryHeight = desktopPaneHeight/4;
        this.memoryWindowIsIcon = false;

        if(this.memoryWindow != null)
        {  memoryWindow.setBounds(memoryX,memoryY,memoryWidth,memoryHeight);
            try{
                memoryWindow.setIcon(false);
                memoryWindowIsIcon = false;
                showMemoryWindow.setSelected(true);
            }
            catch(java.beans.PropertyVetoException pve)
            {  System.out.println("Error iconifying/deiconifying window in TopLevelWindow.restoreWindows.");
            }
        }

        this.sourceX = 0;
        this.sourceY = 2*(desktopPaneHeight/4);
        this.sourceWidth = (int)((Toolkit.getDefaultToolkit().getScreenSize().getWidth() - xCorrection)/2);
        this.sourceHeight = desktopPaneHeight/4;
        this.sourceWindowIsIcon = false;

        if(this.sourceWindow != null)
        {  sourceWindow.setBounds(sourceX,sourceY,sourceWidth,sourceHeight);
                
            try{
                sourceWindow.setIcon(false);
                sourceWindowIsIcon = false;
                showSourceWindow.setSelected(true);
            }
            catch(java.beans.PropertyVetoException pve)
            {  System.out.println("Error iconifying/deiconifying window in TopLevelWindow.restoreWindows.");
            }
        }

        this.consoleX = 0;
        this.consoleY = 3*(desktopPaneHeight/4);
        this.consoleWidth = (int)((Toolkit.getDefaultToolkit().getScreenSize().getWidth() - xCorrection)/2);
        this.consoleHeight = desktopPaneHeight/4;
        this.consoleWindowIsIcon = false;

        if(this.consoleWindow != null)
        {  consoleWindow.setBounds(consoleX,consoleY,consoleWidth,consoleHeight);

            try{
                consoleWindow.setIcon(false);
                consoleWindowIsIcon = false;
                showConsoleWindow.setSelected(true);
            }
            catch(java.beans.PropertyVetoException pve)
            {  System.out.println("Error iconifying/deiconifying window in TopLevelWindow.restoreWindows.");
            }
        }

        //  Update stuff:
        this.setLocation(applicationX,applicationY);
        this.setSize(applicationWidth,applicationHeight);
        //  On first start the constructor adds the listener itself, once the windows exist:
        if(this.registerWindow != null)
            addComponentListener(this);
    }

    /**
     * Resets every value to its default and writes a new jimswing.cfg, so the next start finds a
     * readable file.
     */
    private void restoreConfigFile()
    //  Restore the configuration file with the default values of the
    //  program variables:
    {  this.openDir = "nonespecified";
        this.numOfOpenedFiles = 0;
        for(int i=0;i<5;i++)
            lastFileOpened[i] = null;

        //  Set the toplevel window and internal windows to the default
        //  settings:
        restoreWindows();

        //  Settings window initializations:
        this.GPRHex = true;
        this.SFPHex = true;
        this.DFPHex = true;
        this.ignoreInvalidAT = false;

        //  We want to set up the file *and* configuration stream
        //  structures properly for output in the end, so..
        File configFile = new File("jimswing.cfg");
        try
        {  configFile.createNewFile();
        }

        catch(IOException ioe)
        {  System.err.println("Error creating file in TopLevelWindow.restoreConfigFile.");
            JOptionPane.showMessageDialog(this,"Error creating configuration file.","Error",JOptionPane.INFORMATION_MESSAGE);
        }

        RandomAccessFile configStream = null;
        try
        {  configStream = new RandomAccessFile(configFile,"rw");
        }
        catch(FileNotFoundException fnfe)
        {  System.err.println("File not found in TopLevelWindow.restoreConfigFile.");
        }

        //  Write the configuration and return:
        writeConfig(configStream);
    }   //  restoreConfigFile

    /**
     * Writes the fields in exactly the order loadConfig reads them back: directory, file count,
     * that many names, the frame, then each internal window as x, y, width, height and icon flag,
     * then the four settings flags. Any change here must be made in loadConfig too, or every later
     * field is read from the wrong offset.
     */
    private void writeConfig(RandomAccessFile configStream)
    //  Writes configuration data to the configuration file.
    {  try
        {  configStream.seek(0);
            configStream.writeUTF(this.openDir);

            //  Write the number of recently opened files:
            configStream.writeInt(numOfOpenedFiles);

            //  Write the names of the recent files:
            for(int i=0;i<this.numOfOpenedFiles;i++)
                configStream.writeUTF(lastFileOpened[i]);

            configStream.writeInt(applicationX);
            configStream.writeInt(applicationY);
            configStream.writeInt(applicationWidth);
            configStream.writeInt(applicationHeight);

            configStream.writeInt(registersX);
            configStream.writeInt(registersY);
            configStream.writeInt(registersWidth);
            configStream.writeInt(registersHeight);
            configStream.writeBoolean(registerWindowIsIcon);

            configStream.writeInt(memoryX);
            configStream.writeInt(memoryY);
            configStream.writeInt(memoryWidth);
            configStream.writeInt(memoryHeight);
            configStream.writeBoolean(memoryWindowIsIcon);

            configStream.writeInt(sourceX);
            configStream.writeInt(sourceY);
            configStream.writeInt(sourceWidth);
            configStream.writeInt(sourceHeight);
            configStream.writeBoolean(sourceWindowIsIcon);

            configStream.writeInt(consoleX);
            configStream.writeInt(consoleY);
            configStream.writeInt(consoleWidth);
            configStream.writeInt(consoleHeight);
            configStream.writeBoolean(consoleWindowIsIcon);

            configStream.writeBoolean(GPRHex);
            configStream.writeBoolean(SFPHex);
            configStream.writeBoolean(DFPHex);

            configStream.writeBoolean(ignoreInvalidAT);
            //  Even with everything written, we still need to close the file:
            configStream.close();
        }

        catch(IOException ioe)
        {  System.out.println("Error writing to file in TopLevelWindow.writeConfig.");
            JOptionPane.showMessageDialog(this,"Error writing configuration file.","Error",JOptionPane.INFORMATION_MESSAGE);
        }
    }

    private void updateConsole()
    //  Move the caret to the end of the console text:
    {  int last = consoleText.getText().length()-1;
        if(last >= 0)
            consoleText.setCaretPosition(last);
    }

    private void updateMemory()
    //  Fill the memory list with the modified memory, 16 bytes per line:
    {  if(commandProcessor != null)
        {  Vector memLines = new Vector<String>();
            StringBuffer line = new StringBuffer();
            commandResultBuffer = commandProcessor.processCommand("GET MEMORY MODIFIED");

            String response;
            while(!(response = commandResultBuffer.sGetNextResponse()).equals("* GET DONE"))
            {  StringTokenizer st = new StringTokenizer(response);

                //  Skip the response header:
                StringBuffer header = new StringBuffer();
                // The first three tokens are the response header and are not shown; the fourth
                // token is the start address.
                header.append(st.nextToken());
                header.append(st.nextToken());
                header.append(st.nextToken());

                String addr = st.nextToken();
                line.append("["+addr+"]: ");
                int address = Utility.iHexStrToInt(addr);
                int count = 0;

                // Each output line holds 16 values, and the address label moves ahead by 16. For
                // example, 20 values starting at 10010000 give one full line, then a line labelled
                // 10010010 holding 4 values. A new line is started only when more values follow,
                // so no empty labelled line is added.
                while(st.hasMoreTokens())
                {  String value = st.nextToken();
                    line.append(value+" ");
                    if(++count == 16)
                    {  count = 0;
                        address += 16;
                        if(st.hasMoreTokens())
                        {  memLines.addElement(line.toString());
                            line = new StringBuffer();
                            line.append("["+Utility.sAsHexPadded(address,8)+"]: ");
                        }
                    }
                }

                // Each modified block ends with its partial line and a blank spacer line.
                memLines.addElement(line.toString());
                memLines.addElement(" ");
                line = new StringBuffer();
            }

            if(memLines.isEmpty())
                memLines.addElement("No modified memory.");

            memoryList.setListData(memLines);
        }
    }

    private void updateRegisters()
    //  Fill the register list, keeping the first visible line in view:
    {  registersContent = new StringBuffer();
        int firstVisible = 0;
        if(registerList.getFirstVisibleIndex() != -1)
            firstVisible = registerList.getFirstVisibleIndex();

        String[] sections = new String[4];

        sections[0] = "PC  = "+getRegisterValue("GPR","$PC")+"  "
                    +"EPC  = "+getRegisterValue("CP0","$EPC")+"  "
                    +"Cause    = "+getRegisterValue("CP0","$CAUSE")+"  "
                    +"SR   = "+getRegisterValue("CP0","$SR")+"\n "
                    +"HI  = "+getRegisterValue("GPR","$HI")+"  "
                    +"LO   = "+getRegisterValue("GPR","$LO")+"  "
                    +"BadVAddr = "+getRegisterValue("CP0","$BADVADDR")+"  "
                    +"PrID = "+getRegisterValue("CP0","$PRID")+"\n";

        sections[1] = "                      General Registers\nR00 (r0) = "+getRegisterValue("GPR","$ZERO")
                    +"  R08 (t0) = "+getRegisterValue("GPR","$T0")
                    +"  R16 (s0) = "+getRegisterValue("GPR","$S0")
                    +"  R24 (t8) = "+getRegisterValue("GPR","$T8")
                    +"\nR01 (at) = "+getRegisterValue("GPR","$AT")
                    +"  R09 (t1) = "+getRegisterValue("GPR","$T1")
                    +"  R17 (s1) = "+getRegisterValue("GPR","$S1")
                    +"  R25 (t9) = "+getRegisterValue("GPR","$T9")
                    +"\nR02 (v0) = "+getRegisterValue("GPR","$V0")
                    +"  R10 (t2) = "+getRegisterValue("GPR","$T2")
                    +"  R18 (s2) = "+getRegisterValue("GPR","$S2")
                    +"  R26 (k0) = "+getRegisterValue("GPR","$K0")
                    +"\nR03 (v1) = "+getRegisterValue("GPR","$V1")
                    +"  R11 (t3) = "+getRegisterValue("GPR","$T3")
                    +"  R19 (s3) = "+getRegisterValue("GPR","$S3")
                    +"  R27 (k1) = "+getRegisterValue("GPR","$K1")
                    +"\nR04 (a0) = "+getRegisterValue("GPR","$A0")
                    +"  R12 (t4) = "+getRegisterValue("GPR","$T4")
                    +"  R20 (s4) = "+getRegisterValue("GPR","$S4")
                    +"  R28 (gp) = "+getRegisterValue("GPR","$GP")
                    +"\nR05 (a1) = "+getRegisterValue("GPR","$A1")
                    +"  R13 (t5) = "+getRegisterValue("GPR","$T5")
                    +"  R21 (s5) = "+getRegisterValue("GPR","$S5")
                    +"  R29 (sp) = "+getRegisterValue("GPR","$SP")
                    +"\nR06 (a2) = "+getRegisterValue("GPR","$A2")
                    +"  R14 (t6) = "+getRegisterValue("GPR","$T6")
                    +"  R22 (s6) = "+getRegisterValue("GPR","$S6")
                    +"  R30 (fp) = "+getRegisterValue("GPR","$FP")
                    +"\nR07 (a3) = "+getRegisterValue("GPR","$A3")
                    +"  R15 (t7) = "+getRegisterValue("GPR","$T7")
                    +"  R23 (s7) = "+getRegisterValue("GPR","$S7")
                    +"  R31 (ra) = "+getRegisterValue("GPR","$RA")
                    +"\n\n";

        sections[2] = "                      Single Floating Point Registers\nFP0  = "+getFPRegisterValue("CP1","$FP0")
                    +"  FP8  = "+getFPRegisterValue("CP1","$FP8")
                    +"  FP16 = "+getFPRegisterValue("CP1","$FP16")
                    +"  FP24 = "+getFPRegisterValue("CP1","$FP24")
                    +"\nFP1  = "+getFPRegisterValue("CP1","$FP1")
                    +"  FP9  = "+getFPRegisterValue("CP1","$FP9")
                    +"  FP17 = "+getFPRegisterValue("CP1","$FP17")
                    +"  FP25 = "+getFPRegisterValue("CP1","$FP25")
                    +"\nFP2  = "+getFPRegisterValue("CP1","$FP2")
                    +"  FP10 = "+getFPRegisterValue("CP1","$FP10")
                    +"  FP18 = "+getFPRegisterValue("CP1","$FP18")
                    +"  FP26 = "+getFPRegisterValue("CP1","$FP26")
                    +"\nFP3  = "+getFPRegisterValue("CP1","$FP3")
                    +"  FP11 = "+getFPRegisterValue("CP1","$FP11")
                    +"  FP19 = "+getFPRegisterValue("CP1","$FP19")
                    +"  FP27 = "+getFPRegisterValue("CP1","$FP27")
                    +"\nFP4  = "+getFPRegisterValue("CP1","$FP4")
                    +"  FP12 = "+getFPRegisterValue("CP1","$FP12")
                    +"  FP20 = "+getFPRegisterValue("CP1","$FP20")
                    +"  FP28 = "+getFPRegisterValue("CP1","$FP28")
                    +"\nFP5  = "+getFPRegisterValue("CP1","$FP5")
                    +"  FP13 = "+getFPRegisterValue("CP1","$FP13")
                    +"  FP21 = "+getFPRegisterValue("CP1","$FP21")
                    +"  FP29 = "+getFPRegisterValue("CP1","$FP29")
                    +"\nFP6  = "+getFPRegisterValue("CP1","$FP6")
                    +"  FP14 = "+getFPRegisterValue("CP1","$FP14")
                    +"  FP22 = "+getFPRegisterValue("CP1","$FP22")
                    +"  FP30 = "+getFPRegisterValue("CP1","$FP30")
                    +"\nFP7  = "+getFPRegisterValue("CP1","$FP7")
                    +"  FP15 = "+getFPRegisterValue("CP1","$FP15")
                    +"  FP23 = "+getFPRegisterValue("CP1","$FP23")
                    +"  FP31 = "+getFPRegisterValue("CP1","$FP31")
                    +"\n\n";

        sections[3] = "                      Double Floating Point Registers\nFP0  = "+getDoubleFPRegisterValue("CP1","$FP0","$FP1")
                    +"  FP8  = "+getDoubleFPRegisterValue("CP1","$FP8","$FP9")
                    +"  FP16 = "+getDoubleFPRegisterValue("CP1","$FP16","$FP17")
                    +"  FP24 = "+getDoubleFPRegisterValue("CP1","$FP24","$FP25")
                    +"\nFP2  = "+getDoubleFPRegisterValue("CP1","$FP2","$FP3")
                    +"  FP10 = "+getDoubleFPRegisterValue("CP1","$FP10","$FP11")
                    +"  FP18 = "+getDoubleFPRegisterValue("CP1","$FP18","$FP19")
                    +"  FP26 = "+getDoubleFPRegisterValue("CP1","$FP26","$FP27")
                    +"\nFP4  = "+getDoubleFPRegisterValue("CP1","$FP4","$FP5")
                    +"  FP12 = "+getDoubleFPRegisterValue("CP1","$FP12","$FP13")
                    +"  FP20 = "+getDoubleFPRegisterValue("CP1","$FP20","$FP21")
                    +"  FP28 = "+getDoubleFPRegisterValue("CP1","$FP28","$FP29")
                    +"\nFP6  = "+getDoubleFPRegisterValue("CP1","$FP6","$FP7")
                    +"  FP14 = "+getDoubleFPRegisterValue("CP1","$FP14","$FP15")
                    +"  FP22 = "+getDoubleFPRegisterValue("CP1","$FP22","$FP23")
                    +"  FP30 = "+getDoubleFPRegisterValue("CP1","$FP30","$FP31");

        registerList.setListData(sections);
        registerList.ensureIndexIsVisible(firstVisible);
    }

    private int assemblyPhase1(String source,String dir,String baseName,boolean ignoreAT)
    //  Run phase 1 of the assembler on the source file, writing the .modified file.
    //  Returns the number of errors.
    {  Vector sourceLines = Utility.vLoadFileAsVector(source);
        if(sourceLines == null)
        {  JOptionPane.showMessageDialog(this,"Error loading "+source+" for phase 1 assembler processing.","Error",JOptionPane.ERROR_MESSAGE);
            return 1;
        }

        // This assembler is given the .modified path; the phase 2 assembler below is created
        // without one.
        Assembler assembler = new Assembler(dir+File.separator+baseName+".modified");
        assembler.reset();
        int errCount = assemblyPhase1Processing(assembler,sourceLines.elements());

        if((!ignoreAT) && (assembler.iGetLastInvalidUseOfAT() != -1))
        {  int atLine = assembler.iGetLastInvalidUseOfAT();
            JOptionPane.showMessageDialog(this,"Line "+atLine+": Invalid use of $at register.","Error",JOptionPane.ERROR_MESSAGE);
            errCount++;
        }

        if(errCount > 0)
            JOptionPane.showMessageDialog(this,errCount+" error(s) detected during phase 1.","Error",JOptionPane.ERROR_MESSAGE);

        return errCount;
    }

    private int assemblyPhase2(String modified,String dir,String baseName,boolean ignoreAT)
    //  Run the assembler on the .modified file and write the .code file.
    //  Returns the number of errors.
    {  Vector sourceLines = Utility.vLoadFileAsVector(modified);
        if(sourceLines == null)
        {  JOptionPane.showMessageDialog(this,"Error loading "+modified+" for phase 2 assembler processing.","Error",JOptionPane.ERROR_MESSAGE);
            return 1;
        }

        Assembler assembler = new Assembler();
        assembler.reset();
        int errCount = assemblyPhase1Processing(assembler,sourceLines.elements());

        if((!ignoreAT) && (assembler.iGetLastInvalidUseOfAT() != -1))
        {  int atLine = assembler.iGetLastInvalidUseOfAT();
            JOptionPane.showMessageDialog(this,"Line "+atLine+": Invalid use of $at register.","Error",JOptionPane.ERROR_MESSAGE);
            errCount++;
        }

        if(errCount > 0)
            JOptionPane.showMessageDialog(this,errCount+" error(s) detected during phase 1.\nAssembler process cancelled.","Error",JOptionPane.ERROR_MESSAGE);

        StringBuffer machineCode = null;
        try
        {  machineCode = assembler.sbGetMachineCode(baseName);
        }
        catch(Exception e)
        {  JOptionPane.showMessageDialog(this,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
        }

        int phase2Errors = assembler.iGetNumPhaseTwoErrors();
        // The .code file is written only when phase 2 reports no errors. The returned count adds
        // the errors from both passes.
        if(phase2Errors > 0)
            JOptionPane.showMessageDialog(this,"Error(s) encountered during phase 2 of assembly.","Error",JOptionPane.ERROR_MESSAGE);
        else
        {  try
            {  BufferedWriter writer = new BufferedWriter(new FileWriter(dir+File.separator+baseName+".code"));
                writer.write(machineCode.toString());
                writer.close();
            }
            catch(Exception e)
            {  JOptionPane.showMessageDialog(this,"Error outputting machine code in assembly phase 2.","Error",JOptionPane.ERROR_MESSAGE);
            }
        }

        return phase2Errors+errCount;
    }

    /**
     * Counts every line that throws, but stops showing dialogs once the user picks Stop. Lines are
     * numbered from 1.
     */
    private int assemblyPhase1Processing(Assembler assembler,Enumeration lines)
    //  Feed each line to the assembler, reporting errors until the user chooses to stop.
    //  Returns the number of errors.
    {  int lineNumber = 0;
        int errors = 0;
        showMoreErrors = true;

        while(lines.hasMoreElements())
        {  String line = (String)lines.nextElement();
            lineNumber++;
            try
            {  assembler.iProcessLine(line,lineNumber);
            }
            catch(Exception e)
            {  errors++;
                if(showMoreErrors)
                {  Object[] options = {"Show more errors","Stop"};
                    if(JOptionPane.showOptionDialog(this,e.getMessage(),"Error",JOptionPane.YES_NO_OPTION,JOptionPane.ERROR_MESSAGE,null,options,options[0]) != 0)
                        showMoreErrors = false;
                }
            }
        }

        return errors;
    }

    private String getRegisterValue(String type,String reg)
    //  Get a register value as a padded string; GPRs other than PC, HI and LO
    //  are shown in decimal unless hex display is set.
    {  commandResultBuffer = commandProcessor.processCommand("GET REGISTER "+type+" "+reg);
        String response = commandResultBuffer.sGetNextResponse();
        String value = new String();

        // The value is taken from a fixed offset after the response prefix. If the prefix does not
        // match, the value stays empty.
        if(response.startsWith("* GET REGISTER "+type.toUpperCase()+" "))
            value = response.substring(22);

        // Only general registers other than PC, HI and LO switch to decimal. The conversion parses
        // the hex text as a long, so a 32-bit register with the top bit set shows as a large
        // positive number, not a negative one.
        if(type.toUpperCase().equals("GPR") && !reg.toUpperCase().equals("$PC") && !reg.toUpperCase().equals("$LO")
           && !reg.toUpperCase().equals("$HI") && !GPRHex)
            value = Long.toString(Long.parseLong(value,16));

        return Utility.sPad(value,8);
    }

    private String getFPRegisterValue(String type,String reg)
    //  Get a single precision register, as hex or as a float of at most 12 characters:
    {  String hex = getRegisterValue(type,reg).trim();
        String result;

        if(SFPHex)
            result = hex;
        else
        {  int firstDigit = Integer.parseInt(hex.substring(0,1),16);
            float value;

            //  Sign bit set?  Clear it and negate the value:
            if(firstDigit > 7)
                value = Float.intBitsToFloat(Integer.parseInt(Integer.toHexString(firstDigit ^ 8).concat(hex.substring(1)),16)) * -1.0F;
            else
                value = Float.intBitsToFloat(Integer.parseInt(hex,16));

            result = Float.toString(value);
            // Results longer than 12 characters are shortened while keeping any exponent. For
            // example, "1.2345678E-10" (13 characters, E at 9) keeps the exponent "E-10" and the
            // first 8 characters, giving "1.234567E-10".
            if(result.length() > 12)
            {  int expIndex = result.indexOf("E");
                if(expIndex != -1)
                {  String exponent = result.substring(expIndex);
                    String mantissa;
                    if(expIndex+exponent.length() >= 12)
                        mantissa = result.substring(0,12-exponent.length());
                    else
                        mantissa = result.substring(0,expIndex);
                    result = mantissa+exponent;
                }
                else
                    result = result.substring(0,12);
            }
        }

        return Utility.sPad(result,12);
    }

    private String getDoubleFPRegisterValue(String type,String lowReg,String highReg)
    //  Get a double precision register pair, as hex or as a double of at most 12 characters:
    {  String low = getRegisterValue(type,lowReg).trim();
        String high = getRegisterValue(type,highReg).trim();
        String result;

        if(DFPHex)
            result = high+low;
        else
        {  String bits = high+low;
            int firstDigit = Integer.parseInt(bits.substring(0,1),16);
            double value;

            //  Sign bit set?  Clear it and negate the value:
            if(firstDigit > 7)
                value = Double.longBitsToDouble(Long.parseLong(Integer.toHexString(firstDigit ^ 8).concat(bits.substring(1)),16)) * -1.0;
            else
                value = Double.longBitsToDouble(Long.parseLong(bits,16));

            result = Double.toString(value);
            if(result.length() > 12)
            {  int expIndex = result.indexOf("E");
                if(expIndex != -1)
                {  String exponent = result.substring(expIndex);
                    String mantissa;
                    if(expIndex+exponent.length() >= 12)
                        mantissa = result.substring(0,12-exponent.length());
                    else
                        mantissa = result.substring(0,expIndex);
                    result = mantissa+exponent;
                }
                else
                    result = result.substring(0,12);
            }
        }

        return Utility.sPad(result,12);
    }

    private void highlightSourceLine(String pc)
    //  Select the source line(s) linked to the given PC value:
    {  if(sourceLinks != null)
        {  Enumeration links = sourceLinks.elements();
            while(links.hasMoreElements())
            {  sourceLink link = (sourceLink)links.nextElement();
                if(link.pc.equals(pc))
                {  sourceList.setSelectionInterval(link.line-1,-808);
                    sourceList.ensureIndexIsVisible(link.line-1);
                }
            }
        }
    }

    public void displayUpdate()
    //  Refresh all displays:
    {  this.updateRegisters();
        this.updateMemory();
        this.highlightSourceLine(getRegisterValue("GPR","$PC"));
        this.updateConsole();
        sourceList.setListData(sourceCode);
        this.validate();
    }

    /*****  runThread -- For running the simulator:  *****/

    private class runThread extends Thread
    //  Keeps running/reverse running the simulator until shouldRun gets unset:
    {  private TopLevelWindow owner;
        private boolean runForward;
        private boolean runSlow;
        public int slp;

        //  Which window does this thread belong to;
        //  thread name;
        //  direction; slow run:
        public runThread(TopLevelWindow boss, String title, boolean forward, boolean slow)
        {  super(title);
            this.owner = boss;
            this.runForward = forward;
            this.runSlow = slow;

            //  Multi-step flag manipulation...
            owner.SimRunning = true;
        }

        /**
         * Slow runs redraw after each step and sleep slp ms. Fast runs redraw nothing until they
         * stop, because the step methods refresh on a stop condition.
         */
        public void run()
        {  while(owner.shouldRun)
            {  if((runForward)&&(runSlow))   //  Run forward, pausing slp milliseconds after each step
                {  owner.performForwardStep(true);
                    if(owner.showSHB)
                        SHB.updateBuffer();

                    if(owner.showSHS)
                        SHS.updateBuffer();

                    try
                    {  sleep(slp);
                    }
                    catch(Exception e)
                    {}
                }

                else if((!runForward)&&(runSlow))   //  Run backward, pausing slp milliseconds after each step
                {  owner.performBackStep(true);
                    if(owner.showSHB)
                        SHB.updateBuffer();

                    if(owner.showSHS)
                        SHS.updateBuffer();

                    try
                    {  sleep(slp);
                    }

                    catch(Exception e)
                    {}
                }

                else if(runForward)
                    owner.performForwardStep(false);
                else
                    owner.performBackStep(false);
            }

            //  Show where the run stopped:
            owner.updateMemory();
            owner.updateRegisters();
            owner.highlightSourceLine(owner.getRegisterValue("GPR","$PC"));
        }
    }

    /***** sourceLink -- {PC,line #} container class: *****/
    private class sourceLink
    //  It is a container for PC-to-line mappings:
    {  public String pc;
        public int line;

        public sourceLink(String addr,int ln)
        {  this.pc = addr;
            this.line = ln;
        }
    }

    /***** Member variables: *****/

    //  Recently opened files:
    private String[] lastFileOpened = new String[5]; //Recently opened files
    /**
     * Kept between 0 and 5, matching the size of lastFileOpened.
     */
    private int numOfOpenedFiles;   //# of recently opened files (up to 5)
    private int loadedFile = -1;  //Index of loaded file in lastFileOpened[] (for menu use - Default is none opened)

    //  TopLevelWindow members:

    private JMenuBar menuBar;

    private JMenu fileMenu;
    private JMenuItem open;
    private JMenuItem[] recentFiles;
    private JMenuItem exit;

    private JMenu simulatorMenu;
    private JMenuItem singleStepF;
    private JMenuItem singleStepB;
    private JMenuItem multipleStepF;
    private JMenuItem multipleStepB;
    private JMenuItem stop;
    private JMenuItem runF;
    private JMenuItem runB;
    private JMenuItem slowRunF;
    private JMenuItem slowRunB;
    private JMenuItem reload;
    private JMenuItem reset;
    private JMenuItem breakpoints;
    private JMenuItem registerModify;
    private JMenuItem memoryModify;
    private JMenuItem status;
    private JMenuItem commandConsole;
    private JMenuItem settings;

    private JMenu windowMenu;
    private JCheckBoxMenuItem showRegisterWindow;
    private JCheckBoxMenuItem showMemoryWindow;
    private JCheckBoxMenuItem showSourceWindow;
    private JCheckBoxMenuItem showConsoleWindow;
    private JMenuItem showSHBWindow;
    private JMenuItem showSHSWindow;
    private JMenuItem resetAllWindows;

    private JMenu helpMenu;
    private JMenuItem helpContents;
    private JMenuItem about;

    //  Window locations and sizes are read from the jimswing.cfg
    //  configuration file:

    //  Application size and location:
    private int applicationX;
    private int applicationY;
    private int applicationWidth;
    private int applicationHeight;

    //  Registers' window location and size:
    private int registersX;
    private int registersY;
    private int registersWidth;
    private int registersHeight;

    //  Memory window location and size:
    private int memoryX;
    private int memoryY;
    private int memoryWidth;
    private int memoryHeight;

    //  Source window location and size:
    private int sourceX;
    private int sourceY;
    private int sourceWidth;
    private int sourceHeight;

    //  Console window location and size:
    private int consoleX;
    private int consoleY;
    private int consoleWidth;
    private int consoleHeight;

    //  Last recorded desktop pane size (not saved in the config file):
    private int desktopPaneWidth;
    private int desktopPaneHeight;

    private Vector sourceCode; //For storing file contents for display in sourceWindow
    private Vector sourceLinks;  //For storing the PC address linkage to source lines
    private JInternalFrame registerWindow;
    private JList registerList;
    private JScrollPane registerPane;

    private javax.swing.JInternalFrame memoryWindow;
    private javax.swing.JScrollPane memoryPane;
    private JList memoryList;
    private CommandProcessor commandProcessor;
    private CommandResultBuffer commandResultBuffer;
    private JInternalFrame sourceWindow;
    private JList sourceList;
    private JScrollPane sourcePane;
    private JInternalFrame consoleWindow;
    private JScrollPane consolePane;
    private JTextArea consoleText;

    private JToolBar toolBar;
    private JButton openButton;
    private JButton goFButton;
    private JButton goBButton;
    private JButton stopButton;
    private JButton stepForwardButton;
    private JButton multiStepForwardButton;
    private JButton stepBackButton;
    private JButton multiStepBackButton;
    private JButton settingsButton;

    private runThread simExecutionThread;
    
    //  Main flags:
    private boolean fileLoaded;   //  File loaded already
    private boolean showSHB;      //  Show the history buffer window
    private boolean showSHS;      //  Show the history stats window
    private boolean shouldRun;    //  To continue running or not to continue
    /**
     * True only from the creation of a run thread until just after it starts; the step actions use
     * it to clear a stale shouldRun.
     */
    private boolean SimRunning;   //  Flag for run button motion

    //  Other flags:
    private boolean showMoreErrors; //     Flag whether to keep showing assembler error dialogs

    //  Settings flags:
    private boolean GPRHex;
    private boolean SFPHex;
    private boolean DFPHex;
    private boolean ignoreInvalidAT;
    private boolean registerWindowIsIcon;
    private boolean memoryWindowIsIcon;
    private boolean sourceWindowIsIcon;
    private boolean consoleWindowIsIcon;

    private int xCorrection;
    private Insets topInsets;
    private Insets desktopInsets;
    private int yCorrection;

    //  Font and font size selector:
    private JPanel contentPane;
    private JPanel fontPanel;
    private JComboBox FontBox;
    private JComboBox FontSizeBox;
    private JComboBox FontStyleBox;

    private String fontChoice;
    private String siChoice;
    private int stChoice;

    private JLabel fontLabel;
    private JLabel sizeLabel;
    private JLabel styleLabel;

    //  JIMSwing's desktop:
    private JDesktopPane desktopPane;

    private StringBuffer registersContent;

    //  State history buffer and statistics windows:
    private StateHistoryBufferWindow SHB;
    private StateHistoryStats SHS;

    //  Last directory opened:
    private String openDir;
}
