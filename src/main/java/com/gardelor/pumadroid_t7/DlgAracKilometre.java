/*
 * Shows and edits the vehicle km record of one date and sevk number in a dialog. The constructor
 * loads the record through a readable database, fills the fields and disables editing when the
 * record is already integrated. The km values change only through the numeric pad that KmGir
 * opens. They are held in m_dblGidis and m_dblDonus and are not read back from the text fields.
 * Kaydet writes the held values and the note through a writable database, clears the integration
 * flag and closes the dialog. Kapat closes it without writing anything.
 */
package com.gardelor.pumadroid_t7;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.gardelor.pumadroid_t7.lib.AracKilometre;
import com.gardelor.pumadroid_t7.lib.DBLocal;
import com.gardelor.pumadroid_t7.lib.DlgNumeric;
import com.gardelor.pumadroid_t7.lib.etc_tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Vehicle km of one date and sevk number (AracKilometre row): outbound and return km and a note.
 * A row already sent to the server (Entegrasyon) is shown read-only.
 */
public class DlgAracKilometre extends Dialog {

    private Context       m_objContext  = null;
    private AracKilometre m_objKm       = null;
    /**
     * These two values are what Kaydet saves, while the two EditTexts only display them. Without
     * them, the typed-looking text would have to be parsed back into numbers.
     */
    private Double        m_dblGidis    = 0.0;
    private Double        m_dblDonus    = 0.0;
    private EditText      m_txtGidis    = null;
    private EditText      m_txtDonus    = null;
    private EditText      m_txtAciklama = null;
    private Button        m_btnKaydet   = null;
    private Button        m_btnKapat    = null;

    public DlgAracKilometre(Context objContext, Date dtmTarih, int intSevkNo) {
        super(objContext);
        setContentView(R.layout.dlg_arac_kilometre);

        m_objContext = objContext;

        // Sevk no 0 is "Toplu" in the menu's spinner.
        setTitle("Araç Km " + new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(dtmTarih) + " - " + (intSevkNo == 0 ? "Toplu" : "Sevk " + intSevkNo));

        m_txtGidis    = (EditText) findViewById(R.id.txtGidis);
        m_txtDonus    = (EditText) findViewById(R.id.txtDonus);
        m_txtAciklama = (EditText) findViewById(R.id.txtAciklama);
        m_btnKaydet   = (Button) findViewById(R.id.btnKaydet);
        m_btnKapat    = (Button) findViewById(R.id.btnKapat);

        // Kayıt yoksa boş satır, anahtarı tarih ve sevk no
        SQLiteDatabase db = new DBLocal(m_objContext).getReadableDatabase();
        m_objKm = new AracKilometre(db, dtmTarih, intSevkNo);
        db.close();

        m_dblGidis = m_objKm.getGidis();
        m_dblDonus = m_objKm.getDonus();
        // Km is shown with zero decimal places, while the full double stays in m_dblGidis and
        // m_dblDonus.
        m_txtGidis.setText(etc_tools.FormatDouble(m_dblGidis, 0));
        m_txtDonus.setText(etc_tools.FormatDouble(m_dblDonus, 0));
        m_txtAciklama.setText(m_objKm.getAciklama());

        // Km değerleri klavyeyle değil DlgNumeric ile girilir
        m_txtGidis.setInputType(InputType.TYPE_NULL);
        m_txtDonus.setInputType(InputType.TYPE_NULL);

        // Entegre edilmiş kayıt değiştirilemez
        boolean blnAktif = !m_objKm.getEntegrasyon();
        // A disabled field gets no clicks, so for an integrated record the numeric pad cannot be
        // opened either.
        m_txtGidis.setEnabled(blnAktif);
        m_txtDonus.setEnabled(blnAktif);
        m_txtAciklama.setEnabled(blnAktif);
        m_btnKaydet.setEnabled(blnAktif);

        m_txtGidis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KmGir(true);
            }
        });

        m_txtDonus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KmGir(false);
            }
        });

        m_btnKaydet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The km come from the held doubles, and only the note is taken from its text
                // field.
                m_objKm.setGidis(m_dblGidis);
                m_objKm.setDonus(m_dblDonus);
                m_objKm.setAciklama(m_txtAciklama.getText().toString());
                // Veri entegrasyonu gönderilmemiş satırları yollar
                m_objKm.setEntegrasyon(false);

                // A new writable database is opened for each save and closed once Save returns.
                SQLiteDatabase db = new DBLocal(m_objContext).getWritableDatabase();
                m_objKm.Save(db);
                db.close();

                // The dialog closes only after the row has been written, so the caller sees the
                // saved values when the dialog is dismissed.
                DlgAracKilometre.this.dismiss();
            }
        });

        m_btnKapat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DlgAracKilometre.this.dismiss();
            }
        });
    }

    //<editor-fold desc="Km Gir">
    private void KmGir(final boolean blnGidis) {
        // blnGidis chooses which held value and which field receive the pad's result. The same
        // method serves both km fields.
        final DlgNumeric dlg = new DlgNumeric(m_objContext, 0);
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Sadece OK değeri değiştirir
                if (!dlg.m_blnOK) return;

                if (blnGidis) {
                    // The current value is passed to getNumber and is replaced by what it returns.
                    // The field then shows the pad's own text for that new value.
                    m_dblGidis = dlg.getNumber(m_dblGidis);
                    m_txtGidis.setText(dlg.getNumberText(m_dblGidis));
                } else {
                    m_dblDonus = dlg.getNumber(m_dblDonus);
                    m_txtDonus.setText(dlg.getNumberText(m_dblDonus));
                }
            }
        });
        // The title names the km being entered, because a single pad routine serves both fields.
        dlg.setTitle(blnGidis ? "Gidiş Km" : "Dönüş Km");
        dlg.show();
    }
    //</editor-fold>

} // public class DlgAracKilometre extends Dialog
