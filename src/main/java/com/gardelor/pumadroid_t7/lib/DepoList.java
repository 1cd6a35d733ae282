package com.gardelor.pumadroid_t7.lib;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds Depo rows read from the Depo table. Entries are looked up by Kod, the table's primary key.
 */
public class DepoList {
	/**
	 * Liste i&ccedil;in Depo nesneleri saklan&#305;r
	 */
	private List<Depo> m_objList = null;

	/**
	 * Hi&ccedil; bir veriye sahip olmayan bo&#351; bir liste nesnesi olu&#351;turur.
	 */
	public DepoList()
	{
		m_objList = new ArrayList<Depo>();
	}

	/**
	 * Tablodan filtre ve s&#305;ralama ile y&uuml;klenmi&#351; bir liste yarat&#305;l&#305;r.
	 * @param objDB y&uuml;kleme yap&#305;lacak DB nesnesi
	 * @param strWhere filtre i&#231;in SQL Where ko&#351;ulu
	 * @param strOrderBy s&#305;ralama kriteri
	 */
	public DepoList(SQLiteDatabase objDB, String strWhere, String strOrderBy)
	{
		m_objList = new ArrayList<Depo>();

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

		// Tablodan filtreye uyan dosyaları çekiyoruz
		Cursor objCursor = objDB.query(
				"Depo", 
				null,
				strWhere,
				null,
				"",
				"",
				strOrderBy
				);	

		// strWhere is passed without bound arguments, so values must be inline. A null or empty
		// strOrderBy leaves the row order undefined.
		while (objCursor.moveToNext()) 
		{	
			// Each Depo is built from its Kod and then filled by the setters, because Kod has no
			// setter.
			String strKod = objCursor.getString(objCursor.getColumnIndex("Kod"));

			// Yeni bir tane Depo nesnesi yaratalım
			Depo objDepo = new Depo(strKod);

			objDepo.setIsim(objCursor.getString(objCursor.getColumnIndex("Isim")));
			objDepo.setTip(objCursor.getInt(objCursor.getColumnIndex("Tip")));
			objDepo.setID(objCursor.getLong(objCursor.getColumnIndex("ID")));	

			m_objList.add(objDepo);			
		}

		// The cursor is closed only after the loop, so an exception while reading leaves it open.
		objCursor.close();
	}

	/**
	 * Liste nesnesini d&#246;nd&uuml;r&uuml;r
	 * @return List liste nesnesi d&#246;nd&uuml;r&uuml;l&uuml;r
	 */
	public List<Depo> getList() {
		// This returns the internal list, not a copy, so changes made through it change this
		// DepoList.
		return m_objList;
	}

	/**
	 * Listedeki t&#252;m Depo  nesnelerini siler
	 */
	public void clear()
	{
		m_objList.clear();
	}

	/**
	 * Listeye sona Depo nesnesi ekler.
	 * @param objDepo Depo nesnesi
	 */
	public void add(Depo objDepo)
	{
		m_objList.add(objDepo);
	}

	/**
	 * Listenin belli sırasına Depo nesnesi ekler.
	 * @param intIndex Eklenecek yer, listedeki sıra numarası
	 * @param objDepo Depo nesnesi
	 */
	public void add(int intIndex, Depo objDepo)
	{
		m_objList.add(intIndex, objDepo);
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
	 * Listeden Depo nesnesi silinir.
	 * @param objDepo silinecek Depo nesnesi
	 */
	public void remove(Depo objDepo)
	{
		m_objList.remove(objDepo);
	}

	/**
	 * Listeden &ouml;&#287;e getirir. i; i. s&#305;radaki nesneyi bildirir.
	 * @param intIndex getirilmek istenen &ouml;&#287;enin listedeki s&#305;ra numaras&#305;
	 * @return Depo nesnesi
	 */
	public Depo get(int intIndex) 
	{
		return m_objList.get(intIndex);
	}

	/**
	 * Listeden &ouml;&#287;e getirir. Kod &ouml;zelli&#287;i belirtilen kodla uyu&#351;an ilk nesneyi bildirir.
	 * @param strKod getirilmek istenen &ouml;&#287;enin Kod &ouml;zelli&#287;i
	 * @return Depo nesnesi
	 */
	public Depo get(String strKod) 
	{
		// Returns the first Depo whose Kod equals strKod exactly, case-sensitive, or null. A null
		// strKod never matches.
		Boolean blnOk = false;

		for (Depo objDepo : m_objList) {
			blnOk = true;

			blnOk = objDepo.getKod().equals(strKod) ? blnOk : false;

			if (blnOk)
				return objDepo;
		}

		return null;
	}

	/**
	 * Listede Depo nesnesinin ilk g&#246;r&uuml;nd&uuml;&#287; yerin s&#305;ra numaras&#305;n&#305; bildirir. Nesneyi eleman olarak i&ccedil;ermiyorsa, sonu&ccedil; -1 d&ouml;ner
	 * @param objDepo Depo nesnesi
	 * @return int liste s&#305;ra numaras&#305;
	 */
	public int indexOf(Depo objDepo) {

		return m_objList.indexOf(objDepo);
	}

	/**
	 * Listede nesnenin ilk g&#246;r&uuml;nd&uuml;&#287; yerin s&#305;ra numaras&#305;n&#305; bildirir. Nesneyi eleman olarak i&ccedil;ermiyorsa, sonu&ccedil; -1 d&ouml;ner
	 * @param strKod nesnenin Kod &ouml;zelli&#287;i
	 * @return int liste s&#305;ra numaras&#305;
	 */public int indexOf(String strKod) {

		 // Uses the same Kod match as get(String) and returns -1 when no Depo matches.
		 for (Depo objDepo : m_objList) {

			 Boolean blnOk = true;

			 blnOk = objDepo.getKod().equals(strKod) ? blnOk : false;

			 if (blnOk)

				 return m_objList.indexOf(objDepo);
		 }

		 return -1;
	 }
}
