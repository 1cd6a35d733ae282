package com.gardelor.pumadroid_t7.lib;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds CariStokTanim rows read from the CariStokTanim table; entries are matched by the pair
 * (CariID, StokID), which is that table's primary key.
 */
public class CariStokTanimList {

	/**
	 * Liste i&ccedil;in CariStokTanim nesneleri saklan&#305;r
	 */
	private List<CariStokTanim> m_objList = null;

	/**
	 * Hi&ccedil; bir veriye sahip olmayan bo&#351; bir liste nesnesi olu&#351;turur.
	 */
	public CariStokTanimList()
	{
		m_objList = new ArrayList<CariStokTanim>();
	}

	/**
	 * Tablodan filtre ve s&#305;ralama ile y&uuml;klenmi&#351; bir liste yarat&#305;l&#305;r.
	 * @param objDB y&uuml;kleme yap&#305;lacak DB nesnesi
	 * @param strWhere filtre i&#231;in SQL Where ko&#351;ulu
	 * @param strOrderBy s&#305;ralama kriteri
	 */
	public CariStokTanimList(SQLiteDatabase objDB, String strWhere, String strOrderBy)
	{
		m_objList = new ArrayList<CariStokTanim>();

		// Load clears the list first, so a list built here holds only the rows that match
		// strWhere.
		Load(objDB, strWhere, strOrderBy);
	}

	/**
	 * Tablodan tan&#305;mlar&#305; y&uuml;kler. Y&#252;kleme i&#351;leminde filtre uygulanabilir ve s&#305;ralama yap&#305;labilir.
	 * @param objDB y&uuml;kleme yap&#305;lacak DB nesnesi
	 * @param strWhere filtre i&#231;in SQL Where ko&#351;ulu
	 * @param strOrderBy s&#305;ralama kriteri
	 */
	public void Load(SQLiteDatabase objDB, String strWhere, String strOrderBy ) 
	{
		// Önce listeyi temizliyoruz
		m_objList.clear();
		
		// Tablodan filtreye uyanları çekiyoruz
		Cursor objCursor = objDB.query(
				"CariStokTanim", 
				null,
				strWhere,
				null,
				"",
				"",
				strOrderBy);	
		
		// strWhere gets no bound arguments, so any values must be written into it directly. Empty
		// group-by and having strings count as absent, and a null or empty strOrderBy leaves the
		// row order undefined.
		while (objCursor.moveToNext()) 
		{	
			// getColumnIndex returns -1 for a missing column and the getter then throws, so these
			// column names must match the table definition in DBLocal.
			Long lngCariID = objCursor.getLong(objCursor.getColumnIndex("CariID"));
			Long lngStokID = objCursor.getLong(objCursor.getColumnIndex("StokID"));
			
			CariStokTanim objCariStokTanim = new CariStokTanim(lngCariID, lngStokID);
			
			objCariStokTanim.setStokGurupKod(objCursor.getString(objCursor.getColumnIndex("StokGurupKod")));
			objCariStokTanim.setStokGurupIsim(objCursor.getString(objCursor.getColumnIndex("StokGurupIsim")));
			objCariStokTanim.setStokKod(objCursor.getString(objCursor.getColumnIndex("StokKod")));
			objCariStokTanim.setStokIsim(objCursor.getString(objCursor.getColumnIndex("StokIsim")));
			
			m_objList.add(objCariStokTanim);
		}
		
		// The cursor is closed only after the loop, so an exception while reading rows leaves it
		// open.
		objCursor.close();
	}
	
	/**
	 * Liste nesnesini d&#246;nd&uuml;r&uuml;r
	 * @return List liste nesnesi d&#246;nd&uuml;r&uuml;l&uuml;r
	 */
	public List<CariStokTanim> getList() {
		// This returns the internal list itself, not a copy, so changes made through it change
		// this object.
		return m_objList;
	}

	/**
	 * Listedeki t&#252;m CariStokTanim  nesnelerini siler
	 */
	public void clear()
	{
		m_objList.clear();
	}
	
	/**
	 * Listeye sona CariStokTanim nesnesi ekler.
	 * @param objCariStokTanim CariStokTanim nesnesi
	 */
	public void add(CariStokTanim objCariStokTanim)
	{
		m_objList.add(objCariStokTanim);
	}
	
	/**
	 * Listenin belli sırasına CariStokTanim nesnesi ekler.
	 * @param intIndex Eklenecek yer, listedeki sıra numarası
	 * @param objCariStokTanim CariStokTanim nesnesi
	 */
	public void add(int intIndex, CariStokTanim objCariStokTanim)
	{
		m_objList.add(intIndex, objCariStokTanim);
	}
	
	/**
	 * Listeden index se&ccedil;erek eleman siler
	 * @param intIndex eleman&#305;n silinmek istendi&#287;i liste s&#305;ra numaras&#305;
	 */
	public void remove(int intIndex)
	{
		m_objList.remove(intIndex);
	}
	
	/**
	 * Listeden CariStokTanim nesnesi silinir.
	 * @param objCariStokTanim silinecek CariStokTanim nesnesi
	 */
	public void remove(CariStokTanim objCariStokTanim)
	{
		m_objList.remove(objCariStokTanim);
	}
	
	/**
	 * Listeden &ouml;&#287;e getirir. i; i. s&#305;radaki nesneyi bildirir.
	 * @param intIndex getirilmek istenen &ouml;&#287;enin listedeki s&#305;ra numaras&#305;
	 * @return CariStokTanim nesnesi
	 */
	public CariStokTanim get(int intIndex) 
	{
		return m_objList.get(intIndex);
	}
	
	/**
	 * Returns the first element whose CariID and StokID both equal the arguments by value, or null
	 * if none does. A null argument never matches.
	 */
	public CariStokTanim get(Long lngCariID, Long lngStokID) 
	{
		for (CariStokTanim objCarStk : m_objList)
		{
			Boolean blnOK = true;
			
			blnOK = objCarStk.getCariID().equals(lngCariID) ? blnOK : false;
			blnOK = objCarStk.getStokID().equals(lngStokID) ? blnOK : false;
			
			if (blnOK)
				return objCarStk;
		}
		
		return null;
	}

	/**
	 * Listede CariStokTanim nesnesinin ilk g&#246;r&uuml;nd&uuml;&#287; yerin s&#305;ra numaras&#305;n&#305; bildirir. Nesneyi eleman olarak i&ccedil;ermiyorsa, sonu&ccedil; -1 d&ouml;ner
	 * @param objCariStokTanim CariStokTanim nesnesi
	 * @return int liste s&#305;ra numaras&#305;
	 */
	public int indexOf(CariStokTanim objCariStokTanim) 
	{
		return m_objList.indexOf(objCariStokTanim);
	}
	
	/**
	 * Listede nesnenin ilk g&#246;r&uuml;nd&uuml;&#287; yerin s&#305;ra numaras&#305;n&#305; bildirir. Nesneyi eleman olarak i&ccedil;ermiyorsa, sonu&ccedil; -1 d&ouml;ner
	 * @param lngCariID nesnenin CariID &ouml;zelli&#287;i
	 * @param lngStokID nesnenin StokID &ouml;zelli&#287;i
	 * @return int liste s&#305;ra numaras&#305;
	 */
	public int indexOf(Long lngCariID, Long lngStokID)
	{
		// Uses the same matching rule as get(Long, Long) and returns -1 when no element matches.
		for (CariStokTanim objCarStk : m_objList)
		{
			Boolean blnOK = true;
			
			blnOK = objCarStk.getCariID().equals(lngCariID) ? blnOK : false;
			blnOK = objCarStk.getStokID().equals(lngStokID) ? blnOK : false;
			
			if (blnOK)
				return m_objList.indexOf(objCarStk);
		}
		
		return -1;
	}
}
