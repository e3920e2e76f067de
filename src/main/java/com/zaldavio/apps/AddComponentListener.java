package com.zaldavio.apps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * <p> Title: class AddComponentListener</p>
 *
 * <p> Description: listener for adding a component </p>
 */


final class AddComponentListener implements ActionListener {
  private SPEXFREE owner;
  
  AddComponentListener(SPEXFREE comp) {
    owner = comp;
  }
  
  @Override
  public final void actionPerformed(ActionEvent evt) {
    owner.addPlotComponents();
  }
}
