package com.zaldavio.math.interpolate;

import com.zaldavio.dsp.Complex;

/**
 * Interpolates complex samples: inside the sampled range the core interpolator is used,
 * below the first sample a rational head interpolator (optionally anchored at zero by an
 * estimated offset) and above the last sample a rational tail interpolator.
 * If the core reports all samples as zero, every value evaluates to zero.
 */
public final class BoundedInterpolator {
	private static int spanLimit = 400;
	private static int headSize = 200; //maximum number of leading samples used for the head interpolator and the offset estimate
	private static int tailSize = 200; //maximum number of trailing samples used for the tail interpolator
	private static int spanFactor = 3;
	private double offset =0.0;
	private int pointCount =0;
	private boolean constantMode= false;
	private ComplexSampleBase core;
	private ComplexRationalInterpolator head;
	private ComplexRationalInterpolator tail;
	private static int createdCount =0;
	private static boolean useOffset = true;
	private static boolean normalizeOffset = true;

	private boolean extraFlag=false;

    /**
     * The first two xs define the step dx, so at least two samples are needed; the head size
     * assumes evenly spaced samples.
     */
    public BoundedInterpolator(final double xs[], final Complex zs[]){
		core = Resampler.getMethod() == 1 ? new SplineInterpolator(xs,zs) : new LinearInterpolator(xs,zs);
		if (core.isAllZero()){
			this.constantMode =  true;
		} else {
			this.constantMode = false;
		}
		final int count = xs.length;
		final double dx = (xs[1]-xs[0]);
		// Head uses at most spanFactor*xs[0]/dx leading samples, e.g. xs[0]=10, dx=1 gives
		// min(200, 30, count)=30; zero or negative xs[0] gives no head interpolator.
		final int headLimit = Math.min(Math.min(headSize, (int)(spanFactor*xs[0]/dx)), count);
		final int tailLimit = Math.min(tailSize, count);
		if (BoundedInterpolator.useOffset){
			if (xs[0]>0){
				final int k = Math.min(headSize, count);
				final double[] rxs = new double[k];
				final double[] rys = new double[k];
				for (int i=0;i<rxs.length;i++){
					rxs[i]=xs[i];
					rys[i]=zs[i].getReal();
				}
				// Offset is the real part extrapolated to x=0 from up to headSize leading samples;
				// it is only estimated when the data start above zero.
				this.offset = new RationalInterpolator(rxs,rys).interpolate(0);
				// Normalizing divides by its own magnitude, so any offset beyond +-1 becomes
				// exactly +1 or -1.
				if (BoundedInterpolator.normalizeOffset && Math.abs(this.offset)>1.0){
					this.offset /= Math.abs(this.offset);
				}
			}
		}
		if (headLimit>0){
			double[] xsc = null;
			Complex[] zsc = null;

            if (BoundedInterpolator.useOffset){
				if (xs[0]>0){
					xsc = new double[1+headLimit];
					zsc = new Complex[1+headLimit];
					xsc[0]=0;
					// The offset is already normalized above, so this second check does not change
					// it again.
					if (BoundedInterpolator.normalizeOffset && Math.abs(this.offset)>1.0){
						this.offset /= Math.abs(this.offset);
					}
					// Anchor point at x=0 with the estimated real offset and zero imaginary part,
					// placed before the leading samples.
					zsc[0]=new Complex(this.offset,0);
					for (int i = 0; i < headLimit; i++) {
						xsc[1+i]=xs[i];
						zsc[1+i]=new Complex(zs[i]);
					}
				} else {
					xsc = new double[headLimit];
					zsc = new Complex[headLimit];
					for (int i=0;i<headLimit;i++){
						xsc[i]=xs[i];
						zsc[i]=new Complex(zs[i]);
					}
				}

			} else {
				xsc = new double[headLimit];
				zsc = new Complex[headLimit];
				for (int i=0;i<headLimit;i++){
					xsc[i]=xs[i];
					zsc[i]=new Complex(zs[i]);
				}
			}
			head = new ComplexRationalInterpolator(xsc,zsc);

		}
		final double[] xst= new double[tailLimit];
		final Complex[] zst= new Complex[tailLimit];
		for (int s=0;s<xst.length;s++) {
			// Copies the last tailLimit samples, keeping their order.
			xst[s]=xs[xs.length-xst.length+s];
			zst[s]=new Complex(zs[xs.length-xst.length+s]);
		}
		tail = new ComplexRationalInterpolator(xst,zst);
	}
	public BoundedInterpolator(final double xs[], final Complex ys[], final double c){
		this(xs,ys);
		// The scale is applied after construction, so it does not affect the offset estimate.
		if (this.core!=null){this.core.setScale(c);}
		if (this.head!=null){this.head.setScale(c);}
		if (this.tail!=null){this.tail.setScale(c);}
}
	public final Complex evaluate(final double f){
		if (this.constantMode){
			return new Complex(0);
		} else {
	// Without a head interpolator (xs[0] below a third of the step) the core answers below the
	// start as well.
	if (f<this.core.getStart() && this.head != null){
		return new Complex(this.head.interpolate(f));
	} else if (f>this.core.getEnd()){
		return this.tail.interpolate(f);
	} else {
		return this.core.interpolate(f);
	}
		}
	}

}
