/*
 * Modal dialog that asks for a step count and hands it back to the caller instead of running the
 * steps. Step parses the field as an int and closes the dialog; Cancel closes it and leaves the
 * count unchanged. Because setVisible blocks until dispose, the caller can read getReturnValue as
 * soon as the constructor returns.
 */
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

class MultistepForwardDialog extends JDialog
                             implements ActionListener
{
    private CommandProcessor commandProcessor;

    private JTextField value;

    private JButton stepButton;
    private JButton cancelButton;

    /**
     * Stays 0 when the dialog is cancelled or closed without a valid number, so callers receive 0
     * in those cases.
     */
    private int returnValue = 0;

    public MultistepForwardDialog(Frame parent, CommandProcessor commandProcessor)
    {
        // Make it modal so the user must deal with this
        // window before it goes away.
        super(parent, "Multiple step forward", true);
        this.commandProcessor = commandProcessor;

        JLabel label = new JLabel("Number of steps: ");
        value = new JTextField();
        
        JPanel inputPanel = new JPanel();
        inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.X_AXIS));
        inputPanel.setBorder(BorderFactory.createEmptyBorder(0,0,5,0));
        inputPanel.add(label);
        inputPanel.add(Box.createRigidArea(new Dimension(5, 10)));
        inputPanel.add(value);

        stepButton = new JButton("Step");
        stepButton.setDefaultCapable(true);
        // Lets Enter in the number field press Step.
        this.getRootPane().setDefaultButton(stepButton);
        stepButton.addActionListener(this);

        cancelButton = new JButton("Cancel");
        cancelButton.setMnemonic(KeyEvent.VK_C);
        cancelButton.addActionListener(this);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10,5,10,5));
        buttonPanel.add(stepButton);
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

        // Centers over the parent: a parent at x 0 and 900 wide with a 300-wide dialog gives x = 0
        // + (900 - 300) / 2 = 300.
        setLocation(new Point(parent.getX()+((parent.getWidth()-this.getWidth())/2), parent.getY()+((parent.getHeight()-this.getHeight())/2)));
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();

        if (src == stepButton) {
            try {
                // Integer.parseInt accepts an optional sign, so "-3" is stored as -3; empty text,
                // spaces or values beyond int range throw and keep the dialog open.
                returnValue = Integer.parseInt(value.getText());
                // Closing ends the modal wait, so the constructor returns with the parsed count
                // available.
                dispose();
            } catch(NumberFormatException nfe) {
                // returnValue keeps its earlier value after a failed parse.
                JOptionPane.showMessageDialog(this, "Invalid step value", "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
        if (src == cancelButton) {
            dispose();
        }
    }

    /**
     * Meaningful once the constructor has returned; 0 means no valid count was entered.
     */
    public int getReturnValue()
    {
        return returnValue;
    }
}
