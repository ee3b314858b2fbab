/*
 * Shows an undecorated window with a title line and an "Initializing" status line, centred on
 * screen and sized to a quarter of the screen width and an eighth of its height. It becomes
 * visible as soon as it is constructed, and nothing in this class hides it.
 */
package QuariLia;

import java.awt.Color;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

public class Splashscreen extends JWindow{

   public Splashscreen(){
      JPanel frame = new JPanel();
      
      JComponent topLabel = new JLabel("JIMSwing Release 2.0", JLabel.CENTER);
      JComponent statusLabel = new JLabel("Initializing ... ", JLabel.CENTER);
      
      topLabel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
      statusLabel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
      frame.add(topLabel);
      frame.add(statusLabel);
      
      frame.setBorder(BorderFactory.createLineBorder(Color.black, 1));
      
      setContentPane(frame);
      pack();
      
      // Calling setSize after pack replaces the packed size; for example, a 1920x1080 screen gives
      // a 480x135 window.
      this.setSize((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() / 4.0), (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() / 8.0));
      // With those numbers the window lands at x = (1920 - 480) / 2 = 720 and y = (1080 - 135) / 2
      // = 472, since the cast drops the .5.
      int x = (int)((Toolkit.getDefaultToolkit().getScreenSize().getWidth() - this.getWidth()) / 2.0);
      int y = (int)((Toolkit.getDefaultToolkit().getScreenSize().getHeight() - this.getHeight()) / 2.0);
      
      this.setLocation(new Point(x, y));
      this.setVisible(true);
   }
}
