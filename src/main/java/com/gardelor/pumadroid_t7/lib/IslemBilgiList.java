/*
 * Keeps an in-memory list of IslemBilgi objects read from the IslemBilgi table and finds items by
 * their three-part key of IslemReferans, BilgiTip and BilgiNo. Load rebuilds the list from one
 * query. add, remove and clear only change the list; nothing is written to the database from here.
 */
package com.gardelor.pumadroid_t7.lib;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class IslemBilgiList {
	private List<IslemBilgi> m_objList = null; 
		
	public IslemBilgiList(){
		m_objList = new ArrayList<IslemBilgi>();
	}

	public IslemBilgiList(SQLiteDatabase objDBase, String pstrSecenek, String pstrSiralama){
		m_objList = new ArrayList<IslemBilgi>();
		
		Load(objDBase,pstrSecenek , pstrSiralama);
	}
	
	/**
	 * Each row is built through the key constructor, which does not query the database, and
	 * BilgiDeger is then set from the same row. The list is cleared first, so the result reflects
	 * only this query.
	 */
	public void Load(SQLiteDatabase objDBase, String pstrSecenek, String pstrSiralama){
		m_objList.clear();
		
		Cursor objRS = objDBase.query("IslemBilgi", null, pstrSecenek, null,"","",pstrSiralama);
		while(objRS.moveToNext())
		{
			String pstrIslemReferans = objRS.getString(objRS.getColumnIndex("IslemReferans"));
			String pstrBilgiTip = objRS.getString(objRS.getColumnIndex("BilgiTip"));
			Integer pintBilgiNo = objRS.getInt(objRS.getColumnIndex("BilgiNo"));
			IslemBilgi objNew = new IslemBilgi(pstrIslemReferans,pstrBilgiTip,pintBilgiNo);
			objNew.setBilgiDeger(objRS.getString(objRS.getColumnIndex("BilgiDeger")));
			m_objList.add(objNew);
		}
		objRS.close();
	}

	public List<IslemBilgi> getList() {
		return m_objList;
	}
	
	public void clear(){
		m_objList.clear();
	}
	
	public void add(IslemBilgi objItem){
		m_objList.add(objItem);
	}
	
	public void add(int pintIndex,IslemBilgi objItem){
		m_objList.add(pintIndex,objItem);
	}
	
	public void remove(int pintIndex){
		m_objList.remove(pintIndex);
	}
	
	public void remove(IslemBilgi objItem){
		m_objList.remove(objItem);
	}
	
    public IslemBilgi get(int pintIndex){
		return m_objList.get(pintIndex);
	}
	
	/**
	 * An item matches only when all three key parts are equal; the first match in list order is
	 * returned, or null. Comparison is exact, so BilgiNo 1 does not match 2 and "A" does not match
	 * "a".
	 */
	public IslemBilgi get(String pstrIslemReferans,String pstrBilgiTip,Integer pintBilgiNo){
		Boolean blnFound;
		for(IslemBilgi objItem : m_objList){
			blnFound = true;
			if(!(objItem.getIslemReferans()).equals(pstrIslemReferans))blnFound = false;
			if(!(objItem.getBilgiTip()).equals(pstrBilgiTip))blnFound = false;
			if(!(objItem.getBilgiNo()).equals(pintBilgiNo))blnFound = false;
			if(blnFound)return objItem;
		}
		return null;
	}

	public int indexOf(IslemBilgi objData){
		return m_objList.indexOf(objData);
	}

	public int indexOf(String pstrIslemReferans,String pstrBilgiTip,Integer pintBilgiNo){
		Boolean blnFound;
		for(IslemBilgi objItem : m_objList){
			blnFound = true;
			if(!(objItem.getIslemReferans()).equals(pstrIslemReferans))blnFound = false;
			if(!(objItem.getBilgiTip()).equals(pstrBilgiTip))blnFound = false;
			if(!(objItem.getBilgiNo()).equals(pintBilgiNo))blnFound = false;
			if(blnFound)return m_objList.indexOf(objItem);
		}
		return -1;
	}
}
