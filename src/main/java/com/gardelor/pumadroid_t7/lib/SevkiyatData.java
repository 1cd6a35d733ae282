/*
 * Parses one shipment line from a JSON object string into public fields and decides whether that
 * line is acceptable, which Onay() reports. The constructor first resets every field with Temizle,
 * then walks each JSON key and converts the matching values with the parse helpers. The helpers
 * report a failed conversion through the shared Hata flag, and the loop stops once the flag is
 * set. Only when no failure occurred does the code check the required fields for the given
 * IslemKod and set Onay. A JSONException leaves Onay false.
 */
package com.gardelor.pumadroid_t7.lib;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SevkiyatData 
{
    // general
    private boolean Onay = false;                  // onay
    /**
     * Set by any parse helper when its conversion fails, and checked after each converted
     * assignment so that the key loop can end early.
     */
    private	boolean	Hata = false;		    // parse hatası
    /**
     * Dates must come in year-month-day form with dashes; any other form fails in parseDate.
     */
    private SimpleDateFormat TarihFormat =  new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    //  fields
    public Date Tarih = null;           // tarih
    /**
     * This field starts at -1, but Temizle sets it to 0 in the constructor, so a JSON object
     * without a SevkNo key still passes the SevkNo < 0 rule.
     */
    public int SevkNo = -1;             // sevkiyat no
    public long GuzergahID = 0;	        // güzergah ID
    public long CariID = 0;             // cari ID
    public long StokID = 0;             // stok ID
    public String IslemKod = "";        // işlem kodu
    
    public String Aciklama;             // açıklama
    public double Miktar1;              // miktar 1
    public String Birim1 = "";          // birim 1
    public double Miktar2;              // miktar 2
    public String Birim2 = "";          // birim 2
    public double Fiyat;                // fiyat
    
    public boolean KDVDahil = false;    // KDV dahil
    public double KDVYuzde;             // KDV yüzdesi
    public double IskontoYuzde;         // İskonto yüzdesi
    public double IskontoTutar;         // İskonto tutarı
    
    public double Tutar;                // Tutar

    //  constructor
    public SevkiyatData(String json)
    {
        Temizle();
        // Temizle runs before this early return, so the object still holds all defaults and Onay
        // stays false.
        if (json == "") return;

        try
        {
            JSONObject obj = new JSONObject(json);

            // loop kolonlar
            Iterator<String> iterator = obj.keys();
            if (iterator == null) return;
            while (iterator.hasNext()) 
            {
                String key = iterator.next();
                // Every value is turned into text with toString and then parsed again, so a JSON
                // number 12 and a JSON string "12" give the same result.
                String sval = obj.get(key).toString();

                // Each key matches at most one branch, and keys that are not listed are ignored.
                // When a parse fails, the next check breaks out, and later keys are never read.
                if (key.equals("Tarih")) Tarih = parseDate(sval);
                if (Hata) break;
                if (key.equals("SevkNo")) SevkNo = parseInt(sval);
                if (Hata) break;
                if (key.equals("GuzergahID")) GuzergahID = parseLong(sval);
                if (Hata) break;
                if (key.equals("CariID")) CariID = parseLong(sval);
                if (Hata) break;
                if (key.equals("StokID")) StokID = parseLong(sval);
                if (Hata) break;
                // Text fields are copied without parsing, so no Hata check follows them.
                if (key.equals("Aciklama")) Aciklama = sval.toString();
                if (key.equals("KDVDahil")) KDVDahil = parseBool(sval);
                if (Hata) break;
    			if (key.equals("Miktar1")) Miktar1 = parseDouble(sval);
                if (Hata) break;
                if (key.equals("Miktar2")) Miktar2 = parseDouble(sval);
                if (Hata) break;
                if (key.equals("Fiyat")) Fiyat = parseDouble(sval);
                if (Hata) break;

                if (key.equals("IslemKod")) IslemKod = sval.toString();
                if (key.equals("Birim1")) Birim1 = sval.toString();
                if (key.equals("Birim2")) Birim2 = sval.toString();
                if (key.equals("KDVYuzde")) KDVYuzde = parseDouble(sval);
                if (Hata) break;
                if (key.equals("IskontoYuzde")) IskontoYuzde = parseDouble(sval);
                if (Hata) break;
                if (key.equals("IskontoTutar")) IskontoTutar = parseDouble(sval);
                if (Hata) break;
                if (key.equals("Tutar")) Tutar = parseDouble(sval);
                if (Hata) break;
            }

            // After any parse failure the object keeps Onay false and skips the validation rules.
            if (Hata) return;

            // onayla
            do
            {
                // onay
                if ((Tarih == null) || (SevkNo < 0) || (GuzergahID <= 0) || (CariID <= 0)) break;
                // Only an IslemKod that starts with StkHrk4 or equals CarHrk210 can be approved.
                if (!IslemKod.startsWith("StkHrk4") && !IslemKod.equals("CarHrk210")) break;

                if (IslemKod.startsWith("StkHrk4"))
                {
                    // A stock line needs a positive StokID, both quantities above zero and both
                    // units non-empty. For example, Miktar1=5 with Miktar2=0 is rejected.
                    if ((StokID <= 0) || (Miktar1 <= 0) || (Miktar2 <= 0) || "".equals(Birim1) || "".equals(Birim2)) break;
                }
                else if (IslemKod.equals("CarHrk210"))
                {
                    // A CarHrk210 line only needs a positive Tutar; its stock fields are not
                    // checked.
                    if (Tutar <= 0) break;
                }

                Onay = true;
                break;
            }
            while (false);
        }
        catch (JSONException je)
        {
            // For malformed JSON the constructor ends here, with Onay false and any fields set
            // before the exception left in place.
            return;
        }
    }

    // properties
    public boolean Onay() { return Onay; }

    // local

    private void Temizle()
    {
        // general
        Onay = false;
        Hata = false;

        //  fields
        Tarih = null;
        SevkNo = 0;
        GuzergahID = 0;
        CariID = 0;
        StokID = 0;
        IslemKod = "";

        Fiyat = 0;

        Aciklama = "";
        Tutar = 0;

        Miktar1 = 0;
        Birim1 = "";
        Miktar2 = 0;
        Birim2 = "";

        KDVDahil = false;
        KDVYuzde = 0;
        IskontoYuzde = 0;           // İskonto yüzdesi
        IskontoTutar = 0;           // İskonto tutarı
    }
    
    /**
     * Returns null and sets Hata when the text does not match TarihFormat.
     */
    private Date parseDate(String sval) 
    {
        try 
        {
            return TarihFormat.parse(sval);
        } 
        
        catch (ParseException e) 
        {
            Hata = true;
        }

        return null;
    }
    
    /**
     * Returns -1 on failure. The caller still assigns this -1 to the field before the loop breaks.
     */
    private int parseInt(String sval) 
    {
        try 
        {
            return Integer.parseInt(sval);
        } 
        
        catch (Exception e) 
        {
            Hata = true;
        }

        return -1;
    }
    
    private long parseLong(String sval) 
    {
        try 
        {
            return Long.parseLong(sval);
        } 
        
        catch (Exception e) 
        {
            Hata = true;
        }

        return -1;
    }
    
    /**
     * Boolean.parseBoolean does not throw; any text other than "true", in any case, gives false.
     */
    private boolean parseBool(String sval) 
    {
        try 
        {
            return Boolean.parseBoolean(sval);
        } 
        
        catch (Exception e) 
        {
            Hata = true;
        }

        return false;
    }
    
    /**
     * Returns -1 and sets Hata for text that is not a number.
     */
    private double parseDouble(String sval) 
    {
        try 
        {
            return Double.parseDouble(sval);
        } 
        
        catch (Exception e) 
        {
            Hata = true;
        }

        return -1;
    }
    
}
