/*
 * Sends shipment records from the local database to a server over TCP and reports the outcome. It
 * handles Islem rows whose KayitTip starts with Sevkiyat and whose Entegrasyon is 0. The
 * constructor reads two server addresses from parameters, and setIrsaliye can stamp waybill data
 * onto stock lines before sending. EntegreEt builds a filter, turns the matching records into text
 * lines with getData, then sends them on a separate thread and waits for it. sendData tries the
 * internet address first and then the local one, writing the outcome to blnSonuc and strSonuc,
 * which getSonuc and getHataMesaj read.
 */
package com.gardelor.pumadroid_t7.lib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class SevkiyatEntegrasyon 
{

//****************************************************************
// Değişkenler
//****************************************************************

//----------------------------------------------------------------
// ** Genel
//----------------------------------------------------------------
	private Context objContext = null;
	/**
	 * Read from prm.Sunucu in the constructor. An empty value makes Connect skip this address.
	 */
	private String strLocalIP = "";
	private String strInternetIP = "";
	
	/**
	 * Filled by setIrsaliye. While it is empty, getData leaves EvrakTip and EvrakSeriNo of the
	 * stock records as they were loaded.
	 */
	private String strIrsaliyeSNo = "";
	private String strETTN = "";
	/**
	 * Defaults to the construction time. When setIrsaliye sets it to null, getData keeps each
	 * record's own value.
	 */
	private Date dateFiiliSevk = null;

	//----------------------------------------------------------------
	// ** Sonuç
	//----------------------------------------------------------------
	private boolean blnSonuc = true;
	/**
	 * blnSonuc and strSonuc are written by the sending thread. EntegreEt reads them only after
	 * join, which makes those writes visible to the caller.
	 */
	private String strSonuc = "";
    
//****************************************************************
// (Constructor) Yapıcı ve Yıkıcı işlemler [INIT]
//****************************************************************								
    public SevkiyatEntegrasyon(Context objCtx)
    {
        // init
    	objContext = objCtx;
    	strLocalIP = "";
    	strInternetIP = "";
		blnSonuc = true;
		strSonuc = "";
		
		strIrsaliyeSNo = "";
		strETTN = "";

		dateFiiliSevk = Calendar.getInstance().getTime();

		// eğer uygulama yoksa çık
		if (objContext == null) return;
		
		// değerleri oku
		DBLocal objLocal = new DBLocal(objContext);
		// The database is opened only to read the two address parameters, and it is closed at the
		// end of the constructor.
		SQLiteDatabase dbLocal = objLocal.getReadableDatabase();
		
		// ara ağ ip'sini oku
		Parametre objParam = new Parametre(dbLocal, "prm.Sunucu");
		strLocalIP = objParam.getDeger().toString();
		
		// internet ip'sini oku
		objParam = new Parametre(dbLocal, "pda.ip_internet");
		strInternetIP = objParam.getDeger().toString();
			
		// vt'yi kapat
		dbLocal.close(); 	
    }
    
//****************************************************************
// (Public) Metodlar
//****************************************************************

    // getSonuc [getResult]
	public boolean getSonuc()
	{
		return blnSonuc;
	}
	
    // GecmisKontrol [CheckHistory]
	public static boolean GecmisKontrol(SQLiteDatabase dbLocal)
	{
		// init
		Calendar objCal;
		int intYil;
		int intAy;
		int intGUN;
		Date dteTarih;
		String strWhere;
		List<Islem> objList;

		objCal = Calendar.getInstance();
		intYil = objCal.get(Calendar.YEAR);
		intAy = objCal.get(Calendar.MONTH);
		intGUN = objCal.get(Calendar.DAY_OF_MONTH);

		// Builds today's date at 00:00:00 as the lower bound for the checks that follow.
		objCal.set(intYil, intAy, intGUN, 0, 0, 0);
		dteTarih = objCal.getTime();
		
		// 'günlük sevkiyat kaydı var mı?'
		strWhere = "KayitTip like 'Sevkiyat%' and Tarih>" + etc_tools.DateToLong(dteTarih);
		IslemList objLst = new IslemList(dbLocal, strWhere, "");
		objList = objLst.getList();
		
		// eğer liste boş değilse güncelleme hatalı
		if (!objList.isEmpty()) return false;
		
		// son güncelleme zamanını oku
		Parametre objParam = new Parametre(dbLocal, "pda.guncelleme_zamani");
		// A missing or empty update time also fails the check.
		if (objParam.getDeger().equals("")) return false;
		long lngGuncelle = 0;
		try
		{
			// The first eight characters are padded with six zeros and compared against DateToLong
			// of today's midnight. A value shorter than eight characters, or one that is not
			// numeric, throws and returns false.
			String strTarih = objParam.getDeger().substring(0, 8);
			lngGuncelle = Long.parseLong(strTarih + "000000");
		}
		catch (Exception ex)
		{
			// parse hatası
			return false;
		}
			
		// tarih karşılaştır
		if (etc_tools.DateToLong(dteTarih) < lngGuncelle) 
		{
			if (lngGuncelle > 0) return false;
		}

		return true;
	} 

	// getHataMesaj [getErrorMesage]
	public String getHataMesaj()
	{
		// Returns empty text on success, and a generic text when a failure left no message.
		if (blnSonuc) return "";
		if (strSonuc.equals("")) return "Hata oluştu!..";
		return strSonuc;
	}

	// setIrsaliye [setWaybill]
	public void setIrsaliye(long irsaliyeNo, String ettn, Date fiiliSevk)
	{
		// The ETTN is kept only when SeriNo yields a non-empty serial; otherwise the previous ETTN
		// stays. When the serial is non-empty, ettn must not be null.
		strIrsaliyeSNo = EIrsaliye.common.SeriNo(irsaliyeNo, false);
		if (!strIrsaliyeSNo.equals("")) strETTN = ettn.toString();
		dateFiiliSevk = fiiliSevk;
	}
	
	// BekleyenKayit [NumPending]
	public int BekleyenKayit()
	{
		// init
		String strSQL;
		SQLiteDatabase dbLocal;
		int intKayitSayi;
		
		// eğer uygulama yoksa çık
		if (objContext == null) return -1;

		// SQL
		strSQL = "select distinct Tarih, GuzergahID, CariID, KayitTip from Islem where ";
		strSQL += "(" + "Kod='StkHrk410' or Kod='StkHrk420' or Kod='CarHrk210'" + ")";
		strSQL += " and Entegrasyon=0 and " + "KayitTip like 'Sevkiyat%'";
		
		// veritabanından oku
		DBLocal objLocal = new DBLocal(objContext);
		dbLocal = objLocal.getReadableDatabase();  	
		Cursor objTable = dbLocal.rawQuery(strSQL, null);
		
		// kayıt sayısını al
		intKayitSayi = objTable.getCount();

		// vt'yi kapat
		objTable.close();
		dbLocal.close(); 	

		return intKayitSayi;
	}
	
	// EntegreEt [Integrate]
	public boolean EntegreEt()
	{
		// The default arguments switch off every filter, so all pending records are selected.
		return EntegreEt(null, 0, -1, 0); 
	}
	public boolean EntegreEt(final Date dtTarih, final long lngGuzergahID,  final int intSevkNo, final long lngCariID)
	{
		blnSonuc = true;
		strSonuc = "";

		// eğer uygulama yoksa çık
		if (objContext == null)
		{
			blnSonuc = false;
			return false;
		}

		// filtre
		String strWhere = "";
		// Each criterion is added only when set. For example, SevkNo 3 with GuzergahID 7 gives
		// "GuzergahID=7 and KayitTip='Sevkiyat3'" once the leading " and " is cut off.
		if (dtTarih != null) strWhere += " and Tarih=" + etc_tools.DateToLong(dtTarih);
		if (lngGuzergahID > 0) strWhere += " and GuzergahID=" + lngGuzergahID;
		if (intSevkNo >= 0) strWhere += " and KayitTip='Sevkiyat" + intSevkNo + "'";
		if (lngCariID > 0) strWhere += " and CariID=" + lngCariID;
		
		if (strWhere.startsWith(" and ")) strWhere = strWhere.substring(5);
		
		final List<String> objData = getData(strWhere);
		// Having nothing to send counts as success.
		if (objData.isEmpty()) return true;
		
		// ayrı thread ile gönder ve bitmesini bekle
    	Thread objThr = new Thread()
    	{
    	    public void run() 
    	    {
    	    	sendData(objData);
    	    }
    	};
    	
    	objThr.start();
    	
    	try
    	{
    		// An interruption while waiting is reported as a failure with the exception's message.
    		objThr.join();
    	}
    	
    	catch (Exception ex)
    	{
    		blnSonuc = false;
    		strSonuc = ex.getMessage();
    		return false;
    	}
    	
    	return blnSonuc;
	}
	
	// getData
	private List<String> getData(String strCmd)
	{
		// init data gönder 
		String strWhere;
		
		SimpleDateFormat strTarihToVT = new SimpleDateFormat("yyyy-MM-dd");    
		SimpleDateFormat strZamanToVT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    

		List<String> objData = new ArrayList<String>();
		
	    // where
		if (!strCmd.equals(""))
		{
			// The caller's filter is appended to the fixed conditions for pending Sevkiyat
			// records.
			strWhere = "KayitTip like 'Sevkiyat%' and Entegrasyon=0 and " + strCmd;
		}
		else
		{
			strWhere = "KayitTip like 'Sevkiyat%' and Entegrasyon=0";
		}
		
		// veritabanından yükle [load from database]
		DBLocal objLocal = new DBLocal(objContext);
		SQLiteDatabase dbLocal = objLocal.getReadableDatabase(); 
		// Records are read in Tarih, KayitTip, StokID, Kod order, and the lines keep that order.
		IslemList objLst = new IslemList(dbLocal, strWhere, "Tarih,KayitTip,StokID,Kod");
		
		// veri oluştur [create data]
		for (final Islem objIslem: objLst.getList()) 
    	{
			// hareket
    		if (objIslem.getKod().startsWith("StkHrk"))
    		{
				// Waybill values are set only on the in-memory Islem objects; this method does not
				// save them back.
				if (!strIrsaliyeSNo.equals(""))
				{
					objIslem.setEvrakTip("Irsaliye620");
					objIslem.setEvrakSeriNo(strIrsaliyeSNo);
				}
    			if (!strETTN.equals("")) objIslem.setETTN(strETTN);

    			if (dateFiiliSevk != null) objIslem.setEvrakFiiliSevk(dateFiiliSevk);
    				
				String strLine = "";
				strLine += "{Sevkiyat ";
				
				strLine += ".Tarih=" + strTarihToVT.format(objIslem.getTarih()) + ";";
				// SevkNo is derived by removing "Sevkiyat" from KayitTip, so "Sevkiyat3" becomes
				// 3.
				strLine += " .SevkNo=" + objIslem.getKayitTip().replaceAll("Sevkiyat","") + ";";
				
				strLine += " .GuzergahID=" + objIslem.getGuzergahID() + ";";
				strLine += " .IslemTipi=" + objIslem.getKod() + ";";
				strLine += " .CariID=" + objIslem.getCariID() + ";";
				strLine += " .StokID=" + objIslem.getStokID() + ";";
				strLine += " .Miktar=" + objIslem.getMiktar1() + ";";
				strLine += " .Miktar2=" + objIslem.getMiktar2() + ";";
				strLine += " .Birim=" + objIslem.getBirim1() + ";";
				strLine += " .Fiyat=" + objIslem.getFiyat() + ";";
				// Only StkHrk410 and StkHrk420 carry the document and time fields; other StkHrk
				// codes send the shorter line.
				if (objIslem.getKod().equals("StkHrk410") || objIslem.getKod().equals("StkHrk420"))
				{	
					strLine += " .EvrakTip=" + objIslem.getEvrakTip() + ";";
					strLine += " .EvrakSNo=" + objIslem.getEvrakSeriNo() + ";";
					strLine += " .Aciklama=" + objIslem.getAciklama() + ";";
					strLine += " .ETTN=" + objIslem.getETTN() + ";";
					strLine += " .KayitZamani=" + strZamanToVT.format(objIslem.getKayitZamani()) + ";";
					strLine += " .FiiliSevkZamani=" + strZamanToVT.format(objIslem.getEvrakFiiliSevk()) + ";";
				}
				strLine += "}";
				
				objData.add(strLine);
    		}
    		
			// tahsilat
    		if (objIslem.getKod().equals("CarHrk210"))
    		{
    			// Collections with a zero or negative amount produce no line.
    			if (objIslem.getTutar() > 0)
    			{
    				String strLine = "";
    				strLine += "{SevkiyatTahsilat ";
    				
    				strLine += ".Tarih=" + strTarihToVT.format(objIslem.getTarih()) + ";";
    				strLine += " .SevkNo=" + objIslem.getKayitTip().replaceAll("Sevkiyat","") + ";";
    				
    				strLine += " .GuzergahID=" + objIslem.getGuzergahID() + ";";
					strLine += " .MakbuzSNo=" + objIslem.getEvrakSeriNo() + ";";

    				strLine += " .CariID=" + objIslem.getCariID() + ";";
    				strLine += " .Tutar=" + objIslem.getTutar() + ";";
    				strLine += "}";
    				
    				objData.add(strLine);
    			}
    		}
    			
    	} // for each
		
		// vt'yi kapat
		dbLocal.close(); 	
		
		return objData;
	} 

	// Try connect
	private Socket TryConnect(String strIP)
	{
		// init
		blnSonuc = true;
		strSonuc = "";
		
		// bağlantı
		Socket socConnection = new Socket();
		try
		{
			// Connects to port 6302 with a 3000 ms timeout. On failure it records the message and
			// returns null.
			socConnection.connect(new InetSocketAddress(strIP, 6302), 3000); 
			return socConnection;							
		}
		
		// kurulamadı
		catch (Exception ex)
		{
			blnSonuc = false;
			strSonuc = ex.getMessage(); 				
		}

		return null;
	}
	
	// Bağlan
	private Socket Connect()
	{
		// init
		Socket socCon = null;
		
		// internettten bağlan
		if (!strInternetIP.equals("")) socCon = TryConnect(strInternetIP);
			
		// yoksa ara ağdan dene
		if (socCon == null)
		{
			if (!strLocalIP.equals("")) socCon = TryConnect(strLocalIP);
		}

		return socCon;
	}
	
	//--------------------------------------------------------------------------------------------------
	// Send data
	//--------------------------------------------------------------------------------------------------
	private void sendData(List<String> objData)
	{
		// init
		blnSonuc = true;
		strSonuc = "";
		
		// eğer gelen yoksa çık
		if (objData == null)
		{
			blnSonuc = false;
			strSonuc = "Boş veri.";
			return;
		}
		
		// çıkış
		if (objData.isEmpty()) return;

		// bağlan
		Socket socCon = null;
		try
		{
			// A device ID is required because it starts the message.
			String strID = etc_tools.CihazID(objContext);
			if (strID.equals(""))
			{
				blnSonuc = false;
				strSonuc = "Cihaz kimliği alınamadı.";
				return;
			}

			JSONArray jsonList = new JSONArray(objData);

			socCon = Connect();
			
			// bağlantı
			if (socCon == null)
			{
				blnSonuc = false;
				strSonuc = "Bağlantı kurulamadı.";
				return;
			}

			// Waits at most 10 seconds for the reply.
			socCon.setSoTimeout(10 * 1000);
			
			// hadi bakalım!
			// The message is the device ID, '>', the tag, a space, then the JSON array of lines.
			String strMsg = strID + ">pumaMOC_SaveData " + jsonList.toString();
			etc_nettools.sendString(socCon, strMsg);

			String strResult = etc_nettools.receiveString(socCon);
			
			// The finally block closes the socket again; closing an already closed Socket has no
			// effect.
			socCon.close();
			
			// kontrol (başka bir yanıt hatadır)
			// For four lines the expected reply is "+Tamam:4".
			if (strResult.equals("+Tamam:" + objData.size())) return;
			// Any other reply text becomes the error message.
			blnSonuc = false;
			strSonuc = strResult;
		}
		
		// bağlantı hatası
		catch (java.lang.Exception ex)
		{
			blnSonuc = false;
			// HataMesaj builds the error text from the exception, with a fixed fallback message.
			strSonuc = etc_tools.HataMesaj(ex, "Veri göderilemedi.");
			return;
		}
		
		// bağlantı hatası
		catch (java.lang.Throwable ex)
		{
			blnSonuc = false;
			// Errors that are not Exceptions are turned into a message the same way.
			strSonuc = etc_tools.HataMesaj(ex, "Veri göderilemedi.");
			return;
		}
		finally
		{
			try { if (socCon != null) socCon.close(); } catch (Exception ex) { }
		}
	}

}
