/*
 * Fills its whole area with one solid color on every repaint, black by default or the color given
 * to the constructor.
 */
package com.zaldavio.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Panel;
import java.awt.RenderingHints;

final class ColorPanel extends Panel {
	/**
	 * Package-visible and read on each paint, so a new value shows after the next repaint.
	 */
	Color color;

	public ColorPanel() {
		color = Color.black;
	}

	public ColorPanel(Color color1) {
		color = color1;
	}

	public final void paint(Graphics g) {
		super.paint(g);
		Graphics2D g2d = (Graphics2D)g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int conWidth = getWidth();
		int conHeight = getHeight();
		g2d.setPaint(color);
		g2d.fillRect(0, 0, conWidth, conHeight);
		
	}
}
