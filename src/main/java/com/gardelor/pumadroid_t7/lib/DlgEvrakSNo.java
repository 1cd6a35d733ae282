package com.gardelor.pumadroid_t7.lib;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.gardelor.pumadroid_t7.R;

/**
 * Asks for a document series and number. The series is pre-filled from the most recent number
 * stored in Islem for the same EvrakTip.
 */
public class DlgEvrakSNo extends Dialog {

	// Bana gelen context
	private Context m_objContext = null;

	// Tamama bastık mı ?
	private boolean m_blnTamam = false;

	// İstenilen seri no
	private String m_strEvrakSNo = "";

	private String m_strEvrakTip = "";

	// Dialog ekran input alanlarının nesneleri
	private EditText txtSeri = null;
	private EditText txtNo = null;

	private Button btnYeni = null;
	private Button btnTamam = null;
	private Button btnKapat = null;

	// Kurucu metod
	public DlgEvrakSNo(final Context context, String strEvrakTip) {

		// Parent nesneye mesajı yolla
		super(context);

		m_objContext = context;

		m_strEvrakTip = strEvrakTip;

		String strSeri = "";

		// İrsaliye veya fatura seri no mu alınıyor
		final boolean blnIrsFat = m_strEvrakTip.startsWith("Irsaliye") || m_strEvrakTip.startsWith("Fatura");

		// Layout dosyasını kullan
		if (blnIrsFat)
			setContentView(R.layout.dlg_irsfat_sno);
		else
			setContentView(R.layout.dlg_evraksno);

		txtSeri = (EditText) findViewById(R.id.txtSeri);
		txtNo = (EditText) findViewById(R.id.txtNo);

		btnYeni = (Button) findViewById(R.id.btnYeni);
		btnTamam = (Button) findViewById(R.id.btnTamam);
		btnKapat = (Button) findViewById(R.id.btnKapat);

		// Başlık
		String strBaslik = "Evrak Seri No";
		// The title uses exact type names. Another Irsaliye or Fatura type keeps "Evrak Seri No"
		// even though it gets the invoice layout.
		strBaslik = m_strEvrakTip.equals("Irsaliye620") ? "Sat\u0131\u015f \u0130rsaliyesi" : strBaslik;
		strBaslik = m_strEvrakTip.equals("Fatura620") ? "Sat\u0131\u015f Faturas\u0131" : strBaslik;
		strBaslik = m_strEvrakTip.equals("Makbuz") ? "Tahsilat Makbuzu" : strBaslik;

		setTitle(strBaslik);

		// Veritabanına bağlanalım
		SQLiteDatabase objDBLocal = new DBLocal(m_objContext).getReadableDatabase();

		// Son evrak seri no alınıyor
		Cursor objCursor = objDBLocal.rawQuery(

				"select EvrakSeriNo from Islem where EvrakTip=? " +
						"order by EvrakTarih desc,EvrakSeriNo desc limit 1;", new String[] { m_strEvrakTip });

		// Kayıt var mı, boş mu ?
		if (objCursor.moveToFirst() && objCursor.getString(0) != null)
		{
			// A stored number shorter than 3 (or 2) characters is padded with spaces.
			if (blnIrsFat)
				strSeri = (objCursor.getString(0) + "   ").substring(0, 3);
			else
				strSeri = (objCursor.getString(0) + "  ").substring(0, 2);	
		}
		else
			// Seri no başlangıçta boşluk koyalım
			strSeri = "  ";

		objCursor.close();

		// Veritabanını kapatalım
		objDBLocal.close();

		// Textbox'u güncelleyelim
		txtSeri.setText(strSeri);

		// Butonları ekleyelim
		btnTamam.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Tamam() returns true only after this button. Closing any other way leaves
				// EvrakSNo() as an empty string.
				m_blnTamam = true;

				if (blnIrsFat)
				{
					// Series and number are joined before formatting, e.g. series "AB" and number
					// "123" go in as "AB123".
					m_strEvrakSNo = txtSeri.getText().toString() +
							txtNo.getText().toString();
					m_strEvrakSNo = etc_tools.irsfat_format(m_strEvrakSNo);
				}
				else
				{
					m_strEvrakSNo = txtSeri.getText().toString() +
							txtNo.getText().toString();
					m_strEvrakSNo = etc_tools.serino_format(m_strEvrakSNo);
				}

				// Kapat
				if (isShowing()) dismiss();
			}
		});

		btnKapat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Kapat
				if (isShowing()) dismiss();
			}
		});

		// Yeni butonu kullanılmıyor
		btnYeni.setEnabled(false);
		btnYeni.setVisibility(android.view.View.INVISIBLE);
	}

	// Getters public
	// --------------
	public boolean Tamam()
	{
		return m_blnTamam;
	}

	public String EvrakSNo()
	{
		return m_strEvrakSNo;
	}

	// Dialog metodları
	// -------------------------------------------
	@Override
	public void dismiss() {

		super.dismiss();
	}

	@Override
	public boolean isShowing() {

		return super.isShowing();
	}

	@Override
	public void show() {

		super.show();
	}
}
