/*
 * Forwards every action event, whatever its source, to the frame's addPlotComponent method; the
 * event itself is never read.
 */
package com.zaldavio.apps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *  An action listener in its simplest case.
 *
 */
final class SpexActionListener implements ActionListener
{
   private SPEX mainFrame;

   SpexActionListener(SPEX mainFrame)
   {
      this.mainFrame = mainFrame;
   }

   public final void actionPerformed(ActionEvent delivered)
   {
      this.mainFrame.addPlotComponent();
   }
}
