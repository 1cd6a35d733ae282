/*
 * Holds the settings for numbering documents of type Irsaliye620, read from parameter rows, and
 * assigns, stores and clears those serial numbers on Islem records. The constructor loads an
 * active flag and a 16-character starting serial, which it splits into series, year and number;
 * Kontrol gates every numbering method on these values. YeniNumara finds the next free number,
 * EvrakKaydet stamps a group of records with a serial, and EvrakSil clears them again.
 * SeriNoGuncelle fetches a new starting serial and times from a server over a socket, saves the
 * serial, rebuilds the shared common instance through Guncelle, then applies the times to it.
 */
package com.gardelor.pumadroid_t7.lib;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class EIrsaliye
{
	private boolean m_blnAktif = false;
	private String m_strSeri = "";
	private int m_intYil = 0;
	private long m_lngBaslangicNo = 0;
	/**
	 * Defaults to the moment of construction; replaced from a server reply or by setFiiliSevk.
	 */
	private Date m_dtmFiiliSevk = null;
	/**
	 * Time from the last server reply; null until one arrives, and KontrolUTC fails while it is
	 * null.
	 */
	private Date m_dtmServer = null;

	/**
	 * Shared instance, replaced wholesale by Guncelle.
	 */
	public static EIrsaliye common = null;
	
	public EIrsaliye(SQLiteDatabase db)
	{
		m_blnAktif = false;
		m_dtmServer = null;
		m_strSeri = "";
		m_intYil = 0;
		m_lngBaslangicNo = 0;
		m_dtmFiiliSevk = Calendar.getInstance().getTime();
		
		// Without a database the instance stays inactive with an empty series, so Kontrol fails.
		if (db == null) return;

		// Builds the shared FirmaBilgi once so that Bilgi can answer.
		if (FirmaBilgi.common == null) FirmaBilgi.common = new FirmaBilgi(db);
		
		m_blnAktif = new Parametre(db, "pda.eirs_aktif").getDeger().equals("1");

		// series (3) + year (4) + number (9)
		String strSNo = new Parametre(db, "pda.eirs_sno").getDeger();
		// Any other length, or a year or number that does not parse, leaves the series empty and
		// year and number at 0.
		if (strSNo.length() == 16)
		{
			m_strSeri = strSNo.substring(0, 3);
			try
			{
				m_intYil = Integer.parseInt(strSNo.substring(3, 7));
				m_lngBaslangicNo = Long.parseLong(strSNo.substring(7));
			}
			catch (Exception ex)
			{
				m_strSeri = "";
				m_intYil = 0;
				m_lngBaslangicNo = 0;
			}
		}
	}

	public boolean isAktif()
	{
		return m_blnAktif;
	}

	public String getSeri()
	{
		return m_strSeri;
	}

	public int getYil()
	{
		return m_intYil;
	}

	public long getBaslangicNo()
	{
		return m_lngBaslangicNo;
	}
	
	public Date getFiiliSevk()
	{
		return m_dtmFiiliSevk;
	}

	public void setFiiliSevk(Date dtmFiiliSevk)
	{
		m_dtmFiiliSevk = dtmFiiliSevk;
	}

	public Date getServerTime()
	{
		return m_dtmServer;
	}

	public void setServerTime(Date dtmServer)
	{
		m_dtmServer = dtmServer;
	}
		
	/**
	 * Returns empty until FirmaBilgi.common exists; the constructor creates it when given a
	 * database.
	 */
	public String Bilgi(String strBilgi)
	{
		if (FirmaBilgi.common == null) return "";
		return FirmaBilgi.common.Bilgi(strBilgi);
	}
	
	/**
	 * Gate for every numbering method: inactive, a series not 3 characters long, or a year or
	 * number not above 0 makes them return empty, -1 or false.
	 */
	private boolean Kontrol()
	{
		if (!m_blnAktif) return false;
		if (m_strSeri.length() != 3) return false;
		if (m_lngBaslangicNo <= 0) return false;
		if (m_intYil <= 0) return false;
		return true;
	}
				
	/**
	 * The date must fall in the configured year, read through the device's default calendar.
	 */
	private boolean KontrolYil(Date dtmTarih)
	{
		if (dtmTarih == null) return false;
		Calendar cal = Calendar.getInstance();
		cal.setTime(dtmTarih);
		return (m_intYil == cal.get(Calendar.YEAR));
	}
	
	public boolean KontrolUTC()
	{
		if (m_dtmServer == null) return false;
		
		// device clock may differ from the server by at most 3 hours
		long lngFark = Math.abs(Calendar.getInstance().getTime().getTime() - m_dtmServer.getTime());
		// toHours truncates, so a gap of 3 h 59 min counts as 3 and passes.
		return (TimeUnit.MILLISECONDS.toHours(lngFark) <= 3);
	}
	
	public static void Guncelle(SQLiteDatabase db)
	{
		if (db == null) return;
		common = new EIrsaliye(db);
	}

	/**
	 * Series, then the year padded to 4 digits unless blnYilsiz, then the number padded to 9, e.g.
	 * number 42 ends in 000000042; the result has 16 characters with the year and 12 without.
	 */
	public String SeriNo(long lngNumber, boolean blnYilsiz)
	{
		if (!Kontrol()) return "";
		String strResult = m_strSeri.toString();
		if (!blnYilsiz) strResult += new DecimalFormat("0000").format(m_intYil);
		strResult += new DecimalFormat("000000000").format(lngNumber);
		return strResult;
	}
	
	/**
	 * Returns -1 on any failed check or query; otherwise the starting number when no matching
	 * serial is stored yet, else one more than the highest stored.
	 */
	public long YeniNumara(SQLiteDatabase db, Date dtmTarih)
	{
		if (!Kontrol()) return -1;
		if (db == null) return -1;
		if (dtmTarih == null) return -1;
		if (!KontrolYil(dtmTarih)) return -1;

		long lngNumber = m_lngBaslangicNo;
		boolean blnFound = false;

		String strItem = SeriNo(lngNumber, false);
		
		Cursor cursor = null;
		try
		{
			// Text comparison follows number order here because 16-character serials sharing the
			// first 7 characters have the same zero-padded width, e.g. start 100 and highest
			// stored ending in 105 gives 106.
			cursor = db.rawQuery("select max(EvrakSeriNo) from Islem where EvrakTip='Irsaliye620' and EvrakSeriNo>=? and substr(EvrakSeriNo,1,7)=?", new String[] { strItem, strItem.substring(0, 7) });
			if (cursor.moveToNext())
			{
				String strRow = cursor.getString(0);
				if (strRow != null)
				{
					blnFound = true;
					strItem = strRow.toString();
				}
			}
		}
		catch (Exception ex)
		{
			return -1;
		}
		finally
		{
			if (cursor != null) cursor.close();
		}
		
		// A stored serial of another length cannot be split at position 7, so no number is issued.
		if (strItem.length() != 16) return -1;
		try
		{
			lngNumber = Long.parseLong(strItem.substring(7));
			if (blnFound) lngNumber++;
		}
		catch (Exception ex)
		{
			return -1;
		}
		return lngNumber;
	}
	
	/**
	 * Returns true even when no record matches the group.
	 */
	public boolean EvrakKaydet(SQLiteDatabase db, Date dtmTarih, int intKayitTip, long lngCariID, long lngEvrakNo, String strETTN, Date dtmFiiliSevk, boolean blnEntegrasyon)
	{
		if (!Kontrol()) return false;
		if (db == null) return false;
		if (dtmTarih == null) return false;
		if (intKayitTip < 0) return false;
		if (lngCariID <= 0) return false;
		if (lngEvrakNo <= 0) return false;
		if (!KontrolYil(dtmTarih)) return false;
		
		// A blank ETTN gets a random UUID, which every record of the group then shares.
		if (strETTN.equals("")) strETTN = UUID.randomUUID().toString();
		
		String strSeriNo = SeriNo(lngEvrakNo, false);
		
		// Selects the group the document covers: both stock codes, the given record type, the same
		// day as converted by DateToLong, and the same CariID.
		String strWhereEIrs = "(Kod='StkHrk410' or Kod='StkHrk420') and KayitTip='Sevkiyat" + intKayitTip + "' and Tarih=" + etc_tools.DateToLong(dtmTarih) + " and CariID=" + lngCariID;
		// the serial number must not be used by another document
		String strWhere = "EvrakTip='Irsaliye620' and EvrakSeriNo=" + DatabaseUtils.sqlEscapeString(strSeriNo) + " and not (" + strWhereEIrs + ")";
		// Refuses a serial already held by any record outside the group, while saving the same
		// group again with its own serial is allowed.
		IslemList islist = new IslemList(db, strWhere, "");
		if (islist.getList().size() > 0) return false;
		
		islist = new IslemList(db, strWhereEIrs, "");
		for (Islem itemIslem : islist.getList())
		{
			itemIslem.setEntegrasyon(blnEntegrasyon);
			itemIslem.setEvrakTip("Irsaliye620");				
			itemIslem.setEvrakTarih(dtmTarih);
			itemIslem.setEvrakSeriNo(strSeriNo);				
			itemIslem.setETTN(strETTN);
			itemIslem.setEvrakFiiliSevk(dtmFiiliSevk);
			itemIslem.Save(db);
		}
		return true;
	}
	
	public boolean EvrakSil(SQLiteDatabase db, Date dtmTarih, int intKayitTip, long lngCariID, String strEvrakSeriNo)
	{
		if (!Kontrol()) return false;
		if (db == null) return false;
		if (dtmTarih == null) return false;
		if (intKayitTip < 0) return false;
		if (lngCariID <= 0) return false;
		if (!KontrolYil(dtmTarih)) return false;
		
		long lngEvrakNo = 0;
		// Accepts both forms SeriNo produces, 12 characters without the year or 16 with it; any
		// other length leaves 0 and returns false.
		if (strEvrakSeriNo.length() == 12)
		{
			try
			{
				lngEvrakNo = Long.parseLong(strEvrakSeriNo.substring(3));
			}
			catch (Exception ex)
			{
				return false;
			}
		}
		else if (strEvrakSeriNo.length() == 16)
		{
			try
			{
				lngEvrakNo = Long.parseLong(strEvrakSeriNo.substring(7));
			}
			catch (Exception ex)
			{
				return false;
			}
		}
		
		if (lngEvrakNo <= 0) return false;
		
		String strSeriNo = SeriNo(lngEvrakNo, false);
		
		String strWhere = "(Kod='StkHrk410' or Kod='StkHrk420') and Entegrasyon=0 and KayitTip='Sevkiyat" + intKayitTip + "' and Tarih=" + etc_tools.DateToLong(dtmTarih) + " and CariID=" + lngCariID;
		IslemList islist = new IslemList(db, strWhere, "");
		// Every record is checked before any is changed, so one integrated record leaves the whole
		// group untouched.
		for (Islem itemIslem : islist.getList())
		{
			if (itemIslem.getEntegrasyon()) return false;
		}
		for (Islem itemIslem : islist.getList())
		{
			itemIslem.setEvrakTip("");				
			// The document date falls back to the record's own time.
			itemIslem.setEvrakTarih(itemIslem.getKayitZamani());
			itemIslem.setEvrakSeriNo("");
			itemIslem.setETTN("");
			itemIslem.Save(db);
		}
		return true;
	}

	public static void SeriNoGuncelle(Context context, String strLisansNo, String strManagerIP) throws Throwable
	{
		if (context == null) return;
		if (strLisansNo.equals("") || strManagerIP.equals("")) return;
		
		// Clears the server time first so that KontrolUTC fails if this call throws before a new
		// time is applied.
		if (common != null) common.setServerTime(null);
		
		Socket skt=new Socket();
		String strResult;
		try {
    // Connecting waits up to 3 s and each read up to 30 s; socket and JSON errors reach the
    // caller, and the socket is closed either way.
    skt.connect(new InetSocketAddress(strManagerIP, 6302), 3000);
    skt.setSoTimeout(30000);

    etc_nettools.sendString(skt, strLisansNo + ">pumaMOC_EIrsaliyeSeriNo");
		strResult = etc_nettools.receiveString(skt);
		} finally {
		skt.close();
		}
		// An empty reply changes nothing.
		if (strResult.equals("")) return;
		
		// {"SeriNo": "ABC2016000123456"}
		String strNewSeriNo = "";
		JSONObject jsonObj = new JSONObject(strResult);
		Iterator<String> iterator = jsonObj.keys();
		if (iterator == null) return;
		
		Date dtmFiiliSevk = null;
		Date dtmServer = null;
		// FiiliSevk is read in the device's time zone, UTC in UTC.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat dateFormatUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

		while (iterator.hasNext())
		{
			String strKey = iterator.next();
			if (strKey.equals("SeriNo")) strNewSeriNo = jsonObj.get(strKey).toString();
			
			// Times are parsed only while a shared instance exists; a parse failure resets
			// FiiliSevk to now and the server time to null.
			if (common != null)
			{
				try
				{
					if (strKey.equals("FiiliSevk")) dtmFiiliSevk = dateFormat.parse(jsonObj.get(strKey).toString());
					if (strKey.equals("UTC")) dtmServer = dateFormatUTC.parse(jsonObj.get(strKey).toString());
				}
				catch (Exception ex)
				{
					if (common != null)
					{
						dtmFiiliSevk = Calendar.getInstance().getTime();
						dtmServer = null;
					}
				}
			}
		}
		
		DBLocal dbl = new DBLocal(context);
		SQLiteDatabase db = dbl.getWritableDatabase();
		Parametre param = new Parametre(db, "pda.eirs_sno");
		// The SeriNo value is saved even when the reply lacked it; the empty value then makes
		// Kontrol fail on the rebuilt instance.
		param.setDeger(strNewSeriNo);
		param.Save(db);
		Guncelle(db);
		
		// These are set after Guncelle because it replaces common with a new instance.
		// a reply without FiiliSevk keeps the new instance's default (now)
		if (dtmFiiliSevk != null) common.setFiiliSevk(dtmFiiliSevk);
		// A null server time here also keeps KontrolUTC failing.
		common.setServerTime(dtmServer);
		
		db.close();
	}
}
