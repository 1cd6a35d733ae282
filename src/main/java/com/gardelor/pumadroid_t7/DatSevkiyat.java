/*
 * Holds one row of the shipment grid: a customer, a stock and unit, three quantities and two
 * prices, and it computes the row's net amount. The quantities start at zero and are changed only
 * through the setters. getTutar prices each quantity on every call, so the amount always follows
 * the current quantities and prices.
 */
package com.gardelor.pumadroid_t7;

import com.gardelor.pumadroid_t7.lib.Cari;
import com.gardelor.pumadroid_t7.lib.Stok;
import com.gardelor.pumadroid_t7.lib.StokBirim;
import com.gardelor.pumadroid_t7.lib.etc_tools;

/**
 * One editable row of the shipment grid (AdpSevkiyat): one stock and unit of the dealer, with its
 * sevk (StkHrk410), iade (StkHrk420) and bayat sevk (StkHrk430) quantities in that unit.
 */
public class DatSevkiyat {
	/**
	 * The customer and the stock are used only by Tutar, which passes them to the tax-inclusion
	 * and tax-rate lookups, so they decide how each quantity is priced.
	 */
	private Cari m_objCari= null;
	private Stok m_objStok= null;
	private StokBirim m_objStokBirim= null;
	private double m_dblFiyat= 0.0;
	private double m_dblBayatFiyat= 0.0;
	private int m_intOndalik= 2;
	private int m_intOndalik2= 2;
	/**
	 * Not set by the constructor, so a new row starts as not integrated until setEntegre is
	 * called.
	 */
	private boolean m_blnEntegre= false;

	// Miktarlar (birim miktarı)
	private double m_dblSevk= 0.0;
	private double m_dblIade= 0.0;
	private double m_dblBayatSevk= 0.0;
	private double m_dblSiparis= 0.0;
	private String m_strSiparisBilgi= "";

	public DatSevkiyat(Cari objCari, Stok objStok, StokBirim objStokBirim, double dblFiyat, double dblBayatFiyat, int intOndalik, int intOndalik2) {
		this.m_objCari= objCari;
		this.m_objStok= objStok;
		this.m_objStokBirim= objStokBirim;
		this.m_dblFiyat= dblFiyat;
		this.m_dblBayatFiyat= dblBayatFiyat;
		this.m_intOndalik= intOndalik;
		this.m_intOndalik2= intOndalik2;
	}

	public Stok getStok() {
		return m_objStok;
	}

	public StokBirim getStokBirim() {
		return m_objStokBirim;
	}

	// Birim ondalığı
	public int getOndalik() {
		return m_intOndalik;
	}

	// Stok ana birim ondalığı
	public int getOndalik2() {
		return m_intOndalik2;
	}

	public double getFiyat() {
		return m_dblFiyat;
	}

	public double getBayatFiyat() {
		return m_dblBayatFiyat;
	}

	public boolean getEntegre() {
		return m_blnEntegre;
	}

	public void setEntegre(boolean blnEntegre) {
		this.m_blnEntegre= blnEntegre;
	}

	public double getSevk() {
		return m_dblSevk;
	}

	public void setSevk(double dblSevk) {
		this.m_dblSevk= dblSevk;
	}

	public double getIade() {
		return m_dblIade;
	}

	public void setIade(double dblIade) {
		this.m_dblIade= dblIade;
	}

	public double getBayatSevk() {
		return m_dblBayatSevk;
	}

	public void setBayatSevk(double dblBayatSevk) {
		this.m_dblBayatSevk= dblBayatSevk;
	}

	public void setSiparis(double dblSiparis) {
		this.m_dblSiparis= dblSiparis;
	}

	public void setSiparisBilgi(String strSiparisBilgi) {
		this.m_strSiparisBilgi= strSiparisBilgi;
	}

	// Sevk - İade + Bayat Sevk, kayıtlar gibi hesaplanır (AdpSevkiyat.SevkiyatKaydet)
	public double getTutar() {
		// Each of the three terms is priced by its own Tutar call, and the return term is
		// subtracted. If the three calls return 50, 10 and 6, the result is 50 - 10 + 6 = 46. Sevk
		// and iade use m_dblFiyat, and only bayat sevk uses m_dblBayatFiyat.
		return Tutar(m_dblSevk, m_dblFiyat) - Tutar(m_dblIade, m_dblFiyat) + Tutar(m_dblBayatSevk, m_dblBayatFiyat);
	}

	/**
	 * The tax flag and rate are looked up again from m_objCari and m_objStok on each call, so
	 * every term of getTutar is priced under the same tax settings.
	 */
	private double Tutar(double dblMiktar, double dblFiyat) {
		return etc_tools.islem_tutar_hesapla(dblMiktar, dblFiyat, etc_tools.islem_kdvdahil(m_objCari, m_objStok, false), etc_tools.islem_kdvyuzde(m_objCari, m_objStok), false, 0.0);
	}
}
