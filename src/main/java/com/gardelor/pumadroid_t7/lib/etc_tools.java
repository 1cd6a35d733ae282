/*
 * Static helpers used across the app: device identification, rendering semicolon-separated lists
 * as an HTML table, number, date and code formatting, tax and line-total arithmetic, Cari and Stok
 * balances read from SQLite, and price lookup in a FiyatList. The class has no fields, so the
 * methods share no state beyond the SQLiteDatabase a caller passes in. Several methods build on
 * one another: CariBakiyeYazi and StokDurumYazi format through FormatDouble, islem_tutar_hesapla
 * rounds each step with RoundDouble, and the balance queries compare Tarih against numbers from
 * DateToLong. Price lookup runs from stok_fiyat_getir to stok_fiyat_nesne_getir, which asks
 * stok_fiyat_vadebul for the payment term and then picks the latest matching entry.
 */
package com.gardelor.pumadroid_t7.lib;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

public class etc_tools {

    //Telefon ID al..
    //READ_PHONE_STATE izni gerekir
    public static String CihazID(Context ctx)
    {
        // Starts empty so that a device without telephony, or without the permission grant, falls
        // through to the ANDROID_ID branch below.
        String deviceid = "";
        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // The phone-type test skips the telephony lookup on devices with no radio. The permission
        // check keeps getDeviceId from being called without READ_PHONE_STATE, which would throw a
        // SecurityException.
        if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                deviceid = telephonyManager.getDeviceId();
            }
        }
        //cihazda imei yoksa (API > 8) android_id kullanılır
        if (deviceid == null || deviceid.equals("")) {
            // getDeviceId may return null, hence the null test. On API 8 or lower with no IMEI,
            // that null or empty value is returned unchanged.
            if (Build.VERSION.SDK_INT>8)
                deviceid = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceid;
    }//CihazID

    //Hataları Mesaja çevir..
    public static String HataMesaj(Exception u,String varsayilan)
    {
        // Falls back to varsayilan for a null exception and for one whose getMessage() is null. An
        // empty message is still returned as it is.
        String s=varsayilan;

        if (u == null) return s;

        if (u.getMessage() != null)
            s = u.getMessage();

        return s;
    }

    //Hataları Mesaja çevir..
    public static String HataMesaj(Throwable u, String varsayilan)
    {
        // Same rules as the Exception overload, widened to any Throwable, including Errors.
        String s=varsayilan;

        if (u == null) return s;

        if (u.getMessage() != null)
            s = u.getMessage();

        return s;
    }

    /**
     * true gives the opening html/body pair and false gives the closing pair, so convertDataToHtml
     * can wrap a table by calling it twice.
     */
    public static String getHtmlBody(Boolean islem)
    {
        String s = "";
        if (islem)
            s = "<html> <body>";
        else
            s = "</body> </html>";

        return s;
    }

    /// <summary>
    /// data;baslik listelerini html tablosuna dönüştürür.
    /// ör: data veya baslik içerisinde ;(noktalı virgül) bırakmayın.
    /// </summary>
    /// <param name="data">veri listesi</param>
    /// <param name="stunCount">stun sayısı</param>
    /// <param name="baslik">opsiyonel başlık listesi</param>
    /// <param name="align">kolon hizalamaları l;r;c;</param>
    /// <param name="tabloEtiketiEkle">tablo etiketi eklensin mi?</param>
    public static String convertDataToHtml(String data,Integer stunCount,String baslik,String align,Boolean tabloEtiketiEkle)
    {
        String s = "";

        // A zero or negative column count yields an empty string before any splitting happens.
        if(stunCount<=0) return s;

        align = align.toString();

        // With no alignment given, builds one blank entry per column. For stunCount 3 the loop
        // yields " ; ; ;", which splits into three single spaces. These match none of l, r or c,
        // so each cell gets a bare space instead of an align attribute.
        if(align.equals(""))
        {
            while (align.length() < stunCount * 2)
                align = align+" ;";
        }


        // String.split drops trailing empty fields, so "a;b;" gives two items. Cells are read in
        // row order, stunCount per row.
        String[] aData = data.split(";");
        String[] aAlign = align.split(";");

        // Data with fewer items than one row, or an alignment list whose length differs from
        // stunCount, yields an empty string rather than a partial table.
        if (aData.length < stunCount) return s;
        if (aAlign.length != stunCount) return s;

        // The two row colours alternate, and the first data row gets tabloSatir2.
        String tabloSatir="#EEFBEE";
        String tabloSatir2="#EEEEFF";
        String tabloBas="<table bgcolor=\"#EEEEEE\" border=\"1\">";
        String tabloSon = "</table>";

        String RowGnd = "<tr>";
        String RowSon = "</tr>";
        String colGnd = "<td nowrap=\"nowrap\"";

        // When a header list is given, tabloBas is replaced by the table opening plus one row of
        // th cells. Each th takes the alignment at its own column index.
        if(!baslik.equals(""))
        {
            String bTag = "<th nowrap=\"nowrap\"";
            String bTagE = "</th>";

            String[] ab = baslik.split(";");
            Integer si = 0;
            RowGnd = tabloBas+"<tr>";

            for (String va : ab) {
                String d = aAlign[si] ;
                if (d.equals("l")) d = "align=\"left\"";
                if (d.equals("r")) d = "align=\"right\"";
                if (d.equals("c")) d = "align=\"center\"";
                RowGnd += bTag + ' ' + d + '>' + va + bTagE;
                si++;
            }
            RowGnd += RowSon;

            tabloBas = RowGnd;
        }

        Integer aIndex = 0;
        Boolean cift = false;
        String dd = "";

        if(!data.equals("")) {
            for (Integer a = 1; a <= aData.length; a++) {
                // (a-1) % stunCount maps each data item to its column. With stunCount 3, items 1
                // to 6 use alignments 0, 1, 2, 0, 1, 2.
                String d = aAlign[(a-1) % stunCount];
                if (d.equals("l")) d = "align=\"left\"";
                if (d.equals("r")) d = "align=\"right\"";
                if (d.equals("c")) d = "align=\"center\"";
                dd += colGnd + ' ' + d + ">"+"<font color=\"black\">" + aData[a - 1] + "</font>"+ "</td>";
                aIndex = a;

                // A row is flushed each time aIndex reaches a multiple of stunCount. The colour
                // flag then flips, so rows go #EEEEFF, #EEFBEE, #EEEEFF and so on.
                if ((aIndex % stunCount) == 0) {
                    String col = tabloSatir2;
                    if (cift) col = tabloSatir;
                    cift = !cift;

                    RowGnd = "<tr bgcolor=\""+col+"\">";
                    RowGnd += dd + RowSon;
                    dd = "";
                    tabloBas += RowGnd;
                }
            }

            // Cells left after the last full row go into a final row without a colour. For 5 items
            // in 2 columns, item 5 lands here.
            tabloBas += "<tr>"+dd+RowSon;
        }

        s =  tabloBas + tabloSon;

        if(tabloEtiketiEkle)
            s = getHtmlBody(true) + s + getHtmlBody(false);

        return s;
    }

    /**
     * Türkçe karakterleri html sayısal karakter referanslarına (&#350; vb.) çevirir.
     */
    public static String HtmlTR(String v)
    {
        // replaceAll takes a regular expression, but each pattern here is a single letter with no
        // special meaning. Each call swaps every occurrence of that letter for its numeric
        // reference; other characters pass through unchanged.
        String html = v.toString();

        html = html.replaceAll("ç", "&#231;");
        html = html.replaceAll("ı", "&#305;");
        html = html.replaceAll("ğ", "&#287;");
        html = html.replaceAll("ö", "&#246;");
        html = html.replaceAll("ş", "&#351;");
        html = html.replaceAll("ü", "&#252;");
        html = html.replaceAll("Ç", "&#199;");
        html = html.replaceAll("İ", "&#304;");
        html = html.replaceAll("Ğ", "&#286;");
        html = html.replaceAll("Ö", "&#214;");
        html = html.replaceAll("Ş", "&#350;");
        html = html.replaceAll("Ü", "&#220;");

        return html;

    }

    /// <summary>
    /// static parametrelerden stk.birim_(birimAdi)_ondalik ayarını verir.. tanımlı değilse verilen varsayilan döner...
    /// </summary>
    /// <param name="dataDB">veritabanı bağlantısı</param>
    /// <param name="birimAdi">st_birim'deki ad ör: kg,adt</param>
    /// <param name="ondalikVarsayilan">tanımlı değilse dönülecek değer</param>
    public static Integer PrmStk_MiktarOndalikGetir(SQLiteDatabase dataDB,String birimAdi,Integer ondalikVarsayilan)
    {
        Integer r = ondalikVarsayilan;

        // The key is built as stk.birim_ + birimAdi + _ondalik, so birimAdi "kg" reads the
        // parameter stk.birim_kg_ondalik.
        Parametre prm = new Parametre(dataDB,"stk.birim_"+birimAdi.toString()+"_ondalik");
        // An empty stored value means the parameter is not defined and keeps the default. A
        // non-numeric value makes Integer.parseInt throw NumberFormatException to the caller.
        if (!prm.getDeger().equals("")) r = Integer.parseInt(prm.getDeger());

        return r;
    }

    /// <summary>
    /// kotrol edilecek değer ve reg expressionu verince match sonucunu döner.
    /// </summary>
    /// <param name="value">kotrol edilecek değer</param>
    /// <param name="regex">rege expressionu ör:"\d{1,9}"</param>
    public static Boolean RegExMatch(String value,String regex)
    {
        Boolean r;
        try
        {
            // matches() must cover the whole value, so "\d{1,9}" accepts "123" but not "12a". An
            // invalid pattern throws PatternSyntaxException and a null argument throws
            // NullPointerException. Both are RuntimeExceptions, so they are caught and reported as
            // no match.
            Pattern p = Pattern.compile(regex);
            r = p.matcher(value).matches();
        }
        catch(RuntimeException x)
        {
            r = false;
        }
        return r;
    }

    public static Boolean CariFaturaBilgi(Cari cari)
    {
        Boolean r = true;

        // A null cari counts as incomplete, since !r is false here.
        if (cari == null) return !r;

        // An empty getTCKimlikNo selects the first rule, which needs getResmiUnvan, getVergiNo and
        // getVergiDairesi all non-blank. Otherwise getIsim and getSoyad must be non-blank. trim()
        // makes whitespace-only values count as blank.
        if(cari.getTCKimlikNo().trim().equals(""))
            r = !(cari.getResmiUnvan().trim().equals("") || cari.getVergiNo().trim().equals("") || cari.getVergiDairesi().trim().equals(""));
        else
            r = !(cari.getIsim().trim().equals("") || cari.getSoyad().trim().equals(""));

        if (!r) return r;

        // Whichever rule passed, getIlce, getIl and getUlkeKodu must also be non-blank for the
        // result to be true.
        r = !cari.getIlce().trim().equals("") && !cari.getIl().trim().equals("") && !cari.getUlkeKodu().trim().equals("");

        return r;
    }

    //sonunde (B) yada (A) gibi durum ekler...
    //Ör: CariBakiyeYazi(320.50,"TL") => 320,50 TL (B)
    //Ör: CariBakiyeYazi(-840.00,"") => 840,00 (A)
    //Ör: CariBakiyeYazi(0,"") => ""
    public static String CariBakiyeYazi(double deger,String paraBirimi)
    {
        String r="";

        // Exact zero returns an empty string. The amount is printed as its absolute value, so the
        // sign only picks the (B) or (A) suffix.
        if (deger == 0) return r;

        // FormatDouble uses the default locale's symbols, so the separators in the examples above
        // depend on the device locale.
        r = FormatDouble(Math.abs(deger),2);

        if (!paraBirimi.isEmpty()) r += " " + paraBirimi;
        if (deger > 0) r += " (B)";
        if (deger < 0) r += " (A)";

        return r;
    }

    //sonunde (G) yada (C) gibi durum ekler...
    //Ör: StokDurumYazi(432.35,"lt",2) => 432,35 lt (G)
    //Ör: StokDurumYazi(2,"koli",0) => 2 koli (G)
    //Ör: StokDurumYazi(0,"",2) => ""
    //Ör: StokDurumYazi(-1.5,"cf",4) => 1,5000 cf (C)
    public static String StokDurumYazi(double deger,String birim,int hane)
    {
        String r="";

        if (deger == 0) return r;

        // Same scheme as CariBakiyeYazi, but the caller chooses the number of decimals. hane 0
        // prints no decimal part.
        r = FormatDouble(Math.abs(deger),hane);

        if (!birim.isEmpty()) r += " " + birim;
        if (deger > 0) r += " (G)";
        if (deger < 0) r += " (C)";

        return r;
    }

    /// <summary>
    /// the serial number in the correct format registered
    /// </summary>
    /// <param name="serino">serial number text</param>
    /// <returns>valid serial No</returns>
    public static String SeriNoFormat(String serino)
    {
        String r = "";
        String harf = "";
        String sayi = "";
        String s = serino.toUpperCase(Locale.getDefault());
        // Letters and digits are collected separately and everything else is dropped, so their
        // order is lost: "12-ab" gives harf "AB" and sayi "12".
        for (int i = 0; i < s.length(); i++)
        {
            String c = "" + s.toCharArray()[i];
            if ("ABCÇDEFGĞHIİJKLMNOÖPQRSŞTUÜVWXYZ".indexOf(c) >= 0)
                harf += c;
            if ("0123456789".indexOf(c) >= 0)
                sayi += c;

        }

        // Valid only with at most 3 letters and 1 to 9 digits. Letters are right-padded with
        // spaces to 3 and digits left-padded with zeros to 9, so the case above gives "AB
        // 000000012". Any other input yields "".
        if ((harf.length() <= 3) && (sayi.length() > 0) && (sayi.length() <= 9))
        {
            while (harf.length() < 3) harf += " ";
            while (sayi.length() < 9) sayi = '0' + sayi;
            r = harf + sayi;
        }

        return r;
    }

    public static Long DateToLong(Date d)
    {
        // Writes the date as yyyyMMddHHmmss digits, so a later instant always gives a larger
        // number. The Tarih comparisons in the queries below use numbers built this way.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        return Long.parseLong(sdf.format(d));
    }

    public static Date LongToDate(Long d)
    {
        Format sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

        Date r ;
        try {
            // Reverses DateToLong. A value that does not parse falls back to a fixed early date
            // built with Calendar instead of throwing.
            r = (Date) sdf.parseObject(d.toString());
        } catch (ParseException pe) {
            Calendar c = Calendar.getInstance();
            c.set(1900, Calendar.JANUARY, 1, 0, 0, 0);
            r = c.getTime();
        }

        return r;

    }

    public static Double RoundDouble(Double value, Integer decimale)//round double value
    {
        // Zero or negative decimale returns the value untouched; it does not round to an integer.
        if (decimale<=0) return value;

        Double r,pow10;

        pow10=Math.pow(10, decimale);
        value=value*pow10;

        //float,double dan kaynaklanan virgül sonrası hataları düzeltiliyor
        //ör: 15,6999999 => 15,70
        //ör: 15,7000001 => 15,70
        DecimalFormat df = new DecimalFormat("0");
        // Scaling by 10^decimale and formatting with pattern "0" rounds to a whole number, and
        // DecimalFormat rounds HALF_EVEN by default. So 0.125 at 2 decimals becomes 12.5, then
        // "12", then 0.12, while 15.6999999 becomes 1569.99999, then "1570", then 15.7.
        String s=df.format(value);

        r=Double.parseDouble(s)/pow10;

        return r;

    }

    public static Double ParseDouble(String n)
    {
        Double r = Double.valueOf(0);
        try
        {
            // Commas are stripped as grouping separators before parsing, so "1,234.5" gives
            // 1234.5. Null, empty or malformed input is caught and gives 0.
            r = Double.parseDouble(n.replace(",",""));
        }
        catch(Exception x)
        {
            r = Double.valueOf(0);
        }
        return r;
    }

    public static String FormatDouble(Double doubleValue, Integer decimale)
    {
        String r;
        // Builds a pattern with grouping and exactly decimale zeros after the point. 2 gives
        // "#,##0.00", so 1234.5 prints as 1,234.50 with English symbols; 0 or less gives "#,##0"
        // with no point.
        r = "#,##0";
        if (decimale > 0) r += ".";
        for (int i = 1; i <= decimale; i++) r += "0";

        DecimalFormat df = new DecimalFormat(r);
        // Formatting rounds HALF_EVEN, and the separator characters come from the default locale.
        return df.format(doubleValue);
    }

    public static String GenerateReferans(SQLiteDatabase dataDB,String tableName,String fieldName)
    {
        String r = "";

        // 62 symbols. Each reference is 10 of them, each drawn independently by Random.
        String s = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

        Random ra = new Random();

        Boolean ss,ts;//success,try success
        Integer si = 1; //try index
        do {
            r = "";
            while (r.length() < 10)
            {
                int i = ra.nextInt(s.length());
                r += s.toCharArray()[i];
            }

            //daha önce bu referans değeri var mı diye kontrol edilir.
            if (tableName.equals("") && fieldName.equals(""))

                ss = true;
            else
            {
                // The candidate is passed as a bound argument, and any row found with that value
                // marks the attempt as a collision. With both names empty this check is skipped
                // and the first candidate is accepted.
                Cursor cursor = dataDB.query(tableName, null, fieldName + "=?", new String[] { r }, null, null, null);

                if (cursor.moveToNext())
                    ss = false;
                else
                    ss = true;

                cursor.close();
            }

            // si starts at 1 and is raised after every attempt, so ts turns false after the tenth
            // attempt. At most 10 candidates are tried.
            si += 1;
            ts = si <= 10;
        }
        while (!ss & ts);

        //10 kez denendi yine de uygun olmadı, boş döner.
        if (!ss) r = "";


        return r;
    }

    /**
     * islemtarihi dan itibaren gün vade döndürür(vadeGun Integer)
     */
    public static Date islem_vade_tarihi(Date islemTarihi,Integer vadeGun)
    {
        // Zero or negative days return the same Date instance, not a copy. Otherwise Calendar adds
        // calendar days and rolls over months and years: 30 days from the 15th of a 31-day month
        // lands on the 14th of the next.
        if(vadeGun.compareTo(0)<=0)
            return islemTarihi;

        Calendar c = Calendar.getInstance();
        c.setTime(islemTarihi);
        c.add(Calendar.DATE, vadeGun);

        return c.getTime();
    }

    /// <summary>
    /// stok islemlerinde 2.birim hesaplaması
    /// </summary>
    /// <param name="islem_miktar">işlem miktarı(birincil miktar)</param>
    /// <param name="stk_bir">stok birim objesi</param>
    /// <returns>miktar*carpan/bolen</returns>
    public static Double islem_miktar2_hesapla(Double islem_miktar,StokBirim stk_bir)
    {
        Double m = Double.valueOf(0);

        if(stk_bir==null) return m;
        // A null unit, or a zero factor on either side, returns 0 before any division runs.
        // Example: islem_miktar 24 with carpan 1 and bolen 12 gives 2.
        if (stk_bir.getCarpan().equals(Double.valueOf(0)) || stk_bir.getBolen().equals(Double.valueOf(0))) return m;

        m = (islem_miktar * stk_bir.getCarpan()) / stk_bir.getBolen();

        return m;
    }

    /// <summary>
    /// islem tutarı hesaplaması
    /// </summary>
    /// <param name="islem_fiyat">stok yada hizmet fiyatı: 1.birim fiyatı</param>
    /// <param name="islem_miktar">miktar: 1.birim miktarı</param>
    /// <param name="islem_kdv_dahil">kdv fiyatlara dahil mi?</param>
    /// <param name="kdv_yuzde">% kdv oranı</param>
    /// <param name="ind_yuzde_mi">indirim oranı mı tutarı mı? true:oran false:tutar</param>
    /// <param name="ind_yuzde_tutar">indirim oran/tutarı</param>
    /// <returns>indirimli, kdv'li işlem tutarı</returns>
    public static Double islem_tutar_hesapla(Double islem_fiyat,Double islem_miktar,Boolean islem_kdv_dahil,Double kdv_yuzde,Boolean ind_yuzde_mi,Double ind_yuzde_tutar)
    {
        // Delegates with the second-unit flag off, so the trailing 0 for islem_miktar2 is never
        // read.
        return islem_tutar_hesapla(islem_fiyat, islem_miktar, islem_kdv_dahil, kdv_yuzde, ind_yuzde_mi,ind_yuzde_tutar, false, Double.valueOf(0));
    }

    /// <summary>
    /// islem tutarı hesaplaması
    /// </summary>
    /// <param name="islem_fiyat">stok yada hizmet fiyatı: 1.birim fiyatı</param>
    /// <param name="islem_miktar">miktar: 1.birim miktarı</param>
    /// <param name="islem_kdv_dahil">kdv fiyatlara dahil mi?</param>
    /// <param name="kdv_yuzde">% kdv oranı</param>
    /// <param name="ind_yuzde_mi">indirim oranı mı tutarı mı? true:oran false:tutar</param>
    /// <param name="ind_yuzde_tutar">indirim oran/tutarı</param>
    /// <param name="ikinci_birim_fiyat_kullan">2.birim fiyatı kullanılsın mı?</param>
    /// <param name="islem_miktar2">2.birim miktarı</param>
    /// <returns>indirimli, kdv'li işlem tutarı</returns>
    public static Double islem_tutar_hesapla(Double islem_fiyat,Double islem_miktar,Boolean islem_kdv_dahil,Double kdv_yuzde,Boolean ind_yuzde_mi,Double ind_yuzde_tutar,Boolean ikinci_birim_fiyat_kullan,Double islem_miktar2)
    {
        Double m = Double.valueOf(0);

        m = islem_fiyat;
        // The base amount is islem_fiyat, or islem_miktar2 when ikinci_birim_fiyat_kullan is set.
        // Either one is then multiplied by islem_miktar.
        if (ikinci_birim_fiyat_kullan) m = islem_miktar2;

        m = m * islem_miktar;

        // A price that includes tax is brought back to its pre-tax value by dividing by 1 +
        // kdv_yuzde/100; for example, 300 with 20 becomes 250.
        if (islem_kdv_dahil) m /= (kdv_yuzde / 100) + 1;

        //indirim yüzde ise tutara çevrilir
        if (ind_yuzde_mi.equals(true)) ind_yuzde_tutar = m * ind_yuzde_tutar / 100;

        // Once turned into an amount, the discount is rounded to 2 decimals before it is
        // subtracted. Tax is then computed on the rounded net and rounded again. Trace: fiyat 100,
        // miktar 3, tax included, kdv 20, 10 percent gives 300, then 250, discount 25, net 225,
        // tax 45, result 270.
        Double isk_virgul_kontrol = RoundDouble(ind_yuzde_tutar,2);

        m -= isk_virgul_kontrol;

        Double virgul_kontrol = RoundDouble(m,2);

        Double kdv = RoundDouble(virgul_kontrol * kdv_yuzde / 100, 2);

        m = RoundDouble(virgul_kontrol + kdv, 2);

        return m;
    }

    public static Boolean islem_kdvdahil(SQLiteDatabase dataDB,Long islem_cari_id,Long islem_stok_id,Boolean def)
    {

        Boolean d = def;

        // When both IDs are zero, the caller's default is kept without touching the database.
        if (islem_cari_id == 0 && islem_stok_id == 0)
            return d;

        //>------------------------------<  Cari fatura kesme opsiyonları 1.sıra ...

        Cursor cdv = dataDB.query("Cariler", new String[] { "KDVSekli" }, "ID=" + islem_cari_id, null, "", "", "");

        // The Cari row's KDVSekli decides first: 10 forces false and 20 forces true. Each branch
        // closes cdv before moving on.
        if (cdv.moveToNext())
        {
            int y = cdv.getInt(0);

            switch (y)
            {
                case 10:
                    d = false ;
                    cdv.close();
                    break;
                case 20:
                    d = true ;
                    cdv.close();
                    break;

                // Any other KDVSekli defers to the Stoklar row: KDVDahil 1 gives true and any
                // other value false. A missing stock row keeps def.
                default:

                    cdv.close();
                    //-------------------<  Stok fatura kesme opsiyonları
                    Cursor cdvs = dataDB.query("Stoklar", new String[] { "KDVDahil" }, "ID=" + islem_stok_id, null, "", "", "");

                    if (cdvs.moveToNext()) {
                        int s = cdvs.getInt(0);//1:dahil

                        if (s == 1)
                            d = true;
                        else
                            d = false;
                    }

                    cdvs.close();

            }
        } else
        {
            //Cariler de bulunamadı
            cdv.close();
        }


        // When no Cariler row matches, def is returned without reading the stock, even for a
        // non-zero stock ID.
        return d;
    }

    public static Boolean islem_kdvdahil(Cari cari,Stok stok,Boolean def)
    {

        Boolean d = def;

        // Mirrors the database overload using the objects' getters. A zero cari ID returns def
        // without consulting the stock, and the stock only counts when its ID is non-zero.
        if (cari.getID()==0 && stok.getID()==0)
            return d;

        if (cari.getID() != 0)
        {
            int y = cari.getKDVSekli();
            switch (y)
            {

                case 10: d = false;break;

                case 20:    d = true;break;

                default:

                    if (stok.getID() != 0)
                        d = stok.getKDVDahil();

                break;

            }

        }

        return d;

    }

    public static Double islem_kdvyuzde(SQLiteDatabase dataDB,Long islem_cari_id,Long islem_stok_id)
    {

        Double d = 0.0;

        if (islem_cari_id == 0 && islem_stok_id == 0)
            return d;

        //>------------------------------<  Cari fatura kesme opsiyonları 1.sıra ...

        Cursor cdv = dataDB.query("Cariler", new String[] { "KDVSekli" }, "ID=" + islem_cari_id, null, "", "", "");

        if (cdv.moveToNext())
        {


            // Every KDVSekli other than 30 takes KDVYuzde from the Stoklar row. A missing stock
            // row leaves 0.0.
            if (cdv.getInt(0) != 30)
            {

                cdv.close();

                Cursor cdvs = dataDB.query("Stoklar", new String[] { "KDVYuzde" }, "ID=" + islem_stok_id, null, "", "", "");

                if (cdvs.moveToNext())
                {
                    d = cdvs.getDouble(0);
                }

                cdvs.close();

            } else
            {
                //KDVSekli 30: kdv uygulanmaz
                cdv.close();
            }

        } else
        {
            //Cariler de bulunamadı
            cdv.close();
        }

        // No matching Cariler row also returns 0.0, whatever the stock ID.
        return d;
    }

    public static Double islem_kdvyuzde(Cari cari,Stok stok)
    {

        Double d = 0.0;

        // Same rules as the database version: a zero cari ID, KDVSekli 30 or a zero stock ID each
        // give 0.0.
        if (cari.getID() == 0 && stok.getID() == 0)
            return d;

        if (cari.getID() != 0 )
        {
            //KDVSekli 30: kdv uygulanmaz
            if (cari.getKDVSekli() != 30)
            {

                if (stok.getID() != 0)
                    d = stok.getKDVYuzde();

            }

        }

        return d;

    }


    public static Double cari_durum_hesapla(SQLiteDatabase dataDB,Cari cari,Date islem_tarihi,String islem_BA)
    {

        //cari bakiye, toplam borç toplam alacak belirle...
        Double toplam = 0.0;

        // islem_BA selects the figure: "" gives the balance, B or Borc the debit total, A or
        // Alacak the credit total. Any other text leaves 0.0 and adds nothing below.
        if (islem_BA.equals("")) toplam = cari.getBakiye();

        if ((islem_BA.equals("B")) | (islem_BA.equals("Borc"))) toplam = cari.getToplamBorc();

        if ((islem_BA.equals("A")) | (islem_BA.equals("Alacak"))) toplam = cari.getToplamAlacak();

        //Durum zamanından islem tarihine kadar olanlar.................

        Double borc = 0.0;
        Double alacak = 0.0;

        // Sums Tutar over this cari's Entegrasyon=0 rows with Tarih from DurumZamani to
        // islem_tarihi inclusive, both converted with DateToLong. Debits and credits are summed in
        // two separate queries.
        String dzS = "select sum(Tutar) from Islem where Entegrasyon=0 and BA='Borc' " +
                " and Tarih>=" + etc_tools.DateToLong(cari.getDurumZamani());
        dzS += "  and Tarih<=" + etc_tools.DateToLong(islem_tarihi);
        dzS += " and CariID=" + cari.getID() + "";

        Cursor dzC = dataDB.rawQuery(dzS,null);

        if (dzC.moveToNext()) borc = dzC.getDouble(0);

        dzC.close();


        String dzS2 = "select sum(Tutar) from Islem where Entegrasyon=0 and BA='Alacak' " +
                " and Tarih>=" + etc_tools.DateToLong(cari.getDurumZamani());
        dzS2 += "  and Tarih<=" + etc_tools.DateToLong(islem_tarihi);
        dzS2 += " and CariID=" + cari.getID() + "";

        dzC = dataDB.rawQuery(dzS2,null);

        if (dzC.moveToNext()) alacak = dzC.getDouble(0);

        dzC.close();

        // Example: a balance of 100 with 50 of debits and 20 of credits in the window gives 130
        // for "". With B the result is ToplamBorc + 50.
        if (islem_BA.equals("")) toplam += (borc - alacak);

        if ((islem_BA.equals("B")) | (islem_BA.equals("Borc"))) toplam += (borc);

        if ((islem_BA.equals("A")) | (islem_BA.equals("Alacak"))) toplam += (alacak);


        return toplam;
    }


    public static Double cari_durum_hesapla(SQLiteDatabase dataDB,Cari cari,String islem_BA)
    {

        //cari bakiye, toplam borç toplam alacak belirle...
        Double toplam = 0.0;

        if (islem_BA.equals("")) toplam = cari.getBakiye();

        if ((islem_BA.equals("B")) | (islem_BA.equals("Borc"))) toplam = cari.getToplamBorc();

        if ((islem_BA.equals("A")) | (islem_BA.equals("Alacak"))) toplam = cari.getToplamAlacak();

        if (cari.getAltCari()) return toplam;//Alt cari hesaplamaya dahil edilmez

        //Durum zamanından sonraki.................

        Double borc = 0.0;
        Double alacak = 0.0;

        // Unlike the dated overload there is no upper Tarih bound, so every row from DurumZamani
        // on is counted.
        String dzS = "select sum(Tutar) from Islem where Entegrasyon=0 and BA='Borc' and Tarih>=" + etc_tools.DateToLong(cari.getDurumZamani());
        dzS += "  and CariID=" + cari.getID() + "";

        Cursor dzC = dataDB.rawQuery(dzS,null);

        if (dzC.moveToNext()) borc = dzC.getDouble(0);

        dzC.close();



        String dzS2 = "select sum(Tutar) from Islem where Entegrasyon=0 and BA='Alacak' and Tarih>=" + etc_tools.DateToLong(cari.getDurumZamani());
        dzS2 += "  and CariID=" + cari.getID() + "";

        dzC = dataDB.rawQuery(dzS2,null);

        if (dzC.moveToNext()) alacak = dzC.getDouble(0);

        dzC.close();


        if (islem_BA.equals("")) toplam += (borc - alacak);

        if ((islem_BA.equals("B")) | (islem_BA.equals("Borc"))) toplam += (borc);

        if ((islem_BA.equals("A")) | (islem_BA.equals("Alacak"))) toplam += (alacak);


        return toplam;
    }


    public static Double stok_durum_hesapla(SQLiteDatabase dataDB,Stok stok,String islem_GC)
    {

        //stok mevcut, toplam giriş toplam çıkış belirle...
        Double toplam = 0.0;

        // islem_GC chooses TazeMevcut, TazeGiris or TazeCikis as the start. Any other text leaves
        // 0.0 and adds nothing.
        if (islem_GC.equals("")) toplam = stok.getTazeMevcut();

        if ((islem_GC.equals("G")) | (islem_GC.equals("Giris"))) toplam = stok.getTazeGiris();

        if ((islem_GC.equals("C")) | (islem_GC.equals("Cikis"))) toplam = stok.getTazeCikis();

        Double giris = 0.0;
        Double cikis = 0.0;

        // Movements are read from Miktar2 and limited to this stock's BayatStok=0 rows from
        // DurumZamani on, with no upper date.
        String dzS = "select sum(Miktar2) from Islem where BayatStok=0 and GC='Giris'";
        dzS += " and Tarih>=" + etc_tools.DateToLong(stok.getDurumZamani());
        dzS += " and StokID=" + stok.getID();

        Cursor dzC = dataDB.rawQuery(dzS,null);

        if (dzC.moveToNext()) giris = dzC.getDouble(0);

        dzC.close();


        String dzS2 = "select sum(Miktar2) from Islem where BayatStok=0 and GC='Cikis'";
        dzS2 += " and Tarih>=" + etc_tools.DateToLong(stok.getDurumZamani());
        dzS2 += " and StokID=" + stok.getID();

        dzC = dataDB.rawQuery(dzS2, null);

        if (dzC.moveToNext()) cikis = dzC.getDouble(0);

        dzC.close();

        // For "" the net movement is added: a stored 40 with 10 in and 4 out gives 46.
        if (islem_GC.equals("")) toplam += (giris - cikis);

        if ((islem_GC.equals("G")) | (islem_GC.equals("Giris"))) toplam += (giris);

        if ((islem_GC.equals("C")) | (islem_GC.equals("Cikis"))) toplam += (cikis);


        return toplam;
    }


    public static Integer stok_fiyat_vadebul(FiyatList stok_fiyatlar_, Integer islem_tipi, Integer islem_fiyat_liste, Integer islem_vadegun,
                                             Long islem_stok_id, Long fl_CariID, Date fl_bas_bit,
                                             Boolean bayat_stok, String para_birim, String stok_birim)
    {

        // Only the sign of islem_vadegun is used. At zero or below the list is not scanned and 0
        // is returned, and its value never enters any comparison.
        Integer vade_bul ;
        vade_bul=0;


        Date s_baslangic ;

        // A fixed early start date, so the first matching entry with any later Baslangic replaces
        // it.
        s_baslangic= etc_tools.LongToDate(19000101000000L);



        Integer v_tarama_baslangic ;
        Integer v_tarama_bitis ;
        v_tarama_baslangic = 0;
        v_tarama_bitis = 0;


        //vadeli fiyat aranıyor ?
        if (islem_vadegun > 0)
        {

            //* Başlangıç tarihi en büyük olanı bulunur
            for(Fiyat fl:stok_fiyatlar_.getList())
            {

                //Eşleşme taranıyor
                if (fl.getIslemTipi().equals(islem_tipi) && fl.getListeNo().equals(islem_fiyat_liste) && fl.getVadeGun().equals(vade_bul) && fl.getCariID().equals(fl_CariID) && fl.getStokID().equals(islem_stok_id) && fl.getBayatStok().equals(bayat_stok) && fl.getParaBirimi().equals(para_birim) && fl.getStokBirim().equals(stok_birim))
                {

                    // An entry counts in this pass only if every key field matches, its VadeGun
                    // equals the current vade_bul, and its Bitis is on or after fl_bas_bit. Its
                    // Baslangic is not checked against fl_bas_bit here.
                    if (fl_bas_bit.compareTo(fl.getBitis()) <= 0)
                    {

                        if (fl.getBaslangic().after(s_baslangic))
                        {

                            s_baslangic = fl.getBaslangic();

                            if (vade_bul < fl.getVadeGun())
                            {

                                if (fl.getVadeGun() > v_tarama_baslangic)
                                {

                                    vade_bul = fl.getVadeGun();
                                    v_tarama_baslangic = fl.getVadeGun();
                                }
                            }
                        }
                    }
                }
            }

            //+ Tarih aralığı uygun olanlardan en küçük vade farkı...

            v_tarama_bitis = -1;
            // The second pass resets the start marker and requires fl_bas_bit to fall inside
            // Baslangic to Bitis. v_tarama_bitis -1 marks that no entry has been taken yet.
            s_baslangic = etc_tools.LongToDate(19000101000000L);

            for(Fiyat fl:stok_fiyatlar_.getList())
            {

                //Eşleşme taranıyor
                if (fl.getIslemTipi().equals(islem_tipi) && fl.getListeNo().equals(islem_fiyat_liste) && fl.getVadeGun().equals(vade_bul) && fl.getCariID().equals(fl_CariID) && fl.getStokID().equals(islem_stok_id) && fl.getBayatStok().equals(bayat_stok) && fl.getParaBirimi().equals(para_birim) && fl.getStokBirim().equals(stok_birim))
                {

                    if (fl_bas_bit.compareTo(fl.getBaslangic()) >= 0 && fl_bas_bit.compareTo(fl.getBitis()) <= 0)
                    {

                        if (fl.getBaslangic().after(s_baslangic))
                        {

                            s_baslangic = fl.getBaslangic();


                            // The first qualifying entry always sets v_tarama_bitis, as its
                            // VadeGun minus v_tarama_baslangic.
                            if (v_tarama_bitis < 0 || (fl.getVadeGun() > v_tarama_baslangic && fl.getVadeGun()-v_tarama_baslangic < v_tarama_bitis))
                            {

                                v_tarama_bitis = fl.getVadeGun()-v_tarama_baslangic;

                            }
                        }
                    }
                }
            }


            // If no entry qualified, v_tarama_bitis stays -1 and vade_bul is returned unchanged.
            if (v_tarama_bitis >= 0)
                vade_bul += v_tarama_bitis;

        }

        return vade_bul;
    }


    public static Fiyat stok_fiyat_nesne_getir(FiyatList stok_fiyatlar_, Integer islem_tipi,
                                               Integer islem_fiyat_liste, Integer islem_vadegun,
                                               Long islem_stok_id, Long fl_CariID, Date fl_bas_bit,
                                               Boolean bayat_stok, String para_birim, String stok_birim)
    {

        Integer vade_bul;
        vade_bul=0;

        Date s_baslangic;
        s_baslangic= etc_tools.LongToDate(19000101000000L);

        Fiyat l = null;

        // A positive fl_CariID first searches prices specific to that cari. Zero or negative goes
        // straight to the generic prices stored with CariID 0.
        if (fl_CariID > 0)
        {

            // The term returned by stok_fiyat_vadebul becomes the VadeGun that every candidate
            // must equal.
            vade_bul = stok_fiyat_vadebul(stok_fiyatlar_, islem_tipi, islem_fiyat_liste, islem_vadegun, islem_stok_id, fl_CariID, fl_bas_bit,
                bayat_stok, para_birim, stok_birim);

            s_baslangic = etc_tools.LongToDate(19000101000000L);

            for( Fiyat fl:stok_fiyatlar_.getList())
            {

                //Eşleşme taranıyor
                if (fl.getIslemTipi().equals(islem_tipi) && fl.getListeNo().equals(islem_fiyat_liste) && fl.getVadeGun().equals(vade_bul) && (fl.getCariID().equals(fl_CariID) && fl.getStokID().equals(islem_stok_id) && fl.getBayatStok().equals(bayat_stok) && fl.getParaBirimi().equals(para_birim) && fl.getStokBirim().equals(stok_birim) && (fl_bas_bit.compareTo(fl.getBaslangic()) >= 0 && fl_bas_bit.compareTo(fl.getBitis()) <= 0)))
                {

                    // after() is strict, so among entries with the same Baslangic the first in
                    // list order wins. The entry kept is the one with the latest start whose range
                    // covers fl_bas_bit.
                    if (fl.getBaslangic().after(s_baslangic))
                    {

                        s_baslangic = fl.getBaslangic();
                        l = fl;

                    }
                }
            }
        } else
        {
            l = null;
        }


        // A null here, from no cari entry or no cari ID, triggers the generic search with CariID
        // 0L. If that also finds nothing, the method returns null.
        if (l == null)
        {

            //Cari için özel fiyat yok ise
            vade_bul = stok_fiyat_vadebul(stok_fiyatlar_, islem_tipi, islem_fiyat_liste, islem_vadegun, islem_stok_id, 0L, fl_bas_bit,
            bayat_stok, para_birim, stok_birim);

            s_baslangic = etc_tools.LongToDate(19000101000000L);
            for(Fiyat fl:stok_fiyatlar_.getList())
            {

                //Eşleşme taranıyor
                if (fl.getIslemTipi().equals(islem_tipi) && fl.getListeNo().equals(islem_fiyat_liste) && fl.getVadeGun().equals(vade_bul) && fl.getCariID().equals(0L) && fl.getStokID().equals(islem_stok_id) && fl.getBayatStok().equals(bayat_stok) && fl.getParaBirimi().equals(para_birim) && fl.getStokBirim().equals(stok_birim) && (fl_bas_bit.compareTo(fl.getBaslangic()) >= 0 && fl_bas_bit.compareTo(fl.getBitis()) <= 0))
                {

                    //En son başlangıç tarihli fiyat gelsin...
                    if (fl.getBaslangic().after(s_baslangic))
                    {

                        s_baslangic = fl.getBaslangic();
                        l = fl;

                    }
                }
            }

        }


        return l;
    }


    public static Double stok_fiyat_getir(FiyatList stok_fiyatlar_, Integer islem_tipi, Integer islem_fiyat_liste, Integer islem_vadegun,
                                          Long islem_stok_id, Long fl_CariID, Date fl_bas_bit, Boolean bayat_stok,
                                          String para_birim, String stok_birim)
    {
        Double s = Double.valueOf(0);

        Fiyat l = stok_fiyat_nesne_getir(stok_fiyatlar_, islem_tipi, islem_fiyat_liste, islem_vadegun,
        islem_stok_id, fl_CariID, fl_bas_bit, bayat_stok, para_birim, stok_birim);

        // With no price entry the result is 0.
        if (l == null) return s;


        s = l.getFiyat();


        //iskonto tutar ve yüzden hesaplama...
        if (l.getIskontoTutar().doubleValue() != 0.0) s -= l.getIskontoTutar();
        // The fixed amount comes off first, and the percentage applies to what remains: Fiyat 100
        // with IskontoTutar 10 and IskontoYuzde 5 gives 90, then 85.5.
        if (l.getIskontoYuzde().doubleValue() != 0.0) s -= (s * l.getIskontoYuzde()) / 100;




        return s;
    }

    public static Double stok_fiyat_getir(FiyatList stok_fiyatlar_,Long islem_stok_id, Long fl_CariID, Date fl_bas_bit, Boolean bayat_stok, String stok_birim)
    {
        Double s = Double.valueOf(0);

        // Fixes islem_tipi 410, list 0, term 0 and currency "TL". With term 0, stok_fiyat_vadebul
        // returns 0, so only entries with VadeGun 0 can match.
        Fiyat l = stok_fiyat_nesne_getir(stok_fiyatlar_, 410, 0, 0,
        islem_stok_id, fl_CariID, fl_bas_bit, bayat_stok, "TL", stok_birim);

        if (l == null) return s;


        s = l.getFiyat();


        //iskonto tutar ve yüzden hesaplama...
        if (l.getIskontoTutar().doubleValue() != 0.0) s -= l.getIskontoTutar();
        if (l.getIskontoYuzde().doubleValue() != 0.0) s -= (s * l.getIskontoYuzde()) / 100;




        return s;
    }


    public static Double stok_fiyat_getir(FiyatList stok_fiyatlar_ , Long islem_stok_id, Long fl_CariID, Date fl_bas_bit, String stok_birim)
    {
        Double s = Double.valueOf(0);

        // Same as the previous overload, with bayat_stok fixed to false.
        Fiyat l = stok_fiyat_nesne_getir(stok_fiyatlar_, 410, 0, 0,
        islem_stok_id, fl_CariID, fl_bas_bit, false, "TL", stok_birim);

        if (l == null) return s;


        s = l.getFiyat();


        //iskonto tutar ve yüzden hesaplama...
        if (l.getIskontoTutar().doubleValue() != 0.0) s -= l.getIskontoTutar();
        if (l.getIskontoYuzde().doubleValue() != 0.0) s -= (s * l.getIskontoYuzde()) / 100;




        return s;
    }


    public static StokBirimList stok_birimler(SQLiteDatabase dataDB,Stok stk)
    {

        // sqlEscapeString quotes the stock code before it goes into the selection text.
        StokBirimList s = new StokBirimList(dataDB, "StokKod="+DatabaseUtils.sqlEscapeString(stk.getKod()),"");

        // The base unit uses Carpan and Bolen 1, so islem_miktar2_hesapla returns the quantity
        // unchanged for it. It is marked neither Degisken nor Siparis.
        StokBirim r = new StokBirim(stk.getKod(),stk.getBirim());
        r.setStokID(stk.getID());
        r.setStokIsim(stk.getIsim());
        r.setBolen(1.0);
        r.setCarpan(1.0);
        r.setDegisken(false);
        r.setSiparis(false);

        // The base unit, with factor 1, is put first unless the list already holds that unit.
        if (s.indexOf(stk.getKod(),stk.getBirim()) < 0) s.add(0,r);

        return s;

    }

    public static void islem_sil(SQLiteDatabase dataDB,String islem_ref)
    {

        // The short form protects integrated records by passing entegre_koru true.
        islem_sil(dataDB, islem_ref, true);

    }


    public static void islem_sil(SQLiteDatabase dataDB,String islem_ref,boolean entegre_koru)
    {

        Islem s = new Islem(dataDB,islem_ref);

        //entegre edilmiş işlemler istenirse silinmez
        if (entegre_koru)
        {

            // With entegre_koru set, an Islem whose getEntegrasyon is true is left in place
            // together with its IslemBilgi rows.
            if (s.getEntegrasyon()) return;
        }

        //Seri no bilgileriini de siliyor..
        IslemBilgiList isl_bil = new IslemBilgiList(dataDB, "IslemReferans=" + DatabaseUtils.sqlEscapeString(islem_ref), "");
        // Detail rows sharing the reference are deleted before the Islem itself. The reference is
        // escaped with sqlEscapeString for the selection.
        for(IslemBilgi l:isl_bil.getList()) {
            l.Delete(dataDB);
        }

        s.Delete(dataDB);

    }


    //serial number format return..
    //format : AA000000
    public static String serino_format(String no)
    {
        String r = "";
        String harfler = "";
        String sayilar = "";
        int i;
        String rakamlar = "0123456789";
        String harfDizisi = "ABCÇDEFGĞHIİJKLMNOÖPQRSŞTUÜVWXYZ";
        String hrf = no.toUpperCase(Locale.getDefault());

        for (i = 0; i < hrf.length(); i++)
        {
            String z1 = "" + hrf.toCharArray()[i];
            if (harfDizisi.indexOf(z1) >= 0)
                harfler = harfler + z1;
            if (rakamlar.indexOf(z1) >= 0)
                sayilar = sayilar + z1;
        }
        // Accepts at most 2 letters and 1 to 6 digits, padding the letters to 2 with spaces and
        // the digits to 6 with zeros: "a12" becomes "A 000012". Other input gives "".
        if ((harfler.length() <= 2) && (sayilar.length() > 0) && (sayilar.length() <= 6))
        {
            while (harfler.length() < 2) harfler = harfler + " ";
            while (sayilar.length() < 6) sayilar = "0" + sayilar;
            r = harfler + sayilar;
        }

        return r;
    }

    //irsfat format return..
    //format : AAA000000000
    public static String irsfat_format(String no)
    {
        String r = "";
        String harfler = "";
        String sayilar = "";
        int i;
        String rakamlar = "0123456789";
        String harfDizisi = "ABCÇDEFGĞHIİJKLMNOÖPQRSŞTUÜVWXYZ";
        String hrf = no.toUpperCase(Locale.getDefault());

        for (i = 0; i < hrf.length(); i++)
        {
            String z1 = "" + hrf.toCharArray()[i];
            if (harfDizisi.indexOf(z1) >= 0)
                harfler = harfler + z1;
            if (rakamlar.indexOf(z1) >= 0)
                sayilar = sayilar + z1;
        }
        // Same steps as SeriNoFormat with 3 letters and 9 digits, so "ab 45" gives "AB 000000045".
        if ((harfler.length() <= 3) && (sayilar.length() > 0) && (sayilar.length() <= 9))
        {
            while (harfler.length() < 3) harfler = harfler + " ";
            while (sayilar.length() < 9) sayilar = "0" + sayilar;
            r = harfler + sayilar;
        }

        return r;
    }

    public static String TR2EN(String data)
    {
        // replace works on literal text, so each call swaps every occurrence of one Turkish letter
        // for a plain ASCII letter. All other characters are left as they are.
        data = data.replace("ğ", "g");
        data = data.replace("ü", "u");
        data = data.replace("ş", "s");
        data = data.replace("ı", "i");
        data = data.replace("ö", "o");
        data = data.replace("ç", "c");

        data = data.replace("Ğ", "G");
        data = data.replace("Ü", "U");
        data = data.replace("Ş", "S");
        data = data.replace("İ", "I");
        data = data.replace("Ö", "O");
        data = data.replace("Ç", "C");
        return data;
    }

    public static String TR2ENUpper(String data)
    {
        // toUpperCase() uses the default locale: under Turkish rules i becomes İ, elsewhere I. The
        // replacements below reduce either form to I, so "çiğ" ends as "CIG" in both cases.
        data = data.toUpperCase();
        data = data.replace("ğ", "G");
        data = data.replace("ü", "U");
        data = data.replace("ş", "S");
        data = data.replace("ı", "I");
        data = data.replace("ö", "O");
        data = data.replace("ç", "C");

        data = data.replace("Ğ", "G");
        data = data.replace("Ü", "U");
        data = data.replace("Ş", "S");
        data = data.replace("İ", "I");
        data = data.replace("Ö", "O");
        data = data.replace("Ç", "C");
        return data;
    }

    //<Format.TextBlock>------------------------------------<
    public static String TextBlock(String mytext,int len,int default_columnAlignment)
    {

        //default_columnAlignment
        //0 = sola hizalı (sona boşluk eklenir)
        //1 = ortalı
        //2 = sağa hizalı (başa boşluk eklenir)

        if (len <= 0) return mytext;


        String s = mytext.toString();


        // Text longer than len is cut to its first len characters.
        if (s.length() > len) s=s.substring(0,len);

        while (s.length() < len)
        {
            switch (default_columnAlignment)
            {
                case 0: s = s + " "; break;
                case 1:
                    // Centering pads on the right when the current length is even and on the left
                    // when it is odd: "ab" padded to 5 goes "ab ", " ab ", " ab  ".
                    if (s.length() % 2 == 0) s = s + " ";
                else
                    s = " " +s;
                break;
                case 2: s = " " + s; break;
                // An unknown alignment returns the original, uncut text, but only when padding is
                // needed. Text that is already len long after cutting is returned cut.
                default: return mytext;

            }

        }

        return s;

    }
    //</Format.TextBlock>------------------------------------<

    //<procOfString.TextLine>------------------------------------<
    public static ArrayList<String> TextLine(String s,int len)
    {
        ArrayList<String> r = new ArrayList<String>();
        // A zero or negative width returns the whole string as a single line.
        if (len <= 0) {

            r.add(s);

        } else
        {

            String w = s.toString();

            // Cuts full len-sized chunks from the front and adds any remainder last. "abcdefg" at
            // width 3 gives abc, def, g, and an empty string gives an empty list.
            while (w.length() > len)
            {
                r.add( w.substring(0,len));
                w=w.substring(len);
            }

            if ((w.length() > 0) && (w.length() <= len))
                r.add(w);

        }

        return r;
    }
    //</procOfString.TextLine>------------------------------------<

}//end class:: lib.etc_tools
