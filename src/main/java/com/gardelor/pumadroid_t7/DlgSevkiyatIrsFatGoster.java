/*
 * Shows a shipment document found by its type and serial number, with its lines, fixed shipment
 * time, ETTN and a QR code of the ETTN, and prints it as an ESC/POS slip. The constructor calls
 * evrak_goster once, which fills lstData, the text views, objCari and lstCariStok from the local
 * database. The print button picks a Bluetooth or USB printer, then a worker thread calls
 * evrak_hazirla to build the bytes into the baFis field. The progress dialog's dismiss listener
 * sends those bytes, so printing only starts after the build. evrak_hazirla reads the serial, time
 * and ETTN back from the views and names each line with StokSaha.
 */
package com.gardelor.pumadroid_t7;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidmads.library.qrgenearator.QRGEncoder;

import com.gardelor.pumadroid_t7.lib.BluetoothPrinter;
import com.gardelor.pumadroid_t7.lib.Cari;
import com.gardelor.pumadroid_t7.lib.CariStokTanim;
import com.gardelor.pumadroid_t7.lib.CariStokTanimList;
import com.gardelor.pumadroid_t7.lib.DBLocal;
import com.gardelor.pumadroid_t7.lib.DlgModal;
import com.gardelor.pumadroid_t7.lib.EIrsaliye;
import com.gardelor.pumadroid_t7.lib.Islem;
import com.gardelor.pumadroid_t7.lib.IslemList;
import com.gardelor.pumadroid_t7.lib.USBPrinter;
import com.gardelor.pumadroid_t7.lib.escpos;
import com.gardelor.pumadroid_t7.lib.etc_tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DlgSevkiyatIrsFatGoster extends Dialog {

    private Context objContext = null;
    private Boolean blnCevrimIci = false;
    private Boolean blnEntegre = false;
    private String strEvrakTip    = "";
    private String strEvrakSNo   = "";

    private Bitmap bmpQRCode = null;

    private TextView txtSeriNo    = null;
    private TextView txtFiiliSevk  = null;
    private TextView txtETTN      = null;
    private ImageView imgQRCode   = null;
    private ListView lstKalem     = null;
    private Button btnYazdir      = null;
    private Button btnSeriNoQR    = null;

    /**
     * Set from the first shipment row read. With lstCariStok it supplies customer-specific stock
     * codes and names to StokSaha and the customer title to evrak_hazirla.
     */
    private Cari objCari = null;
    private CariStokTanimList lstCariStok = new CariStokTanimList();

    /**
     * Document lines built by evrak_goster; when empty, evrak_hazirla returns null and nothing is
     * printed.
     */
    private List<DatIrsFatKalem> lstData = new ArrayList<DatIrsFatKalem>();
    private AdpSevkiyatIrsFatKalem adpKalem = null;

    /**
     * Written by the print worker thread and read in the progress dialog's dismiss listener.
     */
    private byte[] baFis = null;

    public DlgSevkiyatIrsFatGoster(Context objContext, String strEvrakTip, String strEvrakSNo, Boolean blnCevrimIci) {
        super(objContext);
        setContentView(R.layout.dlg_sevkiyat_irsfat_goster);
        this.setTitle("Sevkiyat Evrak Görünüm");

        this.objContext   = objContext;
        this.strEvrakTip    = strEvrakTip;
        this.strEvrakSNo    = strEvrakSNo;
        this.blnCevrimIci = blnCevrimIci;

        txtSeriNo     = (TextView) findViewById(R.id.txtSeriNo);
        txtFiiliSevk   = (TextView) findViewById(R.id.txtFiiliSevk);
        txtETTN       = (TextView) findViewById(R.id.txtETTN);
        imgQRCode    = (ImageView) findViewById(R.id.imgQRCode);
        lstKalem   = (ListView)findViewById(R.id.lstKalem);
        btnYazdir = (Button)findViewById(R.id.btnYazdir);
        btnSeriNoQR = (Button)findViewById(R.id.btnSeriNoQR);

        // Older Android versions only accept ListView header views before setAdapter, so the
        // header goes in first.
        lstKalem.addHeaderView(getLayoutInflater().inflate(R.layout.hdr_irsfat_kalem, lstKalem, false));
        adpKalem = new AdpSevkiyatIrsFatKalem(this.objContext);
        lstKalem.setAdapter(adpKalem);

        evrak_goster();

        btnSeriNoQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty serial number opens no QR dialog.
                if (strEvrakSNo.isEmpty()) return;

                new DlgKareKod(objContext, "Evrak Seri No", strEvrakSNo).show();
            }
        });

        btnYazdir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Printer selection
                Hashtable<String, BluetoothDevice> hshPrinters = BluetoothPrinter.Liste();
                // A null Bluetooth list is treated as empty so the key loop below still runs.
                if (hshPrinters==null) hshPrinters = new Hashtable<String, BluetoothDevice>();

                ArrayList<String> lstPrinters = new ArrayList<String>();
                // A USB printer chosen elsewhere is offered first, under its selection key, when
                // one exists.
                if (!USBPrinter.selectedKey.equals("")) lstPrinters.add(USBPrinter.selectedKey);
                for (String item: hshPrinters.keySet()) lstPrinters.add(item);
                String strSecim = "";
                // With exactly one printer it is used without asking; otherwise the modal list
                // decides, and an empty answer cancels printing.
                if (lstPrinters.size() == 1) strSecim = lstPrinters.get(0);
                else strSecim = DlgModal.SecimListe(objContext, "Yazıcılar", lstPrinters, "");
                if (strSecim.equals("")) return;

                // The chosen name is matched against both sources; if a Bluetooth name equals the
                // USB key, both are set and the listener below uses Bluetooth.
                final BluetoothDevice printerBT = hshPrinters.containsKey(strSecim) ? hshPrinters.get(strSecim) : null;
                final UsbDevice       printerUSB = strSecim.equals(USBPrinter.selectedKey) ? USBPrinter.selectedDevice : null;

                final ProgressDialog dlgHazirla = ProgressDialog.show(objContext, "Sevkiyat Evrak", "Hazırlanıyor..");
                dlgHazirla.setCancelable(false);
                dlgHazirla.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface arg0) {
                        // Runs after the worker dismisses the dialog, so baFis holds the finished
                        // slip; null means there were no lines.
                        if (baFis == null)         return;
                        if (printerBT != null) {BluetoothPrinter.Yaz(printerBT, baFis, 1 ); return;}
                        if (printerUSB != null) {
                            try {
                                // USB errors are dropped and no other printer is tried.
                                USBPrinter.Print(objContext, printerUSB, baFis, 1 );
                                return;
                            } catch (Exception e) {return;}
                        }
                    }
                });
                Thread thThread = new Thread(){
                    public void run() {
                        // Built off the UI thread; the field, not a local, carries the bytes to
                        // the dismiss listener.
                        baFis = evrak_hazirla();
                        dlgHazirla.dismiss();
                    }
                };
                thThread.start();

            }
        });

    }

    //<editor-fold desc="Evrak Goster">
    private void evrak_goster() {

        // Everything shown is reset first, so an empty type or serial returns with a blank
        // document showing only the serial text.
        blnEntegre = false;
        bmpQRCode        = null;

        lstData.clear();

        txtSeriNo.setText(strEvrakSNo);
        txtFiiliSevk.setText("");
        txtETTN.setText("");
        imgQRCode.setImageBitmap(null);
        adpKalem.Clear();

        if ((strEvrakTip.equals(""))||(strEvrakSNo.equals(""))) return;

        String        strFiiliSevk = "";
        String        strETTN = "";
        SimpleDateFormat clsSDF = new SimpleDateFormat("dd.MM.yyyy HH:mm");

        SQLiteDatabase db = new DBLocal(objContext).getReadableDatabase();

        // Single quotes are doubled so a quote in the type or serial stays inside the SQL string
        // literal; KayitTip must start with Sevkiyat.
        String strSorgu = "KayitTip like 'Sevkiyat%' and EvrakTip='" + strEvrakTip.replace("'", "''") + "' and EvrakSeriNo='" + strEvrakSNo.replace("'", "''") +"'";
        // Only this one record is loaded; its type, customer, route and date then select the full
        // set of rows below.
        Islem objIslem = new Islem(); objIslem.Load(db, strSorgu);

        // Aynı cari, güzergah ve tarihe ait sevkiyat kayıtları
        String strSorguKayit = "KayitTip='" + objIslem.getKayitTip()
                             + "' and CariID=" + objIslem.getCariID()
                             + " and GuzergahID=" + objIslem.getGuzergahID()
                             + " and Tarih=" + etc_tools.DateToLong(objIslem.getTarih());

        IslemList lstIslem = new IslemList(db, strSorguKayit, "");
        for (Islem objRow: lstIslem.getList()) {

            // Customer and stock definitions come from the first row only, since the query fixes
            // CariID. Ordering by CariID puts the general CariID 0 definitions before this
            // customer's own, so StokSaha lets the customer's entries override them.
            if (objCari == null) {
                objCari = new Cari(db, objRow.getCariKod());
                lstCariStok.Load(db, "CariID=0 or CariID="+objCari.getID(), "CariID");
            }

            // Overwritten on each row, so the shown time is the last row's KayitZamani.
            strFiiliSevk = clsSDF.format(objRow.getKayitZamani());
            // Keeps the ETTN of the first row whose ETTN is not empty.
            if (strETTN.equals("")) strETTN = objRow.getETTN().toString();

            // Each row adds its lines to lstData; KalemDuzenle then adjusts the whole list once,
            // after the database is closed.
            DatIrsFatKalem.Sevkiyat(db, lstData, objRow);

        }
        db.close();

        DatIrsFatKalem.KalemDuzenle(lstData);
        blnEntegre = DatIrsFatKalem.Entegre(lstData);

        txtFiiliSevk.setText(strFiiliSevk);
        txtETTN.setText(strETTN);

        // The QR code is drawn only when an ETTN was found; a failed encode shows a toast and
        // leaves the image empty while the lines still load.
        if (!strETTN.equals("")) {
            // Drawn at 240 pixels as DlgKareKod does: the view has no width yet in the constructor.
            QRGEncoder qrgEncoder = new QRGEncoder(strETTN, null, "TEXT_TYPE", 240);
            try {
                bmpQRCode = qrgEncoder.encodeAsBitmap();
                imgQRCode.setImageBitmap(bmpQRCode);
            } catch (Exception e) {
                Toast.makeText(objContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        adpKalem.Load(lstData);
    }
    //</editor-fold>

    //<editor-fold desc="StokSaha">
    private String StokSaha(DatIrsFatKalem objRow) {
        // Builds the printed stock label for one document line.
        if (objRow==null) return "";

        String strStokKod = "";
        String strStokIsim = "";


        // Each matching definition is checked in list order and non-empty values overwrite earlier
        // ones, so a customer-specific code or name replaces a general one.
        for (CariStokTanim objCariStok: lstCariStok.getList())
            if (objCariStok.getStokID().equals(objRow.StokID)) {
                if (!objCariStok.getStokKod().equals("")) strStokKod = objCariStok.getStokKod().toString();
                if (!objCariStok.getStokIsim().equals("")) strStokIsim = objCariStok.getStokIsim().toString();
            }

        // Example: a match with code A12 and an empty name, on a line named Süt, gives A12 - Süt;
        // with no code the label is just the name.
        if (strStokIsim.equals("")) strStokIsim = objRow.StokIsim;
        if (strStokKod.equals("")) return strStokIsim;
        else return (strStokKod + " - " + strStokIsim);

    }
    //</editor-fold>

    //<editor-fold desc="Evrak Hazırla">
    private byte[] evrak_hazirla() {
        // No lines gives null, which the dismiss listener treats as nothing to print.
        if (lstData.isEmpty()) return null;

        // Values come from the views filled by evrak_goster instead of being queried again.
        String strETTN = txtETTN.getText().toString();
        String strFiiliSevk = txtFiiliSevk.getText().toString();

        // Each escpos call receives the bytes built so far and its result replaces them, so the
        // call order sets the slip's layout.
        byte[] baFis = escpos.Cmd(null, "init");
        // The issuer block is printed only when EIrsaliye.common is set; otherwise the slip starts
        // at the customer title.
        if (EIrsaliye.common!=null) {
            baFis = escpos.Mode(baFis, true, true, false, false, false);
            baFis = escpos.Print(baFis, etc_tools.TR2EN("DÜZENLEYEN FİRMA"), 0, 0, true);
            baFis = escpos.Feed(baFis, (byte) 1, false);
            // The firm title is split by TextLine at 40 characters and empty lines are skipped.
            for (String strLine: etc_tools.TextLine(EIrsaliye.common.Bilgi("FirmaUnvan"), 40)) if (!strLine.isEmpty()) baFis = escpos.Print(baFis, etc_tools.TR2EN(strLine), 0, 0, true);
            baFis = escpos.Print(baFis, EIrsaliye.common.Bilgi("FirmaVKN"), 1, 40, true);

            baFis = escpos.Mode(baFis, true, true, false, false, false);
            // Labels and values switch between two Mode settings that differ in one flag, so each
            // label is styled apart from its value.
            baFis = escpos.Print(baFis, "Plaka      : ", 0, 0, false);
            baFis = escpos.Mode(baFis, true, false, false, false, false);
            baFis = escpos.Print(baFis, etc_tools.TR2EN(EIrsaliye.common.Bilgi("AracPlaka")) , 0, 0, true);

            baFis = escpos.Mode(baFis, true, true, false, false, false);
            baFis = escpos.Print(baFis, "Surucu     : ", 0, 0, false);
            baFis = escpos.Mode(baFis, true, false, false, false, false);
            baFis = escpos.Print(baFis, etc_tools.TR2EN(EIrsaliye.common.Bilgi("Surucu")) , 0, 0, true);

            baFis = escpos.Mode(baFis, true, true, false, false, false);
            baFis = escpos.Print(baFis, "Surucu TCKN: ", 0, 0, false);
            baFis = escpos.Mode(baFis, true, false, false, false, false);
            baFis = escpos.Print(baFis, etc_tools.TR2EN(EIrsaliye.common.Bilgi("SurucuTCKN")) , 0, 0, true);

            baFis = escpos.Feed(baFis, (byte) 3, false);
        }

        baFis = escpos.Mode(baFis, true, true, false, false, false);
        baFis = escpos.Print(baFis, etc_tools.TR2EN("CARİ ÜNVAN"), 0, 0, true);
        baFis = escpos.Feed(baFis, (byte) 1, false);
        // objCari comes from evrak_goster, set while reading the same rows that fill lstData.
        baFis = escpos.Print(baFis, etc_tools.TR2EN(objCari.getResmiUnvan().toUpperCase()), 0, 0, true);
        baFis = escpos.Feed(baFis, (byte) 1, false);

        baFis = escpos.Mode(baFis, true, true, false, false, false);
        baFis = escpos.Print(baFis, "Seri No    : ", 0, 0, false);
        baFis = escpos.Mode(baFis, true, false, false, false, false);
        baFis = escpos.Print(baFis, etc_tools.TR2EN(strEvrakSNo) , 0, 0, true);

        baFis = escpos.Mode(baFis, true, true, false, false, false);
        baFis = escpos.Print(baFis, "Fiili Sevk : ", 0, 0, false);
        baFis = escpos.Mode(baFis, true, false, false, false, false);
        baFis = escpos.Print(baFis, strFiiliSevk , 0, 0, true);

        baFis = escpos.Mode(baFis, true, true, false, false, false);
        baFis = escpos.Print(baFis, "ETTN       : ", 0, 0, false);
        baFis = escpos.Mode(baFis, true, false, false, false, false);
        baFis = escpos.Print(baFis, strETTN , 0, 0, true);

        baFis = escpos.Feed(baFis, (byte) 1, false);

        // Column widths match the dashed line below: 20, 10 and 8 characters, separated by single
        // spaces and ended by an explicit newline.
        baFis = escpos.Print(baFis, "Stok", 0, 20, false);
        baFis = escpos.Print(baFis, " ", 0, 0, false);
        baFis = escpos.Print(baFis, "Sevk", 2, 10, false);
        baFis = escpos.Print(baFis, " ", 0, 0, false);
        baFis = escpos.Print(baFis, "Birim", 1, 8, false);
        baFis = escpos.Print(baFis, "\n", 0, 0, false);

        baFis = escpos.Print(baFis, "--------------------", 0, 20, false);
        baFis = escpos.Print(baFis, " ", 0, 0, false);
        baFis = escpos.Print(baFis, "----------", 2, 10, false);
        baFis = escpos.Print(baFis, " ", 0, 0, false);
        baFis = escpos.Print(baFis, "--------", 2, 8, false);
        baFis = escpos.Print(baFis, "\n", 0, 0, false);

        for(DatIrsFatKalem objKalem: lstData) {

            String strIsim = StokSaha(objKalem);
            // Labels longer than 19 characters are cut to fit the stock column; a 25-character
            // label prints as its first 18 characters.
            if (strIsim.length() > 19) strIsim = strIsim.substring(0, 18);
            baFis = escpos.Print(baFis, etc_tools.TR2EN(strIsim), 0, 20, false);
            baFis = escpos.Print(baFis, " ", 0, 0, false);
            // Each quantity is formatted with that line's own decimal count, Ondalik1.
            baFis = escpos.Print(baFis, etc_tools.FormatDouble(objKalem.Miktar1, objKalem.Ondalik1), 2, 10, false);
            baFis = escpos.Print(baFis, " ", 0, 0, false);
            baFis = escpos.Print(baFis, etc_tools.TR2EN(objKalem.Birim1), 1, 8, false);
            baFis = escpos.Print(baFis, "\n", 0, 0, false);
        }

        // Blank lines are fed before and after the two signature captions, leaving room to sign.
        baFis = escpos.Feed(baFis, (byte) 3, false);

        baFis = escpos.Mode(baFis, true, true, false, false, false);
        baFis = escpos.Print(baFis, "TESLIM EDEN", 0, 0, false);
        baFis = escpos.Print(baFis, "                  ", 0, 0, false);
        baFis = escpos.Print(baFis, "TESLIM ALAN", 0, 0, true);
        baFis = escpos.Feed(baFis, (byte) 5, false);

        return baFis;
    }
    //</editor-fold>
}
