/*
 * Holds an in-memory list of Guzergah objects read from the Guzergah table, with list operations
 * and lookup by the Kod and SiraNo pair. Load replaces the whole contents from one query, while
 * add, remove and clear change only the list and never touch the database.
 */
package com.gardelor.pumadroid_t7.lib;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class GuzergahList {
	/**
	 * Created in each constructor and never replaced, so the reference that getList returns stays
	 * valid across Load and clear calls.
	 */
	private List<Guzergah> m_objList = null; 
		
	public GuzergahList(){
		m_objList = new ArrayList<Guzergah>();
	}

	public GuzergahList(SQLiteDatabase objDBase, String pstrSecenek, String pstrSiralama){
		m_objList = new ArrayList<Guzergah>();
		
		Load(objDBase,pstrSecenek , pstrSiralama);
	}
	
	/**
	 * pstrSecenek is a raw SQL where clause and pstrSiralama an order-by clause; a null where
	 * clause selects every row. The list is cleared first, so calling Load twice does not
	 * duplicate items.
	 */
	public void Load(SQLiteDatabase objDBase, String pstrSecenek, String pstrSiralama){
		m_objList.clear();
		
		Cursor objRS = objDBase.query("Guzergah", null, pstrSecenek, null,"","",pstrSiralama);
		while(objRS.moveToNext())
		{
			String pstrKod = objRS.getString(objRS.getColumnIndex("Kod"));
			Integer pintSiraNo = objRS.getInt(objRS.getColumnIndex("SiraNo"));
			Guzergah objNew = new Guzergah(pstrKod,pintSiraNo);
			objNew.setIsim(objRS.getString(objRS.getColumnIndex("Isim")));
			objNew.setCariKod(objRS.getString(objRS.getColumnIndex("CariKod")));
			objNew.setCariKisaUnvan(objRS.getString(objRS.getColumnIndex("CariKisaUnvan")));
			objNew.setGPSData(objRS.getString(objRS.getColumnIndex("GPSData")));
			objNew.setID(objRS.getLong(objRS.getColumnIndex("ID")));
			objNew.setCariID(objRS.getLong(objRS.getColumnIndex("CariID")));
			m_objList.add(objNew);
		}
		objRS.close();
	}

	public List<Guzergah> getList() {
		return m_objList;
	}
	
	public void clear(){
		m_objList.clear();
	}
	
	public void add(Guzergah objItem){
		m_objList.add(objItem);
	}
	
	public void add(int pintIndex,Guzergah objItem){
		m_objList.add(pintIndex,objItem);
	}
	
	public void remove(int pintIndex){
		m_objList.remove(pintIndex);
	}
	
	public void remove(Guzergah objItem){
		m_objList.remove(objItem);
	}
	
    public Guzergah get(int pintIndex){
		return m_objList.get(pintIndex);
	}
	
	/**
	 * Returns the first item, in list order, whose Kod and SiraNo both equal the arguments, or
	 * null when none matches; e.g. Kod "A" with SiraNo 2 skips an item with Kod "A" and SiraNo 1.
	 */
	public Guzergah get(String pstrKod,Integer pintSiraNo){
		Boolean blnFound;
		for(Guzergah objItem : m_objList){
			blnFound = true;
			if(!(objItem.getKod()).equals(pstrKod))blnFound = false;
			if(!(objItem.getSiraNo()).equals(pintSiraNo))blnFound = false;
			if(blnFound)return objItem;
		}
		return null;
	}

	public int indexOf(Guzergah objData){
		return m_objList.indexOf(objData);
	}

	/**
	 * Applies the same two-field match as get, then reports the position through List.indexOf, or
	 * -1 when nothing matches.
	 */
	public int indexOf(String pstrKod,Integer pintSiraNo){
		Boolean blnFound;
		for(Guzergah objItem : m_objList){
			blnFound = true;
			if(!(objItem.getKod()).equals(pstrKod))blnFound = false;
			if(!(objItem.getSiraNo()).equals(pintSiraNo))blnFound = false;
			if(blnFound)return m_objList.indexOf(objItem);
		}
		return -1;
	}
}
