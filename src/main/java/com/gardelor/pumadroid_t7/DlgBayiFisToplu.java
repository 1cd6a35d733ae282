/*
 * Lets the user print dealer slips in bulk for one route and date, sending them to a network
 * printer over a plain TCP socket. The constructor wires the views and calls CariListe. CariListe
 * fills m_lstCari with the route's customers that have transactions on that date, shows them all
 * ticked and loads the last used printer address. The print button runs FisHazirla, which fixes
 * the options, then on a worker thread builds each ticked customer's slip with BayiFisi.Fis and
 * sends it through FisYaz. FisYaz stores the printer address only after a send succeeds, so
 * CariListe offers it next time.
 */
package com.gardelor.pumadroid_t7;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.gardelor.pumadroid_t7.lib.Cari;
import com.gardelor.pumadroid_t7.lib.CariList;
import com.gardelor.pumadroid_t7.lib.DBLocal;
import com.gardelor.pumadroid_t7.lib.Guzergah;
import com.gardelor.pumadroid_t7.lib.GuzergahList;
import com.gardelor.pumadroid_t7.lib.Parametre;
import com.gardelor.pumadroid_t7.lib.escpos;
import com.gardelor.pumadroid_t7.lib.etc_tools;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DlgBayiFisToplu extends Dialog {

    private Context      m_objContext = null;
    private Date         m_dtmTarih   = null;
    /**
     * Route whose customers are listed; zero or less makes CariListe show an empty list.
     */
    private long         m_lngGuzergahID = 0;
    /**
     * Customers in route order, rebuilt by CariListe and looked up by code when printing.
     */
    private CariList     m_lstCari    = null;
    private EditText     m_txtYaziciIP = null;
    private ListView     m_lsvCari     = null;
    private CheckBox     m_chkDetay    = null;
    private CheckBox     m_chkToplam   = null;
    private CheckBox     m_chkCiftNusha   = null;
    private CheckBox     m_chkTutar    = null;
    private Button       m_btnFisBas  = null;
    private Button       m_btnKapat   = null;

    public DlgBayiFisToplu(Context objContext, Date dtmTarih, long lngGuzergahID) {
        super(objContext);
        setContentView(R.layout.dlg_bayi_fis_toplu);

        m_objContext = objContext;
        m_dtmTarih = dtmTarih;
        m_lngGuzergahID = lngGuzergahID;

        m_txtYaziciIP = (EditText) findViewById(R.id.txtYaziciIP);
        m_chkDetay    = (CheckBox) findViewById(R.id.chkDetay);
        m_chkToplam   = (CheckBox) findViewById(R.id.chkToplam);
        m_chkCiftNusha   = (CheckBox) findViewById(R.id.chkCiftNusha);
        m_chkTutar    = (CheckBox) findViewById(R.id.chkTutar);
        m_btnFisBas  = (Button) findViewById(R.id.btnFisBas);
        m_btnKapat   = (Button) findViewById(R.id.btnKapat);
        m_lsvCari = (ListView) findViewById(R.id.lsvCari);

        // Runs before the click listeners are set, so the list and saved printer address are in
        // place when the dialog first appears.
        CariListe();

        m_btnKapat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DlgBayiFisToplu.this.dismiss();
            }
        });

        m_btnFisBas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FisHazirla();
            }
        });

    }

    //<editor-fold desc="Cari Liste">
    private void CariListe() {

        // Reusing or clearing the list and dropping the adapter first means the early return below
        // leaves an empty list view instead of stale customers.
        if (m_lstCari == null) m_lstCari = new CariList();
        else                   m_lstCari.clear();
        m_lsvCari.setAdapter(null);

        if ((m_objContext==null) || (m_dtmTarih==null) || (m_lngGuzergahID<=0)) return;

        GuzergahList lstOkunan;

        HashMap<String, Boolean> hshSecim = new HashMap<String, Boolean>();

        SQLiteDatabase db = new DBLocal(m_objContext).getReadableDatabase();

        // Printer address saved by an earlier successful send in FisYaz, shown so it need not be
        // typed again.
        Parametre objParametre = new Parametre(db, "fis.yazici_ip");
        m_txtYaziciIP.setText(objParametre.getDeger());

        lstOkunan = new GuzergahList();
        // Keeps this route's rows whose CariID has at least one Islem with a positive CariID and a
        // Tarih that, read as text, starts with the first eight characters of the date's
        // DateToLong value, ordered by SiraNo.
        lstOkunan.Load(db, "ID="+m_lngGuzergahID+" and CariID in (select distinct CariID from Islem where CariID>0 and cast(Tarih as text) like '"+ etc_tools.DateToLong(m_dtmTarih).toString().substring(0, 8) +"%')", "SiraNo");
        for (Guzergah row: lstOkunan.getList()) {
            Cari objCari = new Cari(db, row.getCariKod());
            m_lstCari.add(objCari);
            // Every listed customer starts ticked; the map is keyed by customer code, the same key
            // FisHazirla uses to find customers again.
            hshSecim.put(objCari.getKod(), true);
        }
        db.close();
        m_lsvCari.setAdapter(new AdpSecim(m_objContext, hshSecim, 0));
    }
    //</editor-fold>

    //<editor-fold desc="Fiş Hazırla">
    private void FisHazirla() {
        // Options are read on the UI thread into finals, so the worker sees fixed values even if
        // the boxes change while printing.
        final String strYaziciIP = m_txtYaziciIP.getText().toString().trim().toString();
        final boolean blnDetay      = m_chkDetay.isChecked();
        final boolean blnToplam     = m_chkToplam.isChecked();
        final boolean blnCiftNusha  = m_chkCiftNusha.isChecked();
        final boolean blnTutar      = m_chkTutar.isChecked();

        // No customers, no adapter or nothing ticked returns before any progress dialog opens.
        if (m_lstCari.getList().isEmpty()) return;

        if (m_lsvCari.getAdapter() == null)       return;

        final ArrayList<String> lstSecim = ((AdpSecim) m_lsvCari.getAdapter()).SecimListe();
        if (lstSecim.isEmpty()) return;

        // Not cancelable, so the user cannot leave while the worker is still sending slips.
        final ProgressDialog dlgPD = ProgressDialog.show(m_objContext, "Bayi Fişi (Toplu)", "Hazırlanıyor..");
        dlgPD.setCancelable(false);
        dlgPD.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface arg0) {
            }
        });

        Thread thThread = new Thread() {
            public void run() {
                // Copy count for FisYaz: 2 when the double-copy box is ticked, otherwise 1.
                int intNusha = blnCiftNusha ? 2: 1;
                for (String strKod: lstSecim) {
                    Cari objCari = m_lstCari.get(strKod);
                    // A ticked code with no matching customer is skipped instead of ending the
                    // batch.
                    if (objCari==null) continue;

                    DatBayiFisi objDat = new DatBayiFisi(m_objContext, objCari, m_dtmTarih);
                    byte[] baFis = BayiFisi.Fis(null, objDat, -1, blnDetay, blnToplam, blnTutar);
                    // Each customer gets its own connection in FisYaz, so a failed send loses only
                    // that customer's slip.
                    FisYaz(strYaziciIP, intNusha, baFis);
                }
                // Reached after every customer has been tried, whether the sends succeeded or not.
                dlgPD.dismiss();
            }
        };
        thThread.start();
    }
    //</editor-fold>

    //<editor-fold desc="Fiş Yaz">
    private void FisYaz(String strYaziciIP, int intNusha, byte[] baFis) {
        // Empty address, missing or empty data, or a non-positive copy count make the call do
        // nothing, and nothing is saved.
        if (strYaziciIP.isEmpty()) return;
        if (baFis==null)           return;
        if (baFis.length <= 0)     return;
        if (intNusha <= 0)         return;

        Socket socDevice = new Socket();
        InetSocketAddress objAdres = new InetSocketAddress(strYaziciIP, 9100);
        OutputStream stmData;

        try {
            // Connecting waits at most 3000 ms and later reads time out after 10000 ms; the port
            // is fixed at 9100.
            socDevice.connect(objAdres, 3000);
            socDevice.setSoTimeout(10000);
            stmData = socDevice.getOutputStream();

            // Each copy is the full slip followed by the cut command, so two copies send slip,
            // cut, slip, cut.
            for (int po = 1; po <= intNusha; po++) {

                stmData.write(baFis);
                stmData.flush();

                stmData.write(escpos.Cut(null, false, false));
                stmData.flush();

            }
            stmData.close();
            socDevice.close();
        } catch (Exception ex) {
            try { socDevice.close(); } catch (Exception ex2) { }
            return;
        }

        // Saving only after a successful send means an address that fails is never stored.
        SQLiteDatabase db = new DBLocal(m_objContext).getWritableDatabase();
        Parametre objParametre = new Parametre(db, "fis.yazici_ip");
        objParametre.setBaslik("Fiş Yazıcı IP");
        objParametre.setDeger(strYaziciIP);
        objParametre.Save(db);
        db.close();
    }
    //</editor-fold>

} // public class DlgBayiFisToplu extends Dialog
