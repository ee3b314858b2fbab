package QuariLia;

import javax.swing.DefaultListSelectionModel;

public class SourceListSelectionModel extends DefaultListSelectionModel{
   //only selections requested with -808 as the second index take effect
   public void setSelectionInterval(int index0, int index1){
      // Any accepted selection collapses to the single row index0.
      if (index1 == -808)
         super.setSelectionInterval(index0, index0);
   }
}
