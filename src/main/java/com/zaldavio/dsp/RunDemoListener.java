package com.zaldavio.dsp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/* runs the GPOF demo when an action is performed */
final class RunDemoListener implements ActionListener {


	@Override
	public final void actionPerformed(ActionEvent event) {
		// The demo runs on the thread delivering the event.
		GPOF0_Demo.runDemo();
	}
	
	
} // class RunDemoListener
