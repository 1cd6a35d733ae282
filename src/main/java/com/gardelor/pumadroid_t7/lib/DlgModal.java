/*
 * Blocking dialog helpers: each static method builds and shows a dialog, then runs Looper.loop on
 * the caller's thread, so the call does not return until the dialog is dismissed. Every dismiss
 * listener throws a RuntimeException, and the empty catch around Looper.loop absorbs it; this is
 * how the nested loop ends. Button, item and picker listeners write the answer into a static field
 * that the method seeds first with its input or default, so the seed is returned unless the user
 * confirms a new value. Sifre reuses the fields of Text and EvetHayir.
 */
package com.gardelor.pumadroid_t7.lib;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.gardelor.pumadroid_t7.adp.AdpKodIsim;
import com.gardelor.pumadroid_t7.adp.AdpListe;
import com.gardelor.pumadroid_t7.adp.DatKodIsim;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DlgModal 
{	
	// Kod isim secme dlg
	public static DatKodIsim m_datSecim = new DatKodIsim();
	/**
	 * Returns secim unchanged when the dialog is closed without tapping a row, e.g. by back or by
	 * touching outside; otherwise it returns the tapped item.
	 */
	public static DatKodIsim SecimKodIsim(final Context context, String title, ArrayList<DatKodIsim> items, DatKodIsim secim)
	{
		// Secimi ayarla
		m_datSecim = secim;
		
		// ListView'i hazirla
		final ListView lsvSecim = new ListView(context);
		lsvSecim.setAdapter(new AdpKodIsim(context, 0, items));
		
		// Dlg i olustur
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title);
		alertDialog.setView(lsvSecim);
		// The listeners are attached after show(), which still works because the click and the
		// dismissal both happen later, inside the loop below.
		final AlertDialog dlg = alertDialog.show();
		
	    // Listview'e click event dola
		lsvSecim.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int _idx, long id) {
                // Reads the tapped row's item from the adapter, then dismisses the dialog, which
                // fires the dismiss listener and ends the loop.
                m_datSecim = ((AdpKodIsim) lsvSecim.getAdapter()).getOpject(_idx);
                dlg.dismiss();
			}
		});

	    // Kapaninca modal donguyu bitir
	    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
	        @Override
	        public void onDismiss(final DialogInterface _dlg)
	        {
	    		// Breaks out of Looper.loop in the enclosing method; the catch there swallows it.
	    		throw new RuntimeException();
	        }
	    });
	    
	    try {
	        // Blocks here, handling UI events, until the dismiss listener throws.
	        Looper.loop();
	    } catch (RuntimeException e2) { }
	    
	    // Geri don
		return m_datSecim;
	}
	
	// Liste dlg
	private static String m_strSecenek = "";
	/**
	 * Same pattern as SecimKodIsim for plain strings: returns secenek unless a row is tapped.
	 */
	public static String SecimListe(final Context context, String title, ArrayList<String> items, String secenek)
	{
		// Secimi ayarla
		m_strSecenek = secenek;
		
		// ListView'i hazirla
		final ListView lsvSecim = new ListView(context);
		lsvSecim.setAdapter(new AdpListe(context, 0, items));
		
		// Dlg i olustur
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title);
		alertDialog.setView(lsvSecim);
		final AlertDialog dlg = alertDialog.show();
		
	    // Listview'e click event dola
		lsvSecim.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int _idx, long id) {
                m_strSecenek = ((AdpListe) lsvSecim.getAdapter()).getOpject(_idx);
                dlg.dismiss();
			}
		});

	    // Kapaninca modal donguyu bitir
	    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
	        @Override
	        public void onDismiss(final DialogInterface _dlg)
	        {
	    		throw new RuntimeException();
	        }
	    });
	    
	    try {
	        Looper.loop();
	    } catch (RuntimeException e2) { }
	    
	    // Geri don
		return m_strSecenek;
	}
	
	// Evet - Hayir Dlg
	private static boolean m_blnEH = false;
	/**
	 * Returns true only when Evet is pressed. Hayır, back or an outside touch leave the false set
	 * below. The button's onClick runs before the dialog dismisses itself, so the flag is set
	 * before the loop ends.
	 */
	public static boolean EvetHayir(Context context, String title)
	{
		m_blnEH = false;
		
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);

        // Evet
        alertDialog.setPositiveButton("Evet", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	m_blnEH = true;
            }
        });
        // Hayir
        alertDialog.setNegativeButton("Hayır", null);

        // Ekrana getir
        final AlertDialog dlg = alertDialog.show();

        // Kapaninca modal donguyu bitir
	    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
	        @Override
	        public void onDismiss(final DialogInterface dialog)
	        {
	    		throw new RuntimeException();
	        }
	    });
	    
	    try {
	        Looper.loop();
	    } catch (RuntimeException e2) { }
	    
	    // Geri don...
	    return m_blnEH;
	}
	
	private static double m_dblSayi = 0;
	/**
	 * ekle_cikar >= 0 turns on the DlgNumeric add/subtract mode and is passed to getNumber; a
	 * negative value turns it off and getNumber gets 0.0. If dlg.m_blnOK is false the input sayi
	 * is returned as is.
	 */
	public static double Sayi(final Context context, String title, final int nokta_say, double sayi, final double ekle_cikar)
	{
		m_dblSayi = sayi;
		
		final boolean blnEkleCikar = (ekle_cikar >= 0);
		
		final DlgNumeric dlg = new DlgNumeric(context, nokta_say, blnEkleCikar);
		dlg.setTitle(title);
		
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(final DialogInterface dialog)
			{
				if (dlg.m_blnOK)
				{
					if (blnEkleCikar)
						m_dblSayi = dlg.getNumber(ekle_cikar);
					else
						m_dblSayi = dlg.getNumber(0.0);
					// The result is never negative: a value of -2.5 is stored as 0.
					if (m_dblSayi < 0)
						m_dblSayi = 0;
				}
				throw new RuntimeException();
			}
		});
		
		dlg.show();
	    
	    try {
	        Looper.loop();
	    } catch (RuntimeException e2) { }
	    
	    // Geri don...
	    return m_dblSayi;
	}
	
	private static Date m_dtmTarih = null;
	/**
	 * Returns sel_date when the picker is cancelled (null if sel_date was null). Otherwise it
	 * returns the chosen day at midnight; the picker opens on sel_date, or on today when that is
	 * null.
	 */
	public static Date Tarih(final Context context, String title, Date sel_date)
	{
		m_dtmTarih = sel_date;
		
		Calendar calendar = Calendar.getInstance();
		if (sel_date != null)
			calendar.setTime(sel_date);
		
		final DatePickerDialog datedialog = new DatePickerDialog(context,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int y, int m, int d) {
						Calendar calendar = Calendar.getInstance();
						// The month from the picker is zero-based, as Calendar expects, so it is
						// passed through unchanged. Hour, minute and second are set to 0, and the
						// next line zeroes the milliseconds.
						calendar.set(y, m, d, 0, 0, 0);
						calendar.set(Calendar.MILLISECOND, 0);
						m_dtmTarih = calendar.getTime();
					}
				}
				, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		
        // Kapaninca modal donguyu bitir
        datedialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	        @Override
	        public void onDismiss(final DialogInterface dialog)
	        {
	    		throw new RuntimeException();
	        }
        });
		datedialog.setTitle(title);
		datedialog.show();
	    
	    try {
	        Looper.loop();
	    } catch (RuntimeException e2) { }
	    
	    // Geri don...
	    return m_dtmTarih;
	}
	
	private static Date m_dtmTarihSaat = null;
	/**
	 * Keeps the date of sel_date_time (or of now when it is null) and replaces only hour and
	 * minute. Seconds and milliseconds stay from cal: input 14:05:37 with 09:30 picked gives
	 * 09:30:37. Cancelling returns sel_date_time unchanged.
	 */
	public static Date Saat(final Context context, String title, Date sel_date_time)
	{
		m_dtmTarihSaat = sel_date_time;
		
		final Calendar cal = Calendar.getInstance();
		if (sel_date_time != null)
			cal.setTime(sel_date_time);
		
		// The final true opens the picker in 24-hour mode.
		final TimePickerDialog datetimedialog = new TimePickerDialog(context,
				new TimePickerDialog.OnTimeSetListener() {
	                @Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	                	cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
	                	cal.set(Calendar.MINUTE, minute);
	                	m_dtmTarihSaat = cal.getTime();
	                }
				}
				, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
		
        // Kapaninca modal donguyu bitir
        datetimedialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	        @Override
	        public void onDismiss(final DialogInterface dialog)
	        {
	    		throw new RuntimeException();
	        }
        });
        datetimedialog.setTitle(title);
        datetimedialog.show();
        
	    try {
	        Looper.loop();
	    } catch (RuntimeException e2) { }
	    
	    // Geri don...
	    return m_dtmTarihSaat;
	}
	
	private static String m_strSeriNo = "";
	/**
	 * Tamam stores the edited text after passing it through etc_tools.SeriNoFormat. Kapat, back or
	 * an outside touch return seri_no unchanged.
	 */
	public static String SeriNo(final Context context, String title, String seri_no)
	{
		m_strSeriNo = seri_no;

		final EditText edtSeriNo = new EditText(context);
		edtSeriNo.setMaxLines(1);
		edtSeriNo.setText(seri_no);

		// Basligi, editText'i ver ve ekranda goster
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title);
		alertDialog.setView(edtSeriNo);
        alertDialog.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	m_strSeriNo = etc_tools.SeriNoFormat(edtSeriNo.getText().toString());
            }
        });
        alertDialog.setNegativeButton("Kapat", null);
		AlertDialog dlg = alertDialog.show();
		
        // Kapaninca modal donguyu bitir
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
	        @Override
	        public void onDismiss(final DialogInterface dialog)
	        {
	    		throw new RuntimeException();
	        }
	    });
	    
	    try {
	        Looper.loop();
	    } catch (RuntimeException e2) { }
	    
	    // Geri don
		return m_strSeriNo;
	}
	
	private static boolean m_blnBorc = true;
	/**
	 * Defaults to true (Borçlu). Only the Alacaklı button sets false, so back or an outside touch
	 * also yield true.
	 */
	public static boolean BorcAlacak(Context context, String title)
	{
		m_blnBorc = true;
		
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);

        // Alacak
        alertDialog.setPositiveButton("Alacaklı", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	m_blnBorc = false;
            }
        });
        // Borc
        alertDialog.setNegativeButton("Borçlu", null);

        // Ekrana getir
        final AlertDialog dlg = alertDialog.show();

        // Kapaninca modal donguyu bitir
	    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
	        @Override
	        public void onDismiss(final DialogInterface dialog)
	        {
	    		throw new RuntimeException();
	        }
	    });
	    
	    try {
	        Looper.loop();
	    } catch (RuntimeException e2) { }
	    
	    // Geri don...
	    return m_blnBorc;
	}
	
	private static boolean m_blnGiris = true;
	/**
	 * Defaults to true (Giriş). Only the Çıkış button sets false, so closing in any other way
	 * yields true.
	 */
	public static boolean GirisCikis(Context context, String title)
	{
		m_blnGiris = true;
		
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);

        // Cikis
        alertDialog.setPositiveButton("Çıkış", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	m_blnGiris = false;
            }
        });
        // Giris
        alertDialog.setNegativeButton("Giriş", null);

        // Ekrana getir
        final AlertDialog dlg = alertDialog.show();

        // Kapaninca modal donguyu bitir
	    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
	        @Override
	        public void onDismiss(final DialogInterface dialog)
	        {
	    		throw new RuntimeException();
	        }
	    });
	    
	    try {
	        Looper.loop();
	    } catch (RuntimeException e2) { }
	    
	    // Geri don...
	    return m_blnGiris;
	}
	
	private static String m_strText = "";
	/**
	 * max_length both caps the number of characters through LengthFilter and sets the width in
	 * ems. input_type <= 0 keeps the EditText default. The entered text is returned only on Tamam;
	 * otherwise text comes back.
	 */
	public static String Text(final Context context, String title, String text, int max_length, int input_type)
	{
		m_strText = text;

		final EditText edtText = new EditText(context);
		edtText.setMaxLines(1);
		edtText.setMaxEms(max_length);
		edtText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max_length) });
		if (input_type > 0)
			edtText.setInputType(input_type);
		edtText.setText(text);

		// Basligi, editText'i ver ve ekranda goster
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title);
		alertDialog.setView(edtText);
        alertDialog.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	m_strText = edtText.getText().toString();
            }
        });
        alertDialog.setNegativeButton("Kapat", null);
		AlertDialog dlg = alertDialog.show();
		
        // Kapaninca modal donguyu bitir
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
	        @Override
	        public void onDismiss(final DialogInterface dialog)
	        {
	    		throw new RuntimeException();
	        }
	    });
	    
	    try {
	        Looper.loop();
	    } catch (RuntimeException e2) { }
	    
	    // Geri don
		return m_strText;
	}

	/**
	 * Returns false at once, with no dialog, when no password is stored. It returns true only if
	 * Tamam is pressed with text equal to the stored value. A mismatch leaves m_blnEH false, and
	 * the button still closes the dialog.
	 */
	public static boolean Sifre(final Context context, String title)
	{
    	// Hazirliklar
    	m_strText = "";
    	m_blnEH = false;
    	
    	// Veritabanini ac
    	SQLiteDatabase mObjDB = new DBLocal(context).getReadableDatabase();
    	
    	// Sifreyi oku
    	Parametre mPRM = new Parametre(mObjDB, "pda.kullanici_sifre");
    	// m_strText temporarily holds the stored password so the click handler can compare against
    	// it.
    	m_strText = mPRM.getDeger().toString();
    	// The remember flag is on only when its stored value is exactly "1".
    	boolean blnHatirla = new Parametre(mObjDB, "pda.kullanici_hatirla").getDeger().equals("1");
    	
    	mObjDB.close();
    	
    	if (m_strText.isEmpty())
    		return false;

		final EditText edtText = new EditText(context);
		edtText.setMaxLines(1);
		edtText.setMaxEms(50);
		edtText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);	
		// With remember on, the field is prefilled, so pressing Tamam alone passes the check.
		if (blnHatirla)
			edtText.setText(m_strText);

		final CheckBox chkHatirla = new CheckBox(context);
		chkHatirla.setText("Şifreyi Hatırla");
		chkHatirla.setChecked(blnHatirla);

		// Basligi, editText'i ver ve ekranda goster
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title);
		
		// Layout hazirla
		LinearLayout lay = new LinearLayout(context);
		lay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		lay.setOrientation(LinearLayout.VERTICAL);
		lay.addView(edtText);
		lay.addView(chkHatirla);
		
		alertDialog.setView(lay);
        alertDialog.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// Sifre dogru mu
            	if (!m_strText.equals(edtText.getText().toString()))
            		return;
            	
            	// Dogru...
            	m_blnEH = true;
            	
            	// Sifreyi hatirla secimini kaydet
            	Parametre mPRM = new Parametre("pda.kullanici_hatirla");
            	mPRM.setBaslik("Şifreyi Hatırla");
        		if (chkHatirla.isChecked())
        			mPRM.setDeger("1");
        		else
        			mPRM.setDeger("0");
        		
        		// Veritabanini ac
            	SQLiteDatabase mObjDB = new DBLocal(context).getWritableDatabase();
                mPRM.Save(mObjDB);
                
                // Kapat
                mObjDB.close();
            }
        });
        alertDialog.setNegativeButton("Kapat", null);
		AlertDialog dlg = alertDialog.show();
		
        // Kapaninca modal donguyu bitir
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
	        @Override
	        public void onDismiss(final DialogInterface dialog)
	        {
	    		throw new RuntimeException();
	        }
	    });
	    
	    try {
	        Looper.loop();
	    } catch (RuntimeException e2) { }
	    
	    // Sifreyi bellekten temizle
	    m_strText = "";
	    
	    // Geri don
		return m_blnEH;
	}

	/**
	 * Shows a message and blocks until it is closed by Tamam, back or an outside touch. icon <= 0
	 * shows no icon, and nothing is returned.
	 */
	public static void Mesaj(Context context, String title, String message, int icon)
	{
		TextView mTV = new TextView(context);
		mTV.setText(message);
		
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setView(mTV);
        if (icon > 0)
            alertDialog.setIcon(icon);
        alertDialog.setPositiveButton("Tamam", null);

        // Ekrana getir
        final AlertDialog dlg = alertDialog.show();

        // Kapaninca modal donguyu bitir
	    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
	        @Override
	        public void onDismiss(final DialogInterface dialog)
	        {
	    		throw new RuntimeException();
	        }
	    });
	    
	    try {
	        Looper.loop();
	    } catch (RuntimeException e2) { }
	}
}
