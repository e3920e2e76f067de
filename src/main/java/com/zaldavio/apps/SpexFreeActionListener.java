package com.zaldavio.apps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SpexFreeActionListener implements ActionListener
{
   private SPEXFREE mainFrame;

   /**
    * Each action adds the selected plot components to the frame, whatever its source.
    */
   SpexFreeActionListener(SPEXFREE mainFrame)
   {
      this.mainFrame = mainFrame;
   }

   public final void actionPerformed(ActionEvent delivered)
   {
      mainFrame.addPlotComponents();
   }
}
