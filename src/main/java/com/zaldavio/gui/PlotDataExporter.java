package com.zaldavio.gui;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Vector;

import ptolemy.plot.Plot;
import ptolemy.plot.PlotPoint;

/**
 * Plot that exports its data to a text file 
 */
public final class PlotDataExporter extends Plot{
	/**
	 * One-pixel stroke applied to every line the plot draws, regardless of the requested width.
	 */
	BasicStroke myStroke;

    public PlotDataExporter() {
    	myStroke = new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
    }

     /**
      * Overrides the base plot's width handling; the width argument f is ignored and
      * non-Graphics2D contexts get no stroke change.
      */
     protected final void _setWidth(Graphics g, float f) {
     	Graphics2D g2d;
    	if(g instanceof Graphics2D){
    		g2d = (Graphics2D)g;
    		g2d.setStroke(myStroke);
    	}
     }

     /**
      * Export the plot data
      * @param filename The file to write
      */
    public final void exportData(String filename){
	     // Any failure, including opening the file, is only printed to standard output; the caller
	     // is not told.
	     try{
	        PrintWriter printwriter = new PrintWriter(new FileWriter(filename));
	        for(int i = 0; i < _points.size(); i++){
	            String legend;
	            // The BEGIN and END lines are written only for data sets with a legend.
	            if((legend = getLegend(i)) != null)
	                printwriter.println((new StringBuilder("[BEGIN ")).append(getLegend(i)).append(" X Y Ylow Yhigh]").toString());
	            Vector vector = (Vector)_points.elementAt(i);
	            for(int j = 0; j < vector.size(); j++){
	                PlotPoint plotpoint = (PlotPoint)vector.elementAt(j);
	                printwriter.print((new StringBuilder(String.valueOf(plotpoint.x))).append(" ").append(plotpoint.y).toString());
	                // Points without error bars write only "x y"; those with them append the low
	                // and high values.
	                if(plotpoint.errorBar)
	                    printwriter.print((new StringBuilder(" ")).append(plotpoint.yLowEB).append(" ").append(plotpoint.yHighEB).toString());
	                printwriter.println();
	            }

	            if(legend != null)
	                printwriter.println((new StringBuilder("[END ")).append(getLegend(i)).append("]").toString());
	            // Always true inside the loop, so a blank line follows every data set.
	            if(_points.size() > 0)
	                printwriter.println();
	        }

	        // Not reached if writing throws, leaving the file open.
	        printwriter.close();
	     }
	     catch(Exception exception){
	        System.out.println((new StringBuilder("Error: ")).append(exception.toString()).toString());
	     }
    }
   
}
