/*
 * Shows a modal dialog where the user picks a register set, a register and a value, then turns
 * that choice into a "SET REGISTER" text command for the CommandProcessor. The constructor first
 * rebuilds the static register tables, fills the register combo from them, and then blocks in
 * setVisible until the dialog is disposed. Each Apply looks up the set of the chosen register and,
 * for the CP1 set, converts a decimal float into its bit pattern. It then sends the command,
 * reports the first response line, and asks the parent window to refresh on success. Choosing
 * another set refills the register combo from the matching list.
 */
package QuariLia;

import SelvaTia.CommandProcessor;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

class RegisterEditDialog extends JDialog implements ActionListener {
   private TopLevelWindow parent;
   private CommandProcessor commandProcessor;
   /**
    * Holds a registerInfo for every register, in display order; actionPerformed scans it to find
    * the set of the selected register. Being static, it is shared by all instances and replaced by
    * each constructor call.
    */
   private static Vector registersAndSets;
   /**
    * Lower-case names of the GPR entries, shown while the first set is chosen.
    */
   private static Vector registersAsList;
   /**
    * Lower-case names of the CP1 entries, shown while the second set is chosen.
    */
   private static Vector floatingPointList;
   /**
    * Labels for the set combo; their positions 0 and 1 are the indices actionPerformed switches
    * on.
    */
   private Vector setList;
   private JTextField value;
   private JComboBox regList;
   private JComboBox setListBox;
   private JButton applyButton;
   private JButton closeButton;
   /**
    * First response line from the command processor, null until Apply has sent a command.
    */
   private String returnValue = null;
   
   public RegisterEditDialog(TopLevelWindow parent, CommandProcessor commandProcessor){
      super(parent, "Modify register", true);
      
      // Must run before the register combo is filled below, since registersAsList is unset or left
      // from an earlier dialog until it does.
      setUpRegisterVectors();
      
      Enumeration e;
      
      this.parent = parent;
      
      setList = new Vector();
      setList.addElement("General Purpose");
      setList.addElement("Floating Point");
      
      this.commandProcessor = commandProcessor;
      
      //used by the user to select the set and register
      JLabel setLabel = new JLabel("Set: ");
      setListBox = new JComboBox(setList);
      setListBox.setSelectedIndex(0);
      // Adding the listener after setSelectedIndex(0) keeps any event from that call away from
      // actionPerformed, whose set-change branch uses regList, which is still null here.
      setListBox.addActionListener(this);
      
      JLabel registerLabel = new JLabel("Register: ");
      regList = new JComboBox();
      
      //make a combo box containing all General Purpose Registers
      e = registersAsList.elements();
      // Starts with the general purpose names so the register combo agrees with set index 0,
      // selected above.
      while (e.hasMoreElements()){
         String s = (String) e.nextElement();
         regList.addItem(s);
      }
      
      JLabel valueLabel = new JLabel("Value: ");
      value = new JTextField();
      
      applyButton = new JButton("Apply");
      applyButton.setDefaultCapable(true);
      getRootPane().setDefaultButton(applyButton);
      applyButton.addActionListener(this);
      
      closeButton = new JButton("Close");
      closeButton.setMnemonic('C');
      closeButton.addActionListener(this);
      
      Container buttonPanel = new JPanel();
      buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
      buttonPanel.add(applyButton);
      buttonPanel.add(Box.createRigidArea(new Dimension(5, 10)));
      buttonPanel.add(closeButton);
      
      JPanel fieldPanel = new JPanel();
      fieldPanel.setLayout(new GridLayout(0, 2, 5, 10));
      fieldPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 10, 5));
      
      fieldPanel.add(setLabel);
      fieldPanel.add(setListBox);
      
      fieldPanel.add(registerLabel);
      fieldPanel.add(regList);
      
      fieldPanel.add(valueLabel);
      fieldPanel.add(value);
      
      Container centerPanel = new JPanel();
      centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
      centerPanel.add(fieldPanel);
      centerPanel.add(buttonPanel);
      
      Container contentPane = new JPanel();
      contentPane.setLayout(new BorderLayout());
      contentPane.add(new JPanel(), "North");
      contentPane.add(new JPanel(), "South");
      contentPane.add(new JPanel(), "West");
      contentPane.add(new JPanel(), "East");
      contentPane.add(centerPanel, "Center");
      setContentPane(contentPane);
      
      setResizable(false);
      pack();
      // Centres the dialog over the parent using the packed size. For example, a parent at x=100
      // that is 800 wide and a 300-wide dialog give x = 100 + (800 - 300) / 2 = 350; y is found
      // the same way.
      setLocation(new Point(parent.getX() + (( parent.getWidth() - this.getWidth()) / 2), parent.getY() + ((parent.getHeight() - this.getHeight()) / 2)));
      // The dialog is modal, so this call blocks until dispose() and the constructor returns only
      // after the user closes it; getReturnValue can be read after that.
      setVisible(true);
   }
   
   public void actionPerformed(ActionEvent e){
      Object eventWidget = e.getSource();
      
      if (eventWidget == this.applyButton){
         // Combo items are lower case while registerInfo names are upper case, so the selection is
         // upper-cased before matching, e.g. "t0" becomes "T0".
         String register = ((String)regList.getSelectedItem()).toUpperCase();
         String valueText = value.getText(); 
         
         Enumeration f = registersAndSets.elements();
         // Stays empty if no entry matches, in which case the command goes out with an empty set
         // field.
         String sname = new String();
         
         // The linear scan stops at the first entry whose name matches; every name in the table is
         // distinct.
         while (f.hasMoreElements()){
            registerInfo rInfo = (registerInfo)f.nextElement();

            if (register.equals(rInfo.getName())){
                sname = rInfo.getSet();
                break;
            }
         }
         
         //if the selected register belongs to set cp1, i.e. the set of floating point registers
         float floatValue = 0.0f;
         boolean converted = false;
         // sname holds the same literal object that setUpRegisterVectors stored, so the reference
         // comparison matches it. A value starting with 0x or 0X skips conversion and is passed on
         // as typed.
         if ((sname == "CP1") && (!value.getText().toUpperCase().startsWith("0X"))){
            //a value without the '0x' prefix is a float that has to be converted to its bit pattern
            
            converted = true;
            try {
               floatValue = Float.parseFloat(value.getText());
            }
            catch (NumberFormatException nfe){
               JOptionPane.showMessageDialog(this, "Invalid register or value.", "Error", JOptionPane.ERROR_MESSAGE);
               return;
            }
            // For example, 1.5 has bits 0x3FC00000 and is sent as 1069547520. The bits of -1.0 are
            // 0xBF800000, read as the signed int -1082130432, so negative floats give negative
            // decimal text.
            int intValue = Float.floatToIntBits(floatValue);  
            valueText = Long.toString(intValue);
         }
         // For example, register "t0" with value 42 gives "SET REGISTER GPR $T0 42".
         String command = "SET REGISTER " + sname + " $" + register + " " + valueText;
         // Only the first response line is kept; getReturnValue also returns it after the dialog
         // closes.
         returnValue = commandProcessor.processCommand(command).sGetNextResponse();

         // Any response not starting with "* SET DONE" is reported as a failure.
         if (returnValue.startsWith("* SET DONE")) {
            if (converted){
               // Reports the float the user typed, not the bit-pattern text that was sent.
               JOptionPane.showMessageDialog(this, "Successfully set $" + register + " to " + floatValue, "Success", JOptionPane.INFORMATION_MESSAGE);
            }
            else{
               JOptionPane.showMessageDialog(this, "Successfully set $" + register + " to " + valueText, "Success", JOptionPane.INFORMATION_MESSAGE);
            }
            // Asks the main window to redraw with the new register contents, only after a
            // successful set.
            parent.displayUpdate();
         }
         else{
            JOptionPane.showMessageDialog(this, "Invalid register or value.", "Error", JOptionPane.ERROR_MESSAGE);
         }
         // Clears the field after every command sent, whatever the outcome; the parse-error return
         // above skips this and keeps the typed text.
         value.setText(null);
      }
      
      if (eventWidget == this.closeButton){
         // Disposing ends the modal loop that began in the constructor, so the constructor
         // returns.
         dispose();
      }  
      
      // A set change rebuilds the register combo from scratch: index 0 maps to registersAsList and
      // index 1 to floatingPointList.
      if (eventWidget == this.setListBox){
         int index = setListBox.getSelectedIndex();

         if (index == 0){
            
            // The combo is emptied before refilling so the two lists never mix.
            regList.removeAllItems();
            
            Enumeration g;
            
            g = registersAsList.elements();
            while (g.hasMoreElements()){
               String s = (String) g.nextElement();
               regList.addItem(s);
            }
         }
         
         if (index == 1){
            
            regList.removeAllItems();
            
            Enumeration g;
            
            g = floatingPointList.elements();
            while (g.hasMoreElements()){
               String s = (String) g.nextElement();
               regList.addItem(s);
            }
            return;
         }
         
      }
   }
   
   /**
    * Null if Apply never sent a command; otherwise the response to the latest one.
    */
   public String getReturnValue(){
      return returnValue;
   }
   
   /**
    * Builds registersAndSets with 34 GPR entries and 32 CP1 entries, then derives the two
    * lower-case name lists from it in the same order.
    */
   private void setUpRegisterVectors(){
      registersAndSets = new Vector();
      //populate this vector with our registers and their set
      
      //general purpose registers
      registerInfo rInfo = new registerInfo("GPR", "PC");
      
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("GPR", "HI");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("GPR", "LO");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("GPR", "AT");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("GPR", "V0");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("GPR", "V1");
      registersAndSets.add(rInfo);
      
      //registers $a0 through $a3
      
      rInfo = new registerInfo("GPR", "A0");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("GPR", "A1");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("GPR", "A2");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("GPR", "A3");
      registersAndSets.add(rInfo);
      
      //registers $t0 through $t7
      
      rInfo = new registerInfo("GPR", "T0");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("GPR", "T1");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("GPR", "T2");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("GPR", "T3");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("GPR", "T4");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("GPR", "T5");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("GPR", "T6");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("GPR", "T7");
      registersAndSets.add(rInfo);
      
      //registers $s0 through $s7
      rInfo = new registerInfo("GPR", "S0");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("GPR", "S1");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("GPR", "S2");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("GPR", "S3");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("GPR", "S4");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("GPR", "S5");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("GPR", "S6");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("GPR", "S7");
      registersAndSets.add(rInfo);
      
      //registers $t8 and $t9
      rInfo = new registerInfo("GPR", "T8");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("GPR", "T9");
      registersAndSets.add(rInfo);
      
      //registers $k0 and $k1
      rInfo = new registerInfo("GPR", "K0");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("GPR", "K1");
      registersAndSets.add(rInfo);
      
      //registers $gp, $sp, $fp, and $ra
      rInfo = new registerInfo("GPR", "GP");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("GPR", "SP");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("GPR", "FP");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("GPR", "RA");
      registersAndSets.add(rInfo);
  
      //registers $f0, $f1, $f2, ... $f31
      rInfo = new registerInfo("CP1", "FP0");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("CP1", "FP1");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("CP1", "FP2");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("CP1", "FP3");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("CP1", "FP4");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("CP1", "FP5");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("CP1", "FP6");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("CP1", "FP7");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("CP1", "FP8");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("CP1", "FP9");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("CP1", "FP10");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("CP1", "FP11");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("CP1", "FP12");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("CP1", "FP13");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("CP1", "FP14");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("CP1", "FP15");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("CP1", "FP16");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("CP1", "FP17");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("CP1", "FP18");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("CP1", "FP19");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("CP1", "FP20");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("CP1", "FP21");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("CP1", "FP22");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("CP1", "FP23");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("CP1", "FP24");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("CP1", "FP25");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("CP1", "FP26");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("CP1", "FP27");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("CP1", "FP28");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("CP1", "FP29");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("CP1", "FP30");
      registersAndSets.add(rInfo);
      
      rInfo = new registerInfo("CP1", "FP31");
      registersAndSets.add(rInfo);
      
      //populate a simple vector with general purpose registers, and another one with
      //floating point registers only
      registersAsList = new Vector();
      floatingPointList = new Vector();
      
      // Splits the master table by set name, keeping insertion order, so the combos list PC first
      // and FP0 first.
      Enumeration e = registersAndSets.elements();
      while (e.hasMoreElements()){
         rInfo = (registerInfo) e.nextElement();
         
         // The reference comparison works here because getSet returns the same literal objects
         // added above.
         if (rInfo.getSet() == "GPR"){
            registersAsList.addElement(rInfo.getName().toLowerCase());
         }
         
         if (rInfo.getSet() == "CP1"){
            floatingPointList.addElement(rInfo.getName().toLowerCase());
         }
      }
   }
   
   /**
    * Pairs a set name with an upper-case register name; setUpRegisterVectors creates every
    * instance.
    */
   private class registerInfo{
      String set;
      String name;
      
      public registerInfo(String set, String name){
         this.set = set;
         this.name = name;
      }
      
      public String getSet(){
         return set;
      }
      
      public String getName(){
         return name;
      }
   }
}
