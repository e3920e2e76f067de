package com.zaldavio.hifreq;

import Jampack.Inv;
import Jampack.Minus;
import Jampack.Times;
import Jampack.Z;
import Jampack.Zdiagmat;
import Jampack.Zmat;

import com.zaldavio.dsp.Complex;
import com.zaldavio.dsp.GPOF0;
import com.zaldavio.dsp.GpofTerm;

/**
 * Peels one section off the left of the network per call and tracks the reference impedance its
 * S-parameters are currently normalized to.
 */
public final class LeftPeelingStep extends TwoPortNetwork {
	private Complex impedance;
	private boolean verbose;

	public LeftPeelingStep() {
		super();
		verbose = true;
		this.impedance = new Complex(50.0);
	}

	public LeftPeelingStep(TwoPortNetwork original) {
		super(original);
		verbose = true;
		this.impedance = new Complex(original.referenceImpedance);
	}

	/**
	 * Rewrites every stored S-matrix from the current impedance to newImpedance, then records
	 * newImpedance as current. Matrix errors are printed, not thrown; a frequency that fails
	 * gets NaN and the others are converted.
	 */
	private void renormalize(final Complex newImpedance) {
		int nPorts = portCount;
		Zdiagmat reflections = new Zdiagmat(nPorts);
		Zdiagmat scaleFactors = new Zdiagmat(nPorts);
		Complex oldImpedance = new Complex(impedance);
		// per port: reflection coefficient between the impedances and the wave scaling factor
		for (int i = 0; i < nPorts; i++) {
			// Every port shares one old and one new impedance, so each diagonal entry gets the
			// same value.
			Complex numer = newImpedance.minus(oldImpedance);
			Complex denom = newImpedance.plus(oldImpedance);
			double sqrtRatio = Math.sqrt(oldImpedance.getReal()
					/ newImpedance.getReal()) * newImpedance.abs() / oldImpedance.abs();
			Complex scaleFactor = oldImpedance.divide(denom).scale(sqrtRatio);
			reflections.put(i, toZ(numer.divide(denom)));
			scaleFactors.put(i, toZ(scaleFactor));
		}
		int nFreqs = this.frequencies.length;
		Zmat S_old = new Zmat(nPorts, nPorts);
		Z denomZ = new Z();
		for (int k = 0; k < nFreqs; k++) {
			try {
				// sMatrix is row-major flat: entry i holds row i / nPorts, column i % nPorts. With
				// 2 ports, i = 3 is (1, 1).
				for (int i = 0; i < sMatrix.length; i++) {
					int jCol = i % nPorts;
					int iRow = (i - jCol) / nPorts; // integer division!
					S_old.put(iRow, jCol, toZ(sMatrix[i][k]));
				}
				Zmat numerator = Minus.o(S_old, reflections);
				Zmat denominator = Times.o(reflections, S_old);
				// turn reflections * S into (I - reflections * S)
				for (int row = 0; row < nPorts; row++) {
					for (int col = 0; col < nPorts; col++) {
						Z value = denominator.get(row, col);
						if (row == col) {
							// denomZ is written into denominator on each pass, so this relies on put
							// storing the value rather than the shared object.
							denomZ.Minus(Z.ONE, value);
						} else {
							denomZ.Minus(Z.ZERO, value);
						}
						denominator.put(row, col, denomZ);
					}
				}
				// Inv.o throws when I - reflections*S is singular; that frequency then gets NaN.
				Zmat ratio = Times.o(numerator, Inv.o(denominator));
				Zmat renormalized = Times.o(Inv.o(scaleFactors), Times
						.o(ratio, scaleFactors));

				for (int i = 0; i < sMatrix.length; i++) {
					int jCol = i % nPorts;
					int iRow = (i - jCol) / nPorts; // integer division!
					sMatrix[i][k] = fromZ(renormalized
							.get(iRow, jCol));
				}
			} catch (Exception ex) {
				System.out.println("Renormalization error: "
						+ ex.toString());
				for (int i = 0; i < sMatrix.length; i++)
					sMatrix[i][k] = new Complex(Double.NaN, Double.NaN);
			}
		}
		impedance = new Complex(newImpedance);
	}

	/**
	 * Resamples first so the fitted models and the peeled section use this network's own frequency
	 * grid.
	 */
	public final TwoPortNetwork peelLeft() {

		resampleToOwnFrequencies();
		GPOF0[] gpofs = getGpofModels();
		// select the term whose exponent has the smallest imaginary part
		int selectedTerm = 0;
		GpofTerm[] terms = gpofs[0].getTerms();
		for (int t = 0; t < terms.length; t++) {
			if (Math.abs(terms[t].getExponent().im) < Math
					.abs(terms[selectedTerm].getExponent().im)) {
				selectedTerm = t;
			}
		}
		Z zReflectionCoeff = terms[selectedTerm].getCoeff();
		Z zRealFreq = terms[selectedTerm].getExponent();
		Complex fRealFreq = fromZ(zRealFreq);
		// The fit measures frequency from the first sample; the reflection is the term at f = 0.
		Complex reflectionCoeff = fromZ(zReflectionCoeff).multiply(fRealFreq.scale(-getFrequenciesHz()[0]).exp());

		if (verbose) {
			System.out.println("\n+++\nStart FLPT ...");
			System.out.println("Gamma = " + reflectionCoeff.toString());
			System.out.println("s = " + fRealFreq.toString());
		}
		Complex one = new Complex(1.0);
		// Impedance seen through reflection Gamma: Z * (1 + Gamma) / (1 - Gamma). With Z = 50 and
		// Gamma = 0.2, the result is 75.
		Complex newImpedance = (impedance.times(one.plus(reflectionCoeff)
				.divide(one.minus(reflectionCoeff))));
		// The section is peeled at the old impedance, before renormalize changes it.
		TwoPortNetwork peeledL = NetworkPeeler.peel(this.getFrequenciesHz(), fRealFreq, impedance);
		if (verbose) {
			System.out.println("Left peeling with impedance "
					+ impedance.toString());
		}
		this.deembedAtPort1(peeledL);
		if (verbose) {
			System.out.println("New impedance: " + newImpedance.toString());
		}

		// Renormalizing after deembedAtPort1 applies it to the remaining network, not to the
		// returned section.
		renormalize(newImpedance);
		return peeledL;
	}

	@Override
	public final Z toZ(final Complex val) {
		return new Z(val.getReal(), val.getImag());
	}

	@Override
	public final Complex fromZ(final Z val) {
		return new Complex(val.re, val.im);
	}
}
