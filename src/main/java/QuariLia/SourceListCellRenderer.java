/*
 * Renders each list entry as a borderless text field in a fixed font, with selected rows in the
 * Metal text highlight colour and the rest in white. One instance serves every cell, so each call
 * resets the font, text, border and background before returning itself.
 */
package QuariLia;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class SourceListCellRenderer extends JTextField implements ListCellRenderer {

   Font thisFont;
   
   public SourceListCellRenderer(Font thisFont) {
      // Opaque, so the background set for each cell is actually painted.
      setOpaque(true);
      this.thisFont = thisFont;
   }

   public Component getListCellRendererComponent(JList list,
                                                 Object value,
                                                 int index,
                                                 boolean isSelected,
                                                 boolean cellHasFocus) {
      setFont(thisFont);
      setText(value.toString());
      setBorder(null);
      if (isSelected) {
         setBackground(MetalLookAndFeel.getTextHighlightColor());
      } else {
         setBackground(MetalLookAndFeel.getWhite());
      }
      return this;
   }
}
