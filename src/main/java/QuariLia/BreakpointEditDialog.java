/*
 * Modal dialog that manages breakpoints by sending text commands to a CommandProcessor and reading
 * the first reply line of each CommandResultBuffer it returns. Add and Remove build ADD BREAKPOINT
 * or REMOVE BREAKPOINT commands from the two text fields. Each then reports the outcome in a
 * message box, clears both fields and rebuilds the list. updateDisplay issues LIST BREAKPOINT and
 * turns each reply line into a numbered list entry. It runs once before the dialog is shown and
 * again after every command that gets a reply. The crb field is shared by both paths and replaced
 * by every command.
 */
package QuariLia;

import SelvaTia.CommandProcessor;
import SelvaTia.CommandResultBuffer;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

class BreakpointEditDialog extends JDialog
                           implements ActionListener
{
    private CommandProcessor commandProcessor;
    /**
     * Holds the buffer from the latest command; actionPerformed reads its reply before calling
     * updateDisplay, which overwrites it with the LIST BREAKPOINT buffer.
     */
    private CommandResultBuffer crb;

    private JButton addButton;
    private JButton removeButton;
    private JButton closeButton;

    private JList breakpointList;

    private JTextField addField;
    private JTextField removeField;

    /**
     * Display strings given to breakpointList; each refresh builds a new Vector instead of
     * clearing this one.
     */
    private Vector breakpoints;

    public BreakpointEditDialog(Frame parent, CommandProcessor commandProcessor)
    {
        // The true argument makes the dialog modal, so the setVisible call at the end of the
        // constructor blocks until Close calls dispose.
        super(parent, "Breakpoints", true);
        this.commandProcessor = commandProcessor;

        breakpoints = new Vector();

        breakpointList = new JList();
        breakpointList.setSelectionModel(new QuariLia.SourceListSelectionModel());
        breakpointList.setVisibleRowCount(8);
        JScrollPane listPane = new JScrollPane(breakpointList,
                                               ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                               ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        listPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);

        addButton = new JButton("Add");
        addButton.setDefaultCapable(true);
        // As the root pane's default button, Add fires when Enter is pressed in the dialog,
        // including in the remove field.
        getRootPane().setDefaultButton(addButton);
        addButton.addActionListener(this);

        removeButton = new JButton("Remove");
        removeButton.setMnemonic(KeyEvent.VK_R);
        removeButton.addActionListener(this);

        closeButton = new JButton("Close");
        closeButton.setMnemonic(KeyEvent.VK_C);
        closeButton.addActionListener(this);

        JLabel addLabel = new JLabel("Address to add: ");
        addField = new JTextField();

        JLabel removeLabel = new JLabel("Index to remove: ");
        removeField = new JTextField();

        Container buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridLayout(0,3,5,10));
        buttonPanel.add(addButton);
        buttonPanel.add(removeButton);
        buttonPanel.add(closeButton);

        JPanel entryPanel = new JPanel();
        entryPanel.setLayout(new GridLayout(0,2,5,10));
        entryPanel.setBorder(BorderFactory.createEmptyBorder(10,5,10,5));
        entryPanel.add(addLabel);
        entryPanel.add(addField);
        entryPanel.add(removeLabel);
        entryPanel.add(removeField);

        Container centerPanel = new JPanel();
        centerPanel.setLayout(new BoxLayout(centerPanel,BoxLayout.Y_AXIS));
        centerPanel.add(listPane);
        centerPanel.add(entryPanel);
        centerPanel.add(buttonPanel);

        Container contentPanel = new JPanel();
        contentPanel.setLayout(new BorderLayout());
        contentPanel.add(centerPanel, BorderLayout.CENTER);

        // Empty panels act as margins around the center panel
        contentPanel.add(new JPanel(), BorderLayout.NORTH);
        contentPanel.add(new JPanel(), BorderLayout.SOUTH);
        contentPanel.add(new JPanel(), BorderLayout.EAST);
        contentPanel.add(new JPanel(), BorderLayout.WEST);
        setContentPane(contentPanel);

        setResizable(false);
        pack();

        // Centers the dialog over the parent: a parent at x 100 and 800 wide with a 200-wide
        // dialog gives x = 100 + (800 - 200) / 2 = 400, and likewise for y.
        setLocation(new Point(parent.getX() + ((parent.getWidth()-this.getWidth())/2), parent.getY() + ((parent.getHeight()-this.getHeight())/2)));

        // Must come before setVisible, which blocks while the modal dialog is open, so the list is
        // filled when the dialog first appears.
        updateDisplay();
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();

        if (src == addButton) {
            // The address text is appended as typed, so an empty field sends the bare command and
            // the processor's reply decides the outcome.
            crb = commandProcessor.processCommand("ADD BREAKPOINT " + addField.getText());
            String result = crb.sGetNextResponse();
            // Everything below runs only for a non-null reply; a reply that starts with neither
            // prefix shows no message but still clears the fields and refreshes.
            if (result != null) {
                if (result.startsWith("* ADD DONE")) {
                    JOptionPane.showMessageDialog(this, "Breakpoint added successfully.", "Success", JOptionPane.INFORMATION_MESSAGE);
                }
                if (result.startsWith("EXCEPTION")) {
                    // Drops the first ten characters, the EXCEPTION prefix plus one separator, so
                    // only the message text is shown.
                    JOptionPane.showMessageDialog(this, result.substring(10), "Error", JOptionPane.ERROR_MESSAGE);
                }
                addField.setText(null);
                removeField.setText(null);
                updateDisplay();
            }
        }
        if (src == removeButton) {
            String rmIndex = removeField.getText();
            // The index goes to the processor as typed; the numbers shown in the list are
            // zero-based positions in the LIST BREAKPOINT reply order.
            String rmCommand = "REMOVE BREAKPOINT " + rmIndex;
            crb = commandProcessor.processCommand(rmCommand);
            String result = crb.sGetNextResponse();
            if (result != null) {
                if (result.startsWith("* REMOVE DONE")) {
                    JOptionPane.showMessageDialog(this, "Breakpoint removed successfully.", "Success", JOptionPane.INFORMATION_MESSAGE);
                }
                if (result.startsWith("EXCEPTION")) {
                    JOptionPane.showMessageDialog(this, result.substring(10), "Error", JOptionPane.ERROR_MESSAGE);
                }
                addField.setText(null);
                removeField.setText(null);
                updateDisplay();
            }
        }
        if (src == closeButton) {
            dispose();
        }
    }

    /**
     * Rebuilds the list from a fresh LIST BREAKPOINT command, reading reply lines one at a time
     * from the shared crb buffer.
     */
    private void updateDisplay()
    {
        // Clear out the list
        breakpoints = new Vector();

        // Add entries for each breakpoint that is set.
        crb = commandProcessor.processCommand("LIST BREAKPOINT");
        String s = crb.sGetNextResponse();
        // A NONE reply skips the loop, so setListData receives an empty Vector and the list is
        // cleared.
        if (!s.startsWith("* LIST BREAKPOINT NONE")) {
            int count = 0;
            // Each pass handles one reply line and then reads the next, stopping at the LIST DONE
            // line.
            while(!s.startsWith("* LIST DONE")) {
                StringBuffer displayString = new StringBuffer();
                displayString.append(count + ": ");
                StringTokenizer tokenizer = new StringTokenizer(s);
                // The first four whitespace-separated tokens are skipped and the fifth becomes the
                // entry text; for example, the third line read is shown as "2: " followed by its
                // fifth token.
                tokenizer.nextToken();
                tokenizer.nextToken();
                tokenizer.nextToken();
                tokenizer.nextToken();
                displayString.append(tokenizer.nextToken());

                breakpoints.addElement(displayString.toString());

                s = crb.sGetNextResponse();
                count++;
            }
        }
        breakpointList.setListData(breakpoints);
        // Lays the dialog out again after the list contents change.
        this.validate();
    }
}
