/*
 * Modal dialog that builds a SET MEMORY command from a start address, an optional end address and
 * a value, and sends it to the CommandProcessor. Only the first reply line is checked. On success
 * the parent TopLevelWindow refreshes its display and a confirmation is shown; any other reply
 * gives an error box. The fields are cleared after every Apply, and the dialog stays open until
 * Close.
 */
package QuariLia;

import SelvaTia.CommandProcessor;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

class MemoryEditDialog extends JDialog
                       implements ActionListener
{
    private CommandProcessor commandProcessor;

    private TopLevelWindow parent;
    private JTextField memoryStart;
    private JTextField memoryEnd;
    private JTextField value;

    private JButton applyButton;
    private JButton closeButton;

    /**
     * First reply line of the most recent Apply; null until Apply has been pressed.
     */
    private String returnValue;

    public MemoryEditDialog(TopLevelWindow parent, CommandProcessor commandProcessor)
    {
        // Make it modal so the user must deal with this
        // window before it goes away.
        super(parent, "Modify memory", true);
        this.commandProcessor = commandProcessor;
        this.parent = parent;
        
        JLabel startLabel = new JLabel("Starting address: ");
        JLabel endLabel = new JLabel("Ending address: ");
        memoryStart = new JTextField();
        memoryEnd = new JTextField();

        JLabel valueLabel = new JLabel("Value: ");
        value = new JTextField();

        applyButton = new JButton("Apply");
        applyButton.setDefaultCapable(true);
        // Lets Enter in any field trigger Apply.
        this.getRootPane().setDefaultButton(applyButton);
        applyButton.addActionListener(this);

        closeButton = new JButton("Close");
        closeButton.setMnemonic(KeyEvent.VK_C);
        closeButton.addActionListener(this);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5,0,5,5));
        buttonPanel.add(applyButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(5,10)));
        buttonPanel.add(closeButton);

        JPanel entryPanel = new JPanel();
        entryPanel.setLayout(new GridLayout(0,2,5,10));
        entryPanel.setBorder(BorderFactory.createEmptyBorder(0,5,10,5));
        entryPanel.add(startLabel);
        entryPanel.add(memoryStart);
        entryPanel.add(endLabel);
        entryPanel.add(memoryEnd);
        entryPanel.add(valueLabel);
        entryPanel.add(value);

        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(12,12,11,11));
        contentPanel.add(entryPanel);
        contentPanel.add(buttonPanel);

        setContentPane(contentPanel);
        
        setResizable(false);
        pack();

        // Centers the dialog over the parent after pack has fixed its size.
        setLocation(new Point(parent.getX()+((parent.getWidth()-this.getWidth())/2), parent.getY()+((parent.getHeight()-this.getHeight())/2)));
        // Blocks here until Close calls dispose, because the dialog is modal.
        setVisible(true);
    }
    
    public void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();
        
        if (src == applyButton) {
            String start = memoryStart.getText();
            String end = memoryEnd.getText();
            String netValue = value.getText();
            String command;
            
            // An end address turns the command into a range: start 100, end 1FF and value 0 give
            // "SET MEMORY 100-1FF 0", while an empty end gives "SET MEMORY 100 0".
            if (end.length() != 0) {
                command = "SET MEMORY " + start + "-" + end + " " + netValue;
            }
            else {
                command = "SET MEMORY " + start + " " + netValue;
            }
            
            returnValue = commandProcessor.processCommand(command).sGetNextResponse();
            // Any reply other than SET DONE, including an exception reply, produces the same
            // generic error message.
            if (returnValue.startsWith("* SET DONE")) {
                // Refreshes the parent before the message box opens, so the main window already
                // shows the new memory contents.
                parent.displayUpdate();
                
                JOptionPane.showMessageDialog(this, "Successfully modified memory.", "Success", JOptionPane.INFORMATION_MESSAGE);
            }
            else {
                JOptionPane.showMessageDialog(this, "Invalid range or value.", "Error", JOptionPane.ERROR_MESSAGE);
            }
            
            // Clears the inputs whether the command succeeded or failed.
            memoryStart.setText(null);
            memoryEnd.setText(null);
            value.setText(null);
        }
        
        if (src == closeButton) {
            dispose();
        }
    }

    /**
     * Readable after the constructor returns, since the modal dialog blocks until it is closed.
     */
    public String getReturnValue()
    {
        return returnValue;
    }
}
