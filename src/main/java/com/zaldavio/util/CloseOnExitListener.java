package com.zaldavio.util;

final class CloseOnExitListener extends java.awt.event.WindowAdapter {

	/**
	 * The frame argument is not kept.
	 */
	CloseOnExitListener(CodewordGenerator paramFrame) {
	} // end of CloseOnExitListener()

	@Override
	public final void windowClosing(java.awt.event.WindowEvent paramEvt) {
		System.exit( 0);
	} // end of windowClosing()

} // end of CloseOnExitListener class
