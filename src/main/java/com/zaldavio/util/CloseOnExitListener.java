package com.zaldavio.util;

final class CloseOnExitListener extends java.awt.event.WindowAdapter {

	/**
	 * The frame argument is not kept.
	 */
	CloseOnExitListener(CodewordGenerator frame) {
	} // end of CloseOnExitListener()

	@Override
	public final void windowClosing(java.awt.event.WindowEvent evt) {
		System.exit( 0);
	} // end of windowClosing()

} // end of CloseOnExitListener class
