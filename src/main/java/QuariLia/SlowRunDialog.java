/*
 * Asks the user for a non-negative delay in milliseconds in a modal dialog and exposes it through
 * getReturnValue once the constructor, blocked in setVisible, returns. OK accepts only text that
 * parses as an int of zero or more, and keeps the dialog open otherwise. Cancel records -1 and
 * closes.
 */
package QuariLia;

import SelvaTia.CommandProcessor;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

class SlowRunDialog extends JDialog implements ActionListener {
   private CommandProcessor commandProcessor;
   private JTextField value;
   private JButton okButton;
   private JButton cancelButton;
   /**
    * Is 0 until OK or Cancel changes it, and -1 after Cancel.
    */
   private int returnValue = 0;
   
   public SlowRunDialog(Frame parent, CommandProcessor commandProcessor){
      super(parent, "Slow run", true);
      
      this.commandProcessor = commandProcessor;
      
      JLabel label = new JLabel("Speed (in ms): ");
      value = new JTextField();
      
      JPanel valuePanel = new JPanel();
      valuePanel.setLayout(new BoxLayout(valuePanel, BoxLayout.X_AXIS));
      valuePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
      valuePanel.add(label);
      valuePanel.add(Box.createRigidArea(new Dimension(5, 10)));
      valuePanel.add(value);
      
      okButton = new JButton("OK");
      okButton.setDefaultCapable(true);
      getRootPane().setDefaultButton(okButton);
      okButton.addActionListener(this);
      
      cancelButton = new JButton("Cancel");
      cancelButton.setMnemonic('C');
      cancelButton.addActionListener(this);
      
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
      buttonPanel.setBorder(BorderFactory.createEmptyBorder(10,5,10,5));
      buttonPanel.add(okButton);
      buttonPanel.add(Box.createRigidArea(new Dimension(5, 10)));
      buttonPanel.add(cancelButton);
      
      JPanel contentPanel = new JPanel();
      contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
      contentPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));
      contentPanel.add(valuePanel);
      contentPanel.add(buttonPanel);
      setContentPane(contentPanel);
      setResizable(false);
      pack();
      setLocation(new Point(parent.getX() + (parent.getWidth() - this.getWidth()) / 2, parent.getY() + (parent.getHeight() - this.getHeight()) / 2));
      setVisible(true);
   }
   
   public void actionPerformed(ActionEvent e){
      Object eventWidget = e.getSource();
      
      if (eventWidget == okButton){
         try {
            // Any text that Integer.parseInt rejects, such as "", "1.5" or a number beyond the int
            // range, goes to the catch below and leaves the dialog open.
            returnValue = Integer.parseInt(value.getText());
            
            // Zero is accepted; only negative numbers are refused, and the dialog stays open for
            // another try.
            if (returnValue < 0){
               JOptionPane.showMessageDialog(this, "Invalid speed", "Error", JOptionPane.ERROR_MESSAGE);
            }
            else{
               dispose();
            }
         }
         catch (NumberFormatException nfe){
            JOptionPane.showMessageDialog(this, "Invalid speed", "Error", JOptionPane.ERROR_MESSAGE);
         }
      }
      
      if (eventWidget == cancelButton){
         // OK never accepts a negative number, so -1 can only come from this branch and marks a
         // cancel.
         returnValue = -1;
         dispose();
      }
   }
   
   public int getReturnValue(){
      return returnValue;
   }
}
