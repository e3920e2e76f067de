package com.zaldavio.hifreq;

import Jampack.Inv;
import Jampack.Minus;
import Jampack.Times;
import Jampack.Z;
import Jampack.Zdiagmat;
import Jampack.Zmat;

import com.zaldavio.dsp.Complex;

// renormalizes N-port to new port impedances

// the copy keeps the reference impedance of its data, from which
// renormalization starts

public final class RenormalizedNetwork extends DataItem {

	/** Current reference impedances, one complex value per port.
	 */
	private Complex[] refImpedances;

	/** Creates a new, empty RenormalizedNetwork.
	 */
	public RenormalizedNetwork() {
		super();
	}

	/** Constructs a RenormalizedNetwork from a DataItem.
	 * @param di - a DataItem to be copied into a RenormalizedNetwork.
	 */
	public RenormalizedNetwork(DataItem di) {

		// The data are S, referred to the reference impedance that di carries.
		super(di.getFrequencies(), "S", di.getSParameters(), di.getReferenceImpedance(), di.getFrequencyUnit());

	}

	/** Renormalizes the to the vector of complex reference impedance
	 * values passed.
	 * @param rp - a Complex array of reference impedance
	 * values, one for each port.
	 */
	public final void renormalize(Complex rp[]) {
		
		final int port = this.portCount;

		// diagonal of reflection coefficients between new and old references
		Zdiagmat reflections = new Zdiagmat(port);
		// diagonal scaling between the old and new wave normalizations
		Zdiagmat scaleFactors = new Zdiagmat(port);

		// Before the first renormalize refImpedances is null and the data's own real reference is
		// used.
		Complex Z0 = new Complex(this.referenceImpedance);
		Complex r1 = new Complex();
		Complex r2 = new Complex();
		Complex scaleFactor = new Complex(1);

		for (int i = 0; i < port; i++) {
			if (this.refImpedances != null) {
				r1 = rp[i].subtract(this.refImpedances[i]);
				r2 = rp[i].plus(this.refImpedances[i]);

				// Only the real parts enter the square root, so a new reference with zero real
				// part divides by zero.
				scaleFactor = this.refImpedances[i].divide(r2).scale(
						Math.sqrt(this.refImpedances[i].real()
								/ rp[i].real())
								* rp[i].abs() / this.refImpedances[i].abs());
			} else { // default to orig ref
				r1 = rp[i].subtract(Z0);
				r2 = rp[i].plus(Z0);
				scaleFactor = Z0.divide(r2).scale(
						Math.sqrt(Z0.real() / rp[i].real())
								* rp[i].abs() / Z0.abs());
			}

			scaleFactors.put(i, this.toZ(scaleFactor));
			// Reflection factor (new - old) / (new + old); going from 50 to 75 Ohm gives 25/125 =
			// 0.2.
			reflections.put(i, this.toZ(r1.divide(r2)));
		}
		// new S = A^-1 (S - G)(I - G S)^-1 A, with G = reflections and A = scaleFactors
		int np = this.frequencies.length;
		Zmat bb = new Zmat(port, port);
		Zmat numerator = new Zmat(port, port);
		Z value;
		Z denomZ = new Z();
		for (int p = 0; p < np; p++) {
			try {
				// data must hold port squared rows laid out row-major.
				for (int i = 0; i < this.sMatrix.length; i++) {
					int col = i % port;
					int row = (i - col) / port;
					bb.put(row, col, this.toZ(this.sMatrix[i][p]));
				}
				// (S - G)
				numerator = Minus.o(bb, reflections);
				// (I - G S)
				bb = Times.o(reflections, bb);
				for (int row = 0; row < port; row++) {
					for (int col = 0; col < port; col++) {
						value = bb.get(row, col);
						if (row == col) {
							// denomZ is one shared object, so correctness depends on Zmat.put copying
							// its value.
							denomZ.Minus(Z.ONE, value);
						} else {
							denomZ.Minus(Z.ZERO, value);
						}
						bb.put(row, col, denomZ);
					}
				}
				// (S - G)(I - G S)^-1
				Zmat ratio = Times.o(numerator, Inv.o(bb));
				// A^-1 (S - G)(I - G S)^-1 A
				Zmat renormalized = Times.o(Inv.o(scaleFactors), Times.o(
						ratio, scaleFactors));
				// translate x to data matrix
				for (int i = 0; i < this.sMatrix.length; i++) {
					int col = i % port;
					int row = (i - col) / port;
					this.sMatrix[i][p] = this.fromZ(renormalized.get(row, col));
				}
			} catch (Exception e) {
				// This frequency has no S for the new references: NaN, and the others go on.
				System.out.println("Renormalization error: " + e.toString());
				for (int i = 0; i < this.sMatrix.length; i++)
					this.sMatrix[i][p] = new Complex(Double.NaN, Double.NaN);
			}
		}

		// reset ref values
		this.refImpedances = rp.clone();
	}

	/** Renormalizes every port to 50 Ohm; the argument is not used.
	 */
	public final void renormalizeDefault(double r) {
		Complex ser[] = new Complex[portCount];
		for (int i = 0; i < portCount; i++) {
			ser[i] = new Complex(50.0);
		}
		this.renormalize(ser);
	}

	@Override
	public final Z toZ(Complex c) {
		return new Z(c.real(), c.imag());
	}

	@Override
	public final Complex fromZ(Z c) {
		return new Complex(c.re, c.im);
	}

}
