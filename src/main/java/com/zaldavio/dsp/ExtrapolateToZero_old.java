package com.zaldavio.dsp;

import com.zaldavio.gui.ChartFrame;

import org.jfree.data.xy.XYSeries;

public class ExtrapolateToZero_old {

    //Debugging parameters
    private static int cutoffIndex = 5;
    private static boolean useCutoff = true;

	//The dt spacing of the samples
	private double step;
	//First grid index at or beyond the first abscissa.
	private int zeroIndex;
	//Data arrays
	private double[] abscissas; 
	private double[] ordinates; 
	private double firstX,firstY,secondX,secondY;
	private boolean enabled = false;
	
	//Array that holds the "new" values
	private double[] grid;
	private double[] values;

	/** Only for testing in main(). */
	public ExtrapolateToZero_old (){
	}

	/** Create the object extrapolator and store the data arrays. */
	private ExtrapolateToZero_old (double[] x, double[] y) {	   
		if ((x != null) && (y != null)) {
			this.abscissas = x.clone(); 
			this.ordinates = y.clone();
		}
		this.enabled = false;
	}

	/** Actual extrapolation */
	private void extrapolate (double x0, boolean cosineCase) {	    	    
		// The x0 argument is ignored; the step is always this fixed value.
		this.step = 0.05500000000000001;
		int nLength = this.abscissas.length;
		int N = (int)Math.floor(abscissas[nLength-1]/this.step) + 1;

		this.grid = new double[N];
		this.zeroIndex = -1;

		boolean found = false;

		for (int i=0; i < N; i++) {
			grid[i] = i*this.step;

			if ((!found) && (grid[i] >= abscissas[0])){
				this.zeroIndex = i;
				found = true;
			}
		}

		// With useCutoff set, the second anchor point is always sample 5. Otherwise the index is
		// scaled from zeroIndex and capped at half the sample count.
		int use_i = cutoffIndex;
		if (!useCutoff) {
			// Assumes uniform spacing of the abscissas; equal first two abscissas give a division
			// by zero.
			use_i = (int)(this.zeroIndex*this.step/(abscissas[1] - abscissas[0]));
			if(use_i > nLength/2) use_i = nLength/2;
		}

		//Set up to perform the interpolation  
		this.firstX = this.abscissas[0];
		this.firstY = this.ordinates[0];
		this.secondX = this.abscissas[use_i];
		this.secondY = this.ordinates[use_i];	

		//Instance of the Interpolate class
		Interpolate inter = new Interpolate(abscissas,ordinates); 

		//For each node in data+new, calculate value
		this.values = new double[N];

		for (int i=0; i < N; i++) {
			// Nodes before the data start are filled from a closed form through two anchor points.
			// Nodes from zeroIndex on are interpolated from the data.
			if (i < this.zeroIndex) { 
				if (cosineCase) {
					// Even fit a + b*x^2 through (firstX, firstY) and (secondX, secondY). This
					// needs secondX^2 != firstX^2.
					this.values[i] = ((firstY*secondX*secondX - secondY*firstX*firstX + 
							(secondY - firstY)*grid[i]*grid[i])/
							(secondX*secondX - firstX*firstX));
				}
				else {
					// Odd fit of the form a*x + b*x^3 through the two anchor points. The
					// denominator is zero when either anchor is at 0 or when |firstX| = |secondX|.
					this.values[i] = ((
							secondY*firstX*firstX*firstX - firstY*secondX*secondX*secondX + 
							(firstY*secondX - secondY*firstX)*grid[i]*grid[i])*grid[i]/
							(firstX*firstX*firstX*secondX - firstX*secondX*secondX*secondX));
				}
			}
			else {
				values[i] = inter.evaluate(grid[i]);
			}
		}
	}

	/**
	 * @param args ignored
	 */

	public static void main(String[] args) {
		ExtrapolateToZero_old interp = new ExtrapolateToZero_old ();
		XYSeries[] series = { new XYSeries("Even function"),
				new XYSeries("Odd function"),
				new XYSeries("Even extrapolated"),
				new XYSeries("Odd extrapolated")
		};

		double[] xa = new double[200];
		double[] ye = new double[200];
		double[] yo = new double[200];

		//Setup test functions

		for (int i=0; i < 200; i++){
			xa[i] = (50+i)*0.1;
			ye[i] = Math.cos(0.04*2.0*Math.PI*xa[i]);
			yo[i] = Math.sin(0.04*2.0*Math.PI*xa[i]);
			series[0].add(xa[i],ye[i]);
			series[1].add(xa[i],yo[i]);			
		}

		//Test the even/cosine case
		interp = new ExtrapolateToZero_old(xa, ye);
		interp.extrapolate(0.05500000000000001, true);			
		double[] grid = interp.grid;
		double[] values = interp.values;
		int N0 = interp.zeroIndex;
		System.out.println("N0=" + N0 + " for even case" + ", array length "+grid.length);

		for (int i=0; i < grid.length; i++) {
			series[2].add(grid[i],values[i]);

		}

		//Test the odd/sine case
		interp = new ExtrapolateToZero_old(xa, yo);
		interp.extrapolate(0.05500000000000001, false);			
		grid = interp.grid;
		values = interp.values;
		N0 = interp.zeroIndex;
		System.out.println("N0=" + N0 + " for odd case" + ", array length "+grid.length);

		for (int i=0; i < grid.length; i++){			
			series[3].add(grid[i],values[i]);
		}

		//Plot both sets of test data

		ChartFrame.setXAxisLabel("x");
		ChartFrame.setYAxisLabel("y");

		ChartFrame cf = new ChartFrame(series);
		cf.setTitle("Extrapolation Test");
		cf.setVisible(true);
	}
}
