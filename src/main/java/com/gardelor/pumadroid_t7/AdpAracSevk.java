/*
 * Shows stock movement quantities for one depot, date and dispatch number as an expandable list,
 * with one group per stock group name and one row per stock item, and saves edits back to the
 * local SQLite database. LoadData reads every stock group and item on a worker thread, sums the
 * matching Islem records into four quantities per item, and swaps the results into the shared
 * collections when the progress dialog is dismissed. Tapping one of a row's four quantity labels
 * opens a numeric dialog. A changed value makes Kaydet delete that item's records and write new
 * ones through IslemOlustur, then notify the listener. Editing is blocked once any loaded record
 * carries the integration flag.
 */
package com.gardelor.pumadroid_t7;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.gardelor.pumadroid_t7.lib.DBLocal;
import com.gardelor.pumadroid_t7.lib.Depo;
import com.gardelor.pumadroid_t7.lib.DlgNumeric;
import com.gardelor.pumadroid_t7.lib.Islem;
import com.gardelor.pumadroid_t7.lib.IslemList;
import com.gardelor.pumadroid_t7.lib.Stok;
import com.gardelor.pumadroid_t7.lib.StokList;
import com.gardelor.pumadroid_t7.lib.etc_tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdpAracSevk extends BaseExpandableListAdapter {
	// ////////////////////////////////////////////////////////////////////////////////
	// // Private Members
	// ////////////////////////////////////////////////////////////////////////////////
	private static List<String> m_lstStokGurup = new ArrayList<String>();
	/**
	 * Maps each group name in m_lstStokGurup to its rows. Every group that LoadData lists gets an
	 * entry, possibly an empty list, so the lookups in getChildrenCount and getChild find a value.
	 */
	private static Map<String, List<DatAracSevk>> m_mapKalem = new HashMap<String, List<DatAracSevk>>();

	private Context m_objContext = null;
	private Date m_dtmTarih = null;
	private int m_intSevkNo = 0;
	/**
	 * Set by the worker thread when any loaded record has its integration flag set, and read by
	 * getChildView to decide whether rows can be edited. LoadData resets it to false on every
	 * call.
	 */
	private boolean m_blnEntegrasyon = false;
	private long m_lngKullaniciID = 0;
	private Depo m_objDepo = null;

	// ////////////////////////////////////////////////////////////////////////////////
	// // Events
	// ////////////////////////////////////////////////////////////////////////////////
	public interface AdpAracSevkListener {
		/**
		 * Called after Kaydet has finished writing one item's records, on the thread that ran
		 * Kaydet.
		 */
		public void onKayit();
	}

	private AdpAracSevkListener m_objListener = null;

	// ////////////////////////////////////////////////////////////////////////////////
	// // C'Tor
	// ////////////////////////////////////////////////////////////////////////////////
	public AdpAracSevk(Context cntContext) {
		m_objContext = cntContext;
	}

	// ////////////////////////////////////////////////////////////////////////////////
	// // Public Functions
	// ////////////////////////////////////////////////////////////////////////////////
	public void setAdpAracSevkListener(AdpAracSevkListener objListener) {
		m_objListener = objListener;
	}

	/**
	 * The date, depot, dispatch number and user id kept here are reused by Kaydet and
	 * IslemOlustur, so LoadData must run before any row is edited.
	 */
	public void LoadData(final Date dtmTarih, final Depo objDepo, final int intSevkNo, final long lngKullaniciID) {
		m_lstStokGurup.clear();
		m_mapKalem.clear();

		m_dtmTarih = dtmTarih;
		m_blnEntegrasyon = false;
		m_objDepo = objDepo;
		m_intSevkNo = intSevkNo;
		m_lngKullaniciID = lngKullaniciID;

		// A dispatch number of 0 passes this check. Only negative numbers, a null date or a null
		// depot stop the load and leave the list empty.
		if ((dtmTarih == null) || (objDepo == null) || (intSevkNo < 0)) {
			notifyDataSetChanged();
			return;
		}

		if (objDepo.getID() <= 0) {
			notifyDataSetChanged();
			return;
		}

		// The emptied list shows while loading. The worker fills its own collections, which
		// replace the shared ones on the UI thread.
		notifyDataSetChanged();
		final List<String> lstStokGurup = new ArrayList<String>();
		final Map<String, List<DatAracSevk>> mapKalem = new HashMap<String, List<DatAracSevk>>();

		// Not cancelable, so the dialog stays up until the worker calls dismiss.
		final ProgressDialog dlgPD = ProgressDialog.show(m_objContext, "Stok Transfer", "Yükleniyor..");
		dlgPD.setCancelable(false);
		// The loaded rows are shown only from the dismiss listener, which fires after the worker
		// thread has filled both collections.
		dlgPD.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Replacing the references, rather than copying into the old lists, means the
				// adapter never sees partly filled collections.
				m_lstStokGurup = lstStokGurup;
				m_mapKalem = mapKalem;
				notifyDataSetChanged();
			}
		});

		// Every query in the load runs off the UI thread. The results reach the list only through
		// dlgPD.dismiss at the end.
		new Thread() {
			public void run() {
				DBLocal objDBLocal = new DBLocal(m_objContext);
				SQLiteDatabase dbLocal = objDBLocal.getReadableDatabase();

				// The distinct query, ordered by GurupIsim, yields each group name once in
				// alphabetical order. That order becomes the group order of the list.
				Cursor cGurup = dbLocal.query(true, "Stok", new String[] { "GurupIsim" }, "", null, "", "", "GurupIsim",
						"");
				while (cGurup.moveToNext()) {
					lstStokGurup.add(cGurup.getString(0));
				}
				cGurup.close();

				// One StokList is reused for every group and loaded with that group's clause,
				// sorted by Isim.
				StokList lstStok = new StokList();
				for (String Gurup : lstStokGurup) {
					List<DatAracSevk> lstKalem = new ArrayList<DatAracSevk>();

					// Quotes in the group name are doubled so the clause stays valid SQL
					String strClause = "GurupIsim='" + String.valueOf(Gurup).replace("'", "''") + "'";
					lstStok.Load(dbLocal, strClause, "Isim");
					for (Stok objStok : lstStok.getList()) {
						// The decimal count for the item's unit is stored on the row. It is later
						// used for formatting and as the precision of the numeric dialog.
						int intOndalik = etc_tools.PrmStk_MiktarOndalikGetir(dbLocal, objStok.getBirim(), 2);
						// For example, with m_intSevkNo 2 this selects the records whose KayitTip
						// is 'AracSevk2' and that match this date, depot and stock id. Kaydet uses
						// the same key.
						String strClause1 = "KayitTip='AracSevk" + m_intSevkNo + "' and Tarih="
								+ etc_tools.DateToLong(m_dtmTarih) + " and DepoID=" + m_objDepo.getID() + " and StokID="
								+ objStok.getID();
						IslemList lstIslem = new IslemList(dbLocal, strClause1, "");

						double dblTCGiris = 0;
						double dblTCCikis = 0;
						double dblBCGiris = 0;
						double dblBCCikis = 0;
						boolean blnEntegre = false;
						for (Islem objIslem : lstIslem.getList()) {
							if (objIslem.getEntegrasyon()) {
								// blnEntegre, and the shared flag that locks every row, become
								// true if any one matching record has its integration flag set.
								m_blnEntegrasyon = true;
								blnEntegre = true;
							}

							// Each record adds its Miktar2 to exactly one of the four sums, chosen
							// by GC and BayatStok. For example, two Giris records with BayatStok
							// false, of 3 and 2.5, give dblTCGiris 5.5.
							if (objIslem.getGC().equals("Giris") && objIslem.getBayatStok() == false) {
								dblTCGiris = dblTCGiris + objIslem.getMiktar2();
							}

							if (objIslem.getGC().equals("Cikis") && objIslem.getBayatStok() == false) {
								dblTCCikis = dblTCCikis + objIslem.getMiktar2();
							}

							if (objIslem.getGC().equals("Giris") && objIslem.getBayatStok() == true) {
								dblBCGiris = dblBCGiris + objIslem.getMiktar2();
							}

							if (objIslem.getGC().equals("Cikis") && objIslem.getBayatStok() == true) {
								dblBCCikis = dblBCCikis + objIslem.getMiktar2();
							}
						}

						// The two flags of setMiktar pair the same way as the blnTaze and blnGiris
						// arguments of IslemOlustur, so what is shown here matches what Kaydet
						// writes back.
						DatAracSevk objKalem = new DatAracSevk(objStok, intOndalik);
						objKalem.setEntegre(blnEntegre);
						objKalem.setMiktar(true, true, dblTCGiris);
						objKalem.setMiktar(true, false, dblTCCikis);
						objKalem.setMiktar(false, true, dblBCGiris);
						objKalem.setMiktar(false, false, dblBCCikis);

						lstKalem.add(objKalem);
					}

					mapKalem.put(Gurup, lstKalem);
				}
				dbLocal.close();

				// Dismissing the dialog fires the listener that swaps in the new collections.
				dlgPD.dismiss();
			}
		}.start();
	}

	// ////////////////////////////////////////////////////////////////////////////////
	// // Private Functions
	// ////////////////////////////////////////////////////////////////////////////////
	private void Kaydet(DatAracSevk objKalem) {
		DBLocal objDBLocal = new DBLocal(m_objContext);
		SQLiteDatabase dbLocal = objDBLocal.getWritableDatabase();

		// Islemleri Sil
		String strClause = "KayitTip='AracSevk" + m_intSevkNo + "' and Tarih=" + etc_tools.DateToLong(m_dtmTarih)
				+ " and DepoID=" + m_objDepo.getID() + " and StokID=" + objKalem.getStok().getID();
		IslemList lstIslem = new IslemList(dbLocal, strClause, "");
		for (Islem objIslem : lstIslem.getList()) {
			objIslem.Delete(dbLocal);
		}

		// Yeniden Olustur
		double dblTG = objKalem.getMiktar(true, true);
		double dblTC = objKalem.getMiktar(true, false);
		double dblBG = objKalem.getMiktar(false, true);
		double dblBC = objKalem.getMiktar(false, false);

		// Only positive quantities get a record, so at most four are written. For example, values
		// 5, 0, 2, 0 write two records, and a row set to all zeros keeps none.
		if (dblTG > 0)
			IslemOlustur(dbLocal, objKalem.getStok(), true, true, dblTG);
		if (dblTC > 0)
			IslemOlustur(dbLocal, objKalem.getStok(), true, false, dblTC);
		if (dblBG > 0)
			IslemOlustur(dbLocal, objKalem.getStok(), false, true, dblBG);
		if (dblBC > 0)
			IslemOlustur(dbLocal, objKalem.getStok(), false, false, dblBC);

		dbLocal.close();

		// Fires even if IslemOlustur skipped a record because no reference was generated.
		if (m_objListener != null)
			m_objListener.onKayit();
	}

	/**
	 * Writes one Islem record for one of the four quantity kinds, copying depot and stock details
	 * into it alongside their ids.
	 */
	private void IslemOlustur(SQLiteDatabase dbLocal, Stok objStok, boolean blnTaze, boolean blnGiris, double dblMiktar) {
		String strReferans = etc_tools.GenerateReferans(dbLocal, "Islem", "Referans");
		// With no reference, nothing is saved and the caller gets no signal.
		if (strReferans.equals(""))
			return;

		Islem objIslem = new Islem(dbLocal, strReferans);
		// The pair of flags picks one of four codes. For example, blnTaze true and blnGiris false
		// gives StkHrk320, GC "Cikis" and BayatStok false.
		if (blnTaze && blnGiris)
			objIslem.setKod("StkHrk310"); // TC
		if (blnTaze && blnGiris == false)
			objIslem.setKod("StkHrk320"); // TC
		if (blnTaze == false && blnGiris)
			objIslem.setKod("StkHrk330"); // BC
		if (blnTaze == false && blnGiris == false)
			objIslem.setKod("StkHrk340"); // BC

		objIslem.setIsim("Araç Sevk");
		objIslem.setTarih(m_dtmTarih);

		objIslem.setDepoID(m_objDepo.getID());
		objIslem.setDepoKod(m_objDepo.getKod());
		objIslem.setDepoIsim(m_objDepo.getIsim());

		objIslem.setStokGurupID(objStok.getGurupID());
		objIslem.setStokGurupKod(objStok.getGurupKod());
		objIslem.setStokGurupIsim(objStok.getGurupIsim());

		objIslem.setStokID(objStok.getID());
		objIslem.setStokKod(objStok.getKod());
		objIslem.setStokIsim(objStok.getIsim());

		objIslem.setGC((blnGiris ? "Giris" : "Cikis"));
		// BayatStok is the inverse of blnTaze, which is what the sums in LoadData test.
		objIslem.setBayatStok(!blnTaze);

		// Both quantity and unit pairs get the same value. LoadData reads only Miktar2.
		objIslem.setMiktar1(dblMiktar);
		objIslem.setBirim1(objStok.getBirim());

		objIslem.setMiktar2(dblMiktar);
		objIslem.setBirim2(objStok.getBirim());

		// Must match the KayitTip filter built in LoadData and Kaydet, or the saved record would
		// not be found again.
		objIslem.setKayitTip("AracSevk" + m_intSevkNo);
		objIslem.setKullaniciID(m_lngKullaniciID);

		objIslem.Save(dbLocal);
	}

	// ////////////////////////////////////////////////////////////////////////////////
	// // Adapter Stuff
	// ////////////////////////////////////////////////////////////////////////////////
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled view is reused as is. Everything that depends on the row, including text,
		// colour and listeners, is set again below.
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) m_objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.grp_stokgurup, null);
		}

		TextView lblStokGurup = v.findViewById(R.id.lblStokGurup);
		lblStokGurup.setText(m_lstStokGurup.get(groupPosition));

		return v;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) m_objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row_arac_sevk, null);
		}

		TextView lblSTUrunKod = v.findViewById(R.id.lblSTUrunKod);
		TextView lblSTBirim = v.findViewById(R.id.lblSTBirim);
		TextView lblSTTG = v.findViewById(R.id.lblSTTG);
		TextView lblSTTC = v.findViewById(R.id.lblSTTC);
		TextView lblSTBG = v.findViewById(R.id.lblSTBG);
		TextView lblSTBC = v.findViewById(R.id.lblSTBC);

		// Odd child positions get the second colour, so neighbouring rows alternate.
		int clr = Color.parseColor("#EEEEFF");
		if (childPosition % 2 != 0)
			clr = Color.parseColor("#EEFBEE");

		lblSTUrunKod.setBackgroundColor(clr);
		lblSTBirim.setBackgroundColor(clr);
		lblSTTG.setBackgroundColor(clr);
		lblSTTC.setBackgroundColor(clr);
		lblSTBG.setBackgroundColor(clr);
		lblSTBC.setBackgroundColor(clr);

		// dat is captured by the click listener, so the edit applies to this row's object in the
		// shared map.
		final DatAracSevk dat = (DatAracSevk) this.getChild(groupPosition, childPosition);

		lblSTUrunKod.setText(dat.getStok().getKod());
		lblSTBirim.setText(dat.getStok().getBirim());
		lblSTTG.setText(etc_tools.FormatDouble(dat.getMiktar(true, true), dat.getOndalik()));
		lblSTTC.setText(etc_tools.FormatDouble(dat.getMiktar(true, false), dat.getOndalik()));
		lblSTBG.setText(etc_tools.FormatDouble(dat.getMiktar(false, true), dat.getOndalik()));
		lblSTBC.setText(etc_tools.FormatDouble(dat.getMiktar(false, false), dat.getOndalik()));

		View.OnClickListener CR = new View.OnClickListener() {
			public void onClick(View v) {
				// The resource entry name of the tapped label decides which of the four quantities
				// is edited and which title the dialog gets.
				final String strLblName = m_objContext.getResources().getResourceEntryName(v.getId());

				final DlgNumeric dlg = new DlgNumeric(m_objContext, dat.getOndalik(), false);
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Only a confirmed dialog changes anything.
						if (dlg.m_blnOK) {
							boolean blnRefresh = false;
							double dblRet = dlg.getNumber(0.0);

							// An equal value sets nothing, so blnRefresh stays false and no delete
							// and rewrite happens.
							if (strLblName.equals("lblSTTG") && (dat.getMiktar(true, true) != dblRet)) {
								dat.setMiktar(true, true, dblRet);
								blnRefresh = true;
							}

							if (strLblName.equals("lblSTTC") && (dat.getMiktar(true, false) != dblRet)) {
								dat.setMiktar(true, false, dblRet);
								blnRefresh = true;
							}

							if (strLblName.equals("lblSTBG") && (dat.getMiktar(false, true) != dblRet)) {
								dat.setMiktar(false, true, dblRet);
								blnRefresh = true;
							}

							if (strLblName.equals("lblSTBC") && (dat.getMiktar(false, false) != dblRet)) {
								dat.setMiktar(false, false, dblRet);
								blnRefresh = true;
							}

							if (blnRefresh) {
								// The row object already holds the new value before Kaydet reads
								// it. notifyDataSetChanged then redraws the list.
								Kaydet(dat);
								notifyDataSetChanged();
							}
						}
					}
				});

				// The title matches the label that was tapped.
				if (strLblName.equals("lblSTTG"))
					dlg.setTitle("Taze Giriş");

				if (strLblName.equals("lblSTTC"))
					dlg.setTitle("Taze Çıkış");

				if (strLblName.equals("lblSTBG"))
					dlg.setTitle("Bayat Giriş");

				if (strLblName.equals("lblSTBC"))
					dlg.setTitle("Bayat Çıkış");

				dlg.show();
			}
		};

		// The labels get click listeners only while neither the shared flag nor the row's own
		// integrated flag is set; otherwise a recycled view's listeners are removed.
		if (!(m_blnEntegrasyon == false && dat.getEntegre() == false)) {
			CR = null;
		}

		lblSTTG.setOnClickListener(CR);
		lblSTTC.setOnClickListener(CR);
		lblSTBG.setOnClickListener(CR);
		lblSTBC.setOnClickListener(CR);

		return v;
	}

	@Override
	public int getGroupCount() {
		// Reads the shared list, so the count follows whatever collections were last swapped in.
		return m_lstStokGurup.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		String strAnaGurup = m_lstStokGurup.get(groupPosition);

		// Relies on the map holding an entry for every listed group, as LoadData guarantees.
		return m_mapKalem.get(strAnaGurup).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return m_lstStokGurup.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		String strAnaGurup = m_lstStokGurup.get(groupPosition);

		return m_mapKalem.get(strAnaGurup).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The group id is the stock id of the group's first row, so this expects the group to have
		// at least one row.
		DatAracSevk objKalem = (DatAracSevk) this.getChild(groupPosition, 0);
		return objKalem.getStok().getID();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		DatAracSevk objKalem = (DatAracSevk) this.getChild(groupPosition, childPosition);
		// The child id is the row's stock id.
		return objKalem.getStok().getID();
	}

	@Override
	public boolean hasStableIds() {
		// Ids are reported as unstable, so the list does not rely on them across data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are never selectable. Editing goes through the label click listeners set in
		// getChildView.
		return false;
	}
}
