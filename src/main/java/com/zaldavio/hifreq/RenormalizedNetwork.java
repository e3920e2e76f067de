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
		
		RenormalizedNetwork dataAdj = this;
		
		final int port = dataAdj.portCount;

		// diagonal of reflection coefficients between new and old references
		Zdiagmat Zb = new Zdiagmat(port);
		// diagonal scaling between the old and new wave normalizations
		Zdiagmat ApBp = new Zdiagmat(port);

		// Before the first renormalize refImpedances is null and the data's own real reference is
		// used.
		Complex Z0 = new Complex(dataAdj.referenceImpedance);
		Complex r1 = new Complex();
		Complex r2 = new Complex();
		Complex Ga = new Complex(1);

		for (int i = 0; i < port; i++) {
			if (dataAdj.refImpedances != null) {
				r1 = rp[i].subtract(dataAdj.refImpedances[i]);
				r2 = rp[i].plus(dataAdj.refImpedances[i]);

				// Only the real parts enter the square root, so a new reference with zero real
				// part divides by zero.
				Ga = dataAdj.refImpedances[i].divide(r2).scale(
						Math.sqrt(dataAdj.refImpedances[i].real()
								/ rp[i].real())
								* rp[i].abs() / dataAdj.refImpedances[i].abs());
			} else { // default to orig ref
				r1 = rp[i].subtract(Z0);
				r2 = rp[i].plus(Z0);
				Ga = Z0.divide(r2).scale(
						Math.sqrt(Z0.real() / rp[i].real())
								* rp[i].abs() / Z0.abs());
			}

			ApBp.put(i, this.toZ(Ga));
			// Reflection factor (new - old) / (new + old); going from 50 to 75 Ohm gives 25/125 =
			// 0.2.
			Zb.put(i, this.toZ(r1.divide(r2)));
		}
		// new S = A^-1 (S - G)(I - G S)^-1 A, with G = Zb and A = ApBp
		int np = dataAdj.frequencies.length;
		Zmat bb = new Zmat(port, port);
		Zmat AA = new Zmat(port, port);
		Z Ppb;
		Z Pmb = new Z();
		for (int p = 0; p < np; p++) {
			try {
				// data must hold port squared rows laid out row-major.
				for (int i = 0; i < dataAdj.sMatrix.length; i++) {
					int col = i % port;
					int row = (i - col) / port;
					bb.put(row, col, this.toZ(dataAdj.sMatrix[i][p]));
				}
				// (S - G)
				AA = Minus.o(bb, Zb);
				// (I - G S)
				bb = Times.o(Zb, bb);
				for (int row = 0; row < port; row++) {
					for (int col = 0; col < port; col++) {
						Ppb = bb.get(row, col);
						if (row == col) {
							// Pmb is one shared object, so correctness depends on Zmat.put copying
							// its value.
							Pmb.Minus(Z.ONE, Ppb);
						} else {
							Pmb.Minus(Z.ZERO, Ppb);
						}
						bb.put(row, col, Pmb);
					}
				}
				// (S - G)(I - G S)^-1
				Zmat xx2 = Times.o(AA, Inv.o(bb));
				// A^-1 (S - G)(I - G S)^-1 A
				Zmat xx = Times.o(Inv.o(ApBp), Times.o(
						xx2, ApBp));
				// translate x to data matrix
				for (int i = 0; i < dataAdj.sMatrix.length; i++) {
					int col = i % port;
					int row = (i - col) / port;
					dataAdj.sMatrix[i][p] = this.fromZ(xx.get(row, col));
				}
			} catch (Exception e) {
				// This frequency has no S for the new references: NaN, and the others go on.
				System.out.println("Renormalization error: " + e.toString());
				for (int i = 0; i < dataAdj.sMatrix.length; i++)
					dataAdj.sMatrix[i][p] = new Complex(Double.NaN, Double.NaN);
			}
		}

		// reset ref values
		dataAdj.refImpedances = (Complex[]) rp.clone();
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
