/*
 * Keeps an in-memory list of Parametre objects and offers list-style access plus lookup by Kod.
 * The list can be filled from the "Parametre" table of a local SQLite database. Load replaces the
 * contents with one object per row, built from the Kod, Baslik and Deger columns. Every other
 * method reads or changes the same backing list, and getList hands out that list itself, so
 * changes made through it show up here too.
 */
package com.gardelor.pumadroid_t7.lib;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ParametreList 
{

//****************************************************************
// Değişkenler
//****************************************************************
	private List<Parametre> m_objList = null;	// list

//****************************************************************
// (Constructor) Yapıcı ve Yıkıcı işlemler [INIT]
//****************************************************************								
	public ParametreList()
	{
		// Starts empty; callers fill it with add or Load.
		m_objList = new ArrayList<Parametre>();
	}
	
	public ParametreList(SQLiteDatabase dbLocal, String strWhere, String strOrder)
	{
		// The list must exist before Load, because Load calls clear on it first.
		m_objList = new ArrayList<Parametre>();
		Load(dbLocal, strWhere, strOrder);
	}
	
//****************************************************************
// (Public) Metodlar
//****************************************************************
	public void Load(SQLiteDatabase dbLocal, String strWhere, String strOrder)
	{
		// Clearing first makes Load replace the contents, so a second call with another filter
		// drops the rows from the earlier call.
		m_objList.clear();
		
		// veritabanından yükle [load from database]
		Cursor objTable = dbLocal.query(
				"Parametre", 
				null, 
				strWhere, 
				null, 
				"", "", 
				strOrder);
		
		// satırları yükle [move rows]
		while (objTable.moveToNext())
		{	
			// parametre objesini al [get parametre object]
			String strParametreKod = objTable.getString(objTable.getColumnIndex("Kod"));
			// Kod goes to the constructor, while Baslik and Deger are set afterward from the same
			// row.
			Parametre objParametre = new Parametre(strParametreKod);
			objParametre.setBaslik(objTable.getString(objTable.getColumnIndex("Baslik")));
			objParametre.setDeger(objTable.getString(objTable.getColumnIndex("Deger")));
			
			// ekle [add parametre object]
			m_objList.add(objParametre);
		}
		
		// tabloyu kapat [close table]
		objTable.close();
    }

	public List<Parametre> getList()
	{
		return m_objList;
	}
	
	public void clear()
	{
		m_objList.clear();
	}
	
	public void add(Parametre objParametre)
	{
		m_objList.add(objParametre);
	}
	
	public void add(int index, Parametre objParametre)
	{
		m_objList.add(index, objParametre);
	}

	public void remove(int index)
	{
		m_objList.remove(index);
	}

	public void remove(Parametre objParametre)
	{
		m_objList.remove(objParametre);
	}
	
	public Parametre get(int index)
	{
		return m_objList.get(index);
	}
	
	/**
	 * Scans the list in order and returns the first element whose Kod equals strKod, or null when
	 * none matches. Each stored element needs a non-null Kod, because equals is called on it.
	 */
	public Parametre get(String strKod)
	{
		Parametre objParametre;
		Iterator<Parametre> itr;
		
		// for loop
		itr = m_objList.iterator();
    	
		while (itr.hasNext()) 
    	{
    		objParametre = itr.next();

    		Boolean blnBulundu = false || objParametre.getKod().equals(strKod);

    		if (blnBulundu)
    		{
    			// bulundu
    			return objParametre;
    		}
    	}
    	
    	// end while

		return null;
	}
	
	public int indexOf(Parametre objParametre)
	{
		return m_objList.indexOf(objParametre);
	}
	
	/**
	 * Uses the same scan as get(String) but returns a position, or -1 when nothing matches. For
	 * example, with Kods A, B and C, indexOf("B") returns 1.
	 */
	public int indexOf(String strKod)
	{
		Parametre objParametre;
		Iterator<Parametre> itr;
		
		// for loop
		itr = m_objList.iterator();
    	
		while (itr.hasNext()) 
    	{
    		objParametre = itr.next();

    		Boolean blnBulundu = false || objParametre.getKod().equals(strKod);

    		// The position comes from a second lookup of the found object through the list's own
    		// indexOf.
    		if (blnBulundu) return m_objList.indexOf(objParametre); // bulundu
    	}
    	
    	// end while

		return -1;
	}
}
