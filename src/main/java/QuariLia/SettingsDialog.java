/*
 * Shows a modal settings dialog whose controls start from the four values passed in: a
 * hexadecimal/decimal choice for each of three register groups and a checkbox for ignoring invalid
 * use of $at. Apply passes the current state to the parent's updateSettings without closing the
 * dialog, so settings can be applied more than once. Close disposes the dialog, which ends the
 * blocking setVisible call at the end of the constructor. No setting is kept here beyond the
 * widgets themselves, and the parent receives every change.
 */
package QuariLia;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class SettingsDialog extends JDialog implements ActionListener{
   private TopLevelWindow parent;
   private JRadioButton GPRHexButton;
   private JRadioButton GPRDecimalButton;
   private JRadioButton SFPHexButton;
   private JRadioButton SFPDecimalButton;
   private JRadioButton DFPHexButton;
   private JRadioButton DFPDecimalButton;
   private JCheckBox ignoreInvalidAT;
   private JButton applyButton;
   private JButton closeButton;
   
   /**
    * Each boolean selects the Hexadecimal button when true and the Decimal button when false, so
    * exactly one button in each pair starts selected.
    */
   public SettingsDialog (TopLevelWindow parent, boolean gprIsHex, boolean sfpIsHex, boolean dfpIsHex, boolean ignoreInvalidATCheck){
      super(parent, "Settings", true);
      this.parent = parent;
      
      JLabel GPRLabel = new JLabel("General Purpose registers: ");
      GPRHexButton = new JRadioButton("Hexadecimal", gprIsHex);
      GPRDecimalButton = new JRadioButton("Decimal", !gprIsHex);
      // Grouping makes the two buttons mutually exclusive, which is why actionPerformed reads only
      // the hex button: an unselected hex button means decimal.
      ButtonGroup GPRGroup = new ButtonGroup();
      GPRGroup.add(GPRHexButton);
      GPRGroup.add(GPRDecimalButton);
      
      Container GPRButtonPanel = new JPanel();
      GPRButtonPanel.setLayout(new BoxLayout(GPRButtonPanel, BoxLayout.X_AXIS));
      GPRButtonPanel.add(GPRLabel);
      GPRButtonPanel.add(Box.createRigidArea(new Dimension(5, 10)));
      GPRButtonPanel.add(GPRHexButton);
      GPRButtonPanel.add(Box.createRigidArea(new Dimension(5, 10)));
      GPRButtonPanel.add(GPRDecimalButton);
      
      JLabel SFPLabel = new JLabel("Single precision Floating Point registers: ");
      SFPHexButton = new JRadioButton("Hexadecimal", sfpIsHex);
      SFPDecimalButton = new JRadioButton("Decimal", !sfpIsHex);
      ButtonGroup SFPGroup = new ButtonGroup();
      SFPGroup.add(SFPHexButton);
      SFPGroup.add(SFPDecimalButton);
      
      JPanel SFPButtonPanel = new JPanel();
      SFPButtonPanel.setLayout(new BoxLayout(SFPButtonPanel, BoxLayout.X_AXIS));
      SFPButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
      SFPButtonPanel.add(SFPLabel);
      SFPButtonPanel.add(Box.createRigidArea(new Dimension(5, 10)));
      SFPButtonPanel.add(SFPHexButton);
      SFPButtonPanel.add(Box.createRigidArea(new Dimension(5, 10)));
      SFPButtonPanel.add(SFPDecimalButton);
      
      JLabel DFPLabel = new JLabel("Double precision Floating Point registers: ");
      DFPHexButton = new JRadioButton("Hexadecimal", dfpIsHex);
      DFPDecimalButton = new JRadioButton("Decimal", !dfpIsHex);
      ButtonGroup DFPGroup = new ButtonGroup();
      DFPGroup.add(DFPHexButton);
      DFPGroup.add(DFPDecimalButton);
      
      JPanel DFPButtonPanel = new JPanel();
      DFPButtonPanel.setLayout(new BoxLayout(DFPButtonPanel, BoxLayout.X_AXIS));
      DFPButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      DFPButtonPanel.add(DFPLabel);
      DFPButtonPanel.add(Box.createRigidArea(new Dimension(5, 10)));
      DFPButtonPanel.add(DFPHexButton);
      DFPButtonPanel.add(Box.createRigidArea(new Dimension(5, 10)));
      DFPButtonPanel.add(DFPDecimalButton);
      
      JPanel displayPanel = new JPanel();
      displayPanel.setLayout(new BoxLayout(displayPanel, BoxLayout.Y_AXIS));
      displayPanel.setBorder(BorderFactory.createTitledBorder("Display"));
      displayPanel.add(GPRButtonPanel);
      displayPanel.add(SFPButtonPanel);
      displayPanel.add(DFPButtonPanel);
      
      ignoreInvalidAT = new JCheckBox("Ignore invalid use of $at", ignoreInvalidATCheck);
      ignoreInvalidAT.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
      JPanel ignoreATPanel = new JPanel();
      ignoreATPanel.setLayout(new BoxLayout(ignoreATPanel, BoxLayout.X_AXIS));
      ignoreATPanel.setBorder(BorderFactory.createTitledBorder("$at Register"));
      ignoreATPanel.add(ignoreInvalidAT);
      
      applyButton = new JButton("Apply");
      getRootPane().setDefaultButton(applyButton);
      applyButton.addActionListener(this);
      
      closeButton = new JButton("Close");
      closeButton.setMnemonic('C');
      closeButton.addActionListener(this);
      
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
      buttonPanel.setBorder(BorderFactory.createEmptyBorder(10,5,10,5));
      buttonPanel.add(applyButton);
      buttonPanel.add(Box.createRigidArea(new Dimension(5, 10)));
      buttonPanel.add(closeButton);
      
      JPanel contentPanel = new JPanel();
      contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
      contentPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));
      contentPanel.add(displayPanel);
      contentPanel.add(ignoreATPanel);
      contentPanel.add(buttonPanel);
      setContentPane(contentPanel);
      pack();
      setResizable(false);
      // Centres over the parent using the packed size. For example, a parent at y=50 that is 600
      // high and a 200-high dialog give y = 50 + (600 - 200) / 2 = 250.
      setLocation(new Point(parent.getX() + (( parent.getWidth() - this.getWidth()) / 2), parent.getY() + ((parent.getHeight() - this.getHeight()) / 2)));
      // The dialog is modal, so this blocks until Close disposes it.
      setVisible(true);
   }
   
   public void actionPerformed(ActionEvent e) {
      Object eventWidget = e.getSource();
      
      if (eventWidget == this.applyButton){
         // The argument order follows updateSettings: general purpose, single precision, double
         // precision, then the $at flag. Each of the first three is true for hexadecimal.
         parent.updateSettings(this.GPRHexButton.isSelected(), this.SFPHexButton.isSelected(), this.DFPHexButton.isSelected(), this.ignoreInvalidAT.isSelected());
      }
      
      if (eventWidget == this.closeButton){
         // Changes already sent by Apply stay in effect; Close sends nothing of its own.
         dispose();
      }
   }
}
