/*
 * Loads rows of the Islem table into Islem objects and keeps them in a list that can be edited and
 * searched by Referans. Load maps every column of a row onto the matching setter. Text columns are
 * read as strings, quantities, rates and amounts as doubles, and link columns as long IDs. Date
 * columns go through etc_tools.LongToDate, and flag columns are integers where any nonzero value
 * is true. Edits to the list stay in memory; nothing here writes back to the table.
 */
package com.gardelor.pumadroid_t7.lib;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class IslemList {
	/**
	 * Allocated by both constructors and afterwards only cleared, never replaced, so getList
	 * callers keep seeing the current contents.
	 */
	private List<Islem> m_objList = null; 
		
	public IslemList(){
		m_objList = new ArrayList<Islem>();
	}

	public IslemList(SQLiteDatabase objDBase, String pstrSecenek, String pstrSiralama){
		m_objList = new ArrayList<Islem>();
		
		Load(objDBase,pstrSecenek , pstrSiralama);
	}
	
	/**
	 * pstrSecenek and pstrSiralama are passed unchanged as the where and order-by clauses; the
	 * empty group-by and having strings leave grouping off. The previous contents are dropped
	 * before the query runs.
	 */
	public void Load(SQLiteDatabase objDBase, String pstrSecenek, String pstrSiralama){
		m_objList.clear();
		
		Cursor objRS = objDBase.query("Islem", null, pstrSecenek, null,"","",pstrSiralama);
		while(objRS.moveToNext())
		{
			// Referans is read first because it is the only value the Islem constructor takes;
			// every other column is applied through setters afterwards.
			String pstrReferans = objRS.getString(objRS.getColumnIndex("Referans"));
			Islem objNew = new Islem(pstrReferans);
			objNew.setKod(objRS.getString(objRS.getColumnIndex("Kod")));
			objNew.setIsim(objRS.getString(objRS.getColumnIndex("Isim")));
			objNew.setGuzergahKod(objRS.getString(objRS.getColumnIndex("GuzergahKod")));
			objNew.setGuzergahIsim(objRS.getString(objRS.getColumnIndex("GuzergahIsim")));
			objNew.setCariKod(objRS.getString(objRS.getColumnIndex("CariKod")));
			objNew.setCariKisaUnvan(objRS.getString(objRS.getColumnIndex("CariKisaUnvan")));
			objNew.setStokGurupKod(objRS.getString(objRS.getColumnIndex("StokGurupKod")));
			objNew.setStokGurupIsim(objRS.getString(objRS.getColumnIndex("StokGurupIsim")));
			objNew.setStokKod(objRS.getString(objRS.getColumnIndex("StokKod")));
			objNew.setStokIsim(objRS.getString(objRS.getColumnIndex("StokIsim")));
			objNew.setBirim1(objRS.getString(objRS.getColumnIndex("Birim1")));
			objNew.setBirim2(objRS.getString(objRS.getColumnIndex("Birim2")));
			objNew.setParaBirimi(objRS.getString(objRS.getColumnIndex("ParaBirimi")));
			objNew.setBA(objRS.getString(objRS.getColumnIndex("BA")));
			objNew.setGC(objRS.getString(objRS.getColumnIndex("GC")));
			objNew.setEvrakTip(objRS.getString(objRS.getColumnIndex("EvrakTip")));
			objNew.setEvrakSeriNo(objRS.getString(objRS.getColumnIndex("EvrakSeriNo")));
			objNew.setMasrafMerkeziKod(objRS.getString(objRS.getColumnIndex("MasrafMerkeziKod")));
			objNew.setMasrafMerkeziIsim(objRS.getString(objRS.getColumnIndex("MasrafMerkeziIsim")));
			objNew.setMasrafKod(objRS.getString(objRS.getColumnIndex("MasrafKod")));
			objNew.setMasrafIsim(objRS.getString(objRS.getColumnIndex("MasrafIsim")));
			objNew.setDepoKod(objRS.getString(objRS.getColumnIndex("DepoKod")));
			objNew.setDepoIsim(objRS.getString(objRS.getColumnIndex("DepoIsim")));
			objNew.setAciklama(objRS.getString(objRS.getColumnIndex("Aciklama")));
			objNew.setKarsiEvrakSeriNo(objRS.getString(objRS.getColumnIndex("KarsiEvrakSeriNo")));
			objNew.setKayitTip(objRS.getString(objRS.getColumnIndex("KayitTip")));
			objNew.setKayitGPSData(objRS.getString(objRS.getColumnIndex("KayitGPSData")));
			objNew.setMiktar1(objRS.getDouble(objRS.getColumnIndex("Miktar1")));
			objNew.setMiktar2(objRS.getDouble(objRS.getColumnIndex("Miktar2")));
			objNew.setKDVYuzde(objRS.getDouble(objRS.getColumnIndex("KDVYuzde")));
			objNew.setDFiyat(objRS.getDouble(objRS.getColumnIndex("DFiyat")));
			objNew.setFiyat(objRS.getDouble(objRS.getColumnIndex("Fiyat")));
			objNew.setIskontoYuzde(objRS.getDouble(objRS.getColumnIndex("IskontoYuzde")));
			objNew.setIskontoDTutar(objRS.getDouble(objRS.getColumnIndex("IskontoDTutar")));
			objNew.setIskontoTutar(objRS.getDouble(objRS.getColumnIndex("IskontoTutar")));
			objNew.setDTutar(objRS.getDouble(objRS.getColumnIndex("DTutar")));
			objNew.setTutar(objRS.getDouble(objRS.getColumnIndex("Tutar")));
			objNew.setGuzergahID(objRS.getLong(objRS.getColumnIndex("GuzergahID")));
			objNew.setCariID(objRS.getLong(objRS.getColumnIndex("CariID")));
			objNew.setStokGurupID(objRS.getLong(objRS.getColumnIndex("StokGurupID")));
			objNew.setStokID(objRS.getLong(objRS.getColumnIndex("StokID")));
			objNew.setMasrafMerkeziID(objRS.getLong(objRS.getColumnIndex("MasrafMerkeziID")));
			objNew.setMasrafID(objRS.getLong(objRS.getColumnIndex("MasrafID")));
			objNew.setDepoID(objRS.getLong(objRS.getColumnIndex("DepoID")));
			objNew.setKullaniciID(objRS.getLong(objRS.getColumnIndex("KullaniciID")));
			// Tarih, EvrakTarih, VadeTarihi, KayitZamani and, further down, EvrakFiiliSevk are
			// read as longs and turned into dates by etc_tools.LongToDate.
			objNew.setTarih(etc_tools.LongToDate(objRS.getLong(objRS.getColumnIndex("Tarih"))));
			objNew.setEvrakTarih(etc_tools.LongToDate(objRS.getLong(objRS.getColumnIndex("EvrakTarih"))));
			objNew.setVadeTarihi(etc_tools.LongToDate(objRS.getLong(objRS.getColumnIndex("VadeTarihi"))));
			objNew.setKayitZamani(etc_tools.LongToDate(objRS.getLong(objRS.getColumnIndex("KayitZamani"))));
			// Flag columns are read as integers and turned into booleans, so a stored 0 gives
			// false and 1 or any other nonzero value gives true.
			objNew.setBayatStok(objRS.getInt(objRS.getColumnIndex("BayatStok")) != 0);
			objNew.setHesapBirim2(objRS.getInt(objRS.getColumnIndex("HesapBirim2")) != 0);
			objNew.setKDVDahil(objRS.getInt(objRS.getColumnIndex("KDVDahil")) != 0);				
			objNew.setEntegrasyon(objRS.getInt(objRS.getColumnIndex("Entegrasyon")) != 0);
			objNew.setETTN(objRS.getString(objRS.getColumnIndex("ETTN")));
			objNew.setEvrakFiiliSevk(etc_tools.LongToDate(objRS.getLong(objRS.getColumnIndex("EvrakFiiliSevk"))));
			m_objList.add(objNew);
		}
		objRS.close();
	}

	/**
	 * Returns the backing list itself, so adding or removing through it changes this object
	 * directly.
	 */
	public List<Islem> getList() {
		return m_objList;
	}
	
	public void clear(){
		m_objList.clear();
	}
	
	public void add(Islem objItem){
		m_objList.add(objItem);
	}
	
	public void add(int pintIndex,Islem objItem){
		m_objList.add(pintIndex,objItem);
	}
	
	public void remove(int pintIndex){
		m_objList.remove(pintIndex);
	}
	
	public void remove(Islem objItem){
		m_objList.remove(objItem);
	}
	
    public Islem get(int pintIndex){
		return m_objList.get(pintIndex);
	}
	
	/**
	 * Scans in list order and returns the first item whose Referans equals the argument, or null
	 * when none does; later items with the same Referans are never reached.
	 */
	public Islem get(String pstrReferans){
		Boolean blnFound;
		for(Islem objItem : m_objList){
			blnFound = true;
			if(!(objItem.getReferans()).equals(pstrReferans))blnFound = false;
			if(blnFound)return objItem;
		}
		return null;
	}

	public int indexOf(Islem objData){
		return m_objList.indexOf(objData);
	}

	/**
	 * Uses the same Referans match as get, then reports the item's position through List.indexOf;
	 * returns -1 when no item matches.
	 */
	public int indexOf(String pstrReferans){
		Boolean blnFound;
		for(Islem objItem : m_objList){
			blnFound = true;
			if(!(objItem.getReferans()).equals(pstrReferans))blnFound = false;
			if(blnFound)return m_objList.indexOf(objItem);
		}
		return -1;
	}
}
