/*
 * Reads the shipment display settings from Parametre when constructed. With a null database the
 * defaults stand: a count of 10, and both hide flags false.
 */
package com.gardelor.pumadroid_t7.lib;

import android.database.sqlite.SQLiteDatabase;

public class SevkiyatPrm {

	private int m_intSevkSayi = 10;
	private boolean m_blnFiyatGizle = false;
	private boolean m_blnTutarGizle = false;

	public int SevkSayi() {
		return m_intSevkSayi;
	}

	public boolean FiyatGizle() {
		return m_blnFiyatGizle;
	}

	public boolean TutarGizle() {
		return m_blnTutarGizle;
	}

	public static SevkiyatPrm common;
	public SevkiyatPrm(SQLiteDatabase sgDB) {
		m_intSevkSayi = 10;
		m_blnFiyatGizle = false;
		m_blnTutarGizle = false;

		if (sgDB == null) {
			return;
		}
		m_blnFiyatGizle = new Parametre(sgDB, "svk.fiyat_gizle").getDeger().equals("1");
		m_blnTutarGizle = new Parametre(sgDB, "svk.tutar_gizle").getDeger().equals("1");
		// A value that does not parse, or one below 10, ends at 10; for example "5" gives 10 and
		// "25" gives 25.
		try {
			m_intSevkSayi = Integer.parseInt(new Parametre(sgDB, "pda.sevksayi_svk").getDeger());
		} catch (Exception e) {
			m_intSevkSayi = 10;
		}
		if (m_intSevkSayi < 10) {
			m_intSevkSayi = 10;
		}
	}

}
