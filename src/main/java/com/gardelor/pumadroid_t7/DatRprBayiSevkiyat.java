/*
 * Adds up one stock item's movements for a dealer report: first-unit quantities of shipments,
 * returns, BayatSevk rows and orders, plus a running amount. addIslem skips rows whose stock code
 * or name differ from the values given to the constructor. Otherwise it adds the row's Miktar1 to
 * the bucket chosen by its code. The amount goes up for StkHrk410 and StkHrk430, goes down for
 * StkHrk420, and is not changed by Siparis250; rows with any other code change nothing.
 */
package com.gardelor.pumadroid_t7;

import com.gardelor.pumadroid_t7.lib.Islem;

public class DatRprBayiSevkiyat {
	// İşlem
	private String m_strStokKod = "";
	private String m_strStokIsim = "";
	private String m_strStokBirim = "";
	/**
	 * Kept as given; nothing in this class rounds with it.
	 */
	private int m_intOndalik = 2;

	// Bekleyen miktarlar
	private double m_dblSevk = 0.0;
	private double m_dblIade = 0.0;
	private double m_dblBayatSevk = 0.0;
	private double m_dblSiparis = 0.0;
	private double m_dblTutar = 0.0;

	public DatRprBayiSevkiyat(String StokKod, String StokIsim,
			String StokBirimi, int Ondalik) {
		this.m_strStokKod = StokKod;
		this.m_strStokIsim = StokIsim;
		this.m_strStokBirim = StokBirimi;
		this.m_dblSevk = 0.0;
		this.m_dblIade = 0.0;
		this.m_dblBayatSevk = 0.0;
		this.m_dblSiparis = 0.0;
		this.m_dblTutar = 0.0;
		this.m_intOndalik = Ondalik;
	}

	// STOK KOD
	public String getStokKod() {
		return m_strStokKod;
	}

	// STOK ISIM
	public String getStokIsim() {
		return m_strStokIsim;
	}

	// STOK BIRIM
	public String getStokBirim() {
		return m_strStokBirim;
	}

	// ONDALIK
	public int getOndalik() {
		return m_intOndalik;
	}

	// SEVK
	public double getSevk() {
		return m_dblSevk;
	}

	// IADE
	public double getIade() {
		return m_dblIade;
	}

	// BAYAT
	public double getBayatSevk() {
		return m_dblBayatSevk;
	}

	// SIPARIS
	public double getSiparis() {
		return m_dblSiparis;
	}

	// TUTAR
	public double getTutar() {
		return m_dblTutar;
	}

	// Satır ekle
	public void addIslem(Islem islem) {
		// Both code and name must match; the unit is not compared.
		if (!islem.getStokKod().equals(this.m_strStokKod)
				|| !islem.getStokIsim().equals(this.m_strStokIsim))
			return;

		// SEVKIYAT
		if (islem.getKod().equals("StkHrk410")) {
			this.m_dblSevk += islem.getMiktar1();
			m_dblTutar += islem.getTutar();
		}

		// IADE
		if (islem.getKod().equals("StkHrk420")) {
			this.m_dblIade += islem.getMiktar1();
			// Returns lower the amount, e.g. a shipment worth 100.0 followed by a return worth
			// 30.0 leaves getTutar() at 70.0.
			m_dblTutar -= islem.getTutar();
		}

		// BAYAT SEVK
		if (islem.getKod().equals("StkHrk430")) {
			this.m_dblBayatSevk += islem.getMiktar1();
			m_dblTutar += islem.getTutar();
		}

		// SIPARIS
		if (islem.getKod().equals("Siparis250"))
			this.m_dblSiparis += islem.getMiktar1();
	}
}
