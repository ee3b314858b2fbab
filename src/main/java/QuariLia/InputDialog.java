package QuariLia;

import SelvaTia.CommandProcessor;

import java.awt.Dimension;
import java.awt.Frame;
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
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog that asks for the input a read system call waits for, and sends it with INPUT.
 * The caller reads getReturnValue after setVisible returns.
 */
class InputDialog extends JDialog
                  implements ActionListener
{
    private CommandProcessor commandProcessor;

    private JTextField value;

    private JButton okButton;
    private JButton cancelButton;

    /**
     * First line of the INPUT reply; stays empty when the dialog is cancelled or closed.
     */
    private String returnValue = "";

    public InputDialog(Frame parent, CommandProcessor commandProcessor)
    {
        // Make it modal so the user must deal with this
        // window before it goes away.
        super(parent, "Input", true);
        this.commandProcessor = commandProcessor;

        JLabel label = new JLabel("Input: ");
        value = new JTextField(20);
        
        JPanel inputPanel = new JPanel();
        inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.X_AXIS));
        inputPanel.setBorder(BorderFactory.createEmptyBorder(0,0,5,0));
        inputPanel.add(label);
        inputPanel.add(Box.createRigidArea(new Dimension(5, 10)));
        inputPanel.add(value);

        okButton = new JButton("OK");
        okButton.setDefaultCapable(true);
        this.getRootPane().setDefaultButton(okButton);
        okButton.addActionListener(this);

        cancelButton = new JButton("Cancel");
        cancelButton.setMnemonic(KeyEvent.VK_C);
        cancelButton.addActionListener(this);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10,5,10,5));
        buttonPanel.add(okButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(5,10)));
        buttonPanel.add(cancelButton);

        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(12,12,11,11));
        contentPanel.add(inputPanel);
        contentPanel.add(buttonPanel);

        setContentPane(contentPanel);

        setResizable(false);
        pack();

        // Runs after pack so getWidth and getHeight are the packed size. Centers on the parent: a
        // parent 800 wide at x 100 with a 200-wide dialog puts the dialog at x 400.
        setLocation(new Point(parent.getX()+((parent.getWidth()-this.getWidth())/2), parent.getY()+((parent.getHeight()-this.getHeight())/2)));
        // The dialog is modal, so this call blocks until dispose. The constructor returns only
        // after the user answers, and the caller can then read getReturnValue.
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();

        // Closing the window from its title bar fires neither button, so returnValue stays empty
        // as on Cancel.
        if (src == okButton) {
            // INPUT takes the text between the first and the last character, so it is quoted.
            returnValue = commandProcessor.processCommand("INPUT \"" + value.getText() + "\"").sGetNextResponse();
            // Disposing ends the modal wait in the constructor.
            dispose();
        }
        if (src == cancelButton) {
            dispose();
        }
    }

    public String getReturnValue()
    {
        return returnValue;
    }

    /**
     * Returns the field text even after Cancel, when nothing was sent.
     */
    public String getText()
    {
        return value.getText();
    }
}
