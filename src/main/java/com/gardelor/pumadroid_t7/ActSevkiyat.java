/*
 * Runs the shipment screen for one route and day. The user steps through the route's dealers, and
 * for the selected one the screen shows its lines, totals, collection and balance, records
 * deliveries of integrated orders, creates or shows an e-waybill or opens invoicing, and prints a
 * dealer receipt. init_activity reads parameters and builds the dealer list. BayiSecim resets the
 * view and starts an adapter load, whose callbacks call BayiSevkiyatDurum to compute totals and
 * lock state from the local database. Integration, serial fetch and saving run on worker threads
 * while the UI thread waits in a nested Looper.loop.
 */
package com.gardelor.pumadroid_t7;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardelor.pumadroid_t7.lib.BluetoothPrinter;
import com.gardelor.pumadroid_t7.lib.Cari;
import com.gardelor.pumadroid_t7.lib.CariList;
import com.gardelor.pumadroid_t7.lib.DBLocal;
import com.gardelor.pumadroid_t7.lib.DlgCariSecim;
import com.gardelor.pumadroid_t7.lib.DlgEvrakSNo;
import com.gardelor.pumadroid_t7.lib.DlgKonum;
import com.gardelor.pumadroid_t7.lib.DlgModal;
import com.gardelor.pumadroid_t7.lib.DlgNumeric;
import com.gardelor.pumadroid_t7.lib.EIrsaliye;
import com.gardelor.pumadroid_t7.lib.Guzergah;
import com.gardelor.pumadroid_t7.lib.GuzergahList;
import com.gardelor.pumadroid_t7.lib.Islem;
import com.gardelor.pumadroid_t7.lib.IslemBilgi;
import com.gardelor.pumadroid_t7.lib.IslemList;
import com.gardelor.pumadroid_t7.lib.Parametre;
import com.gardelor.pumadroid_t7.lib.SevkiyatEntegrasyon;
import com.gardelor.pumadroid_t7.lib.SevkiyatPrm;
import com.gardelor.pumadroid_t7.lib.USBPrinter;
import com.gardelor.pumadroid_t7.lib.etc_tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Holds the selected dealer's state in fields that click handlers, adapter callbacks and worker
 * threads all read and write. The UI thread waits for the worker before reading its result, except
 * in the receipt print path, where printing happens in a dismiss listener.
 */
public class ActSevkiyat extends Activity {

    private Bundle bndPrm = null;
    /**
     * BayiListele fills Cariler and lstBayiIsim together, so one index, SeciliCariInd, addresses
     * the same dealer in both; -1 means none chosen yet.
     */
    private CariList Cariler = new CariList();
    private int SeciliCariInd = -1;
    private Cari SeciliCari = new Cari();
    private Guzergah SeciliGuzergah = new Guzergah();
    /**
     * dblTutar is the current shipment number's amount, while dblToplamTutar and dblToplamTahsilat
     * cover every shipment of the day for the dealer. BayiSevkiyatDurum rebuilds them on a full
     * load and shifts them by the adapter's delta otherwise.
     */
    private double dblBakiye, dblTahsilat, dblTutar, dblToplamTutar, dblToplamTahsilat;
    private ArrayList<String> lstBayiIsim = new ArrayList<>();
    /**
     * Receipt bytes built on a worker thread in BayiFisKes and read by the progress dialog's
     * dismiss listener; reset to null at the start of each print request so a failed build prints
     * nothing.
     */
    private byte[] baFis;

    // Seçili bayinin işlemlerinden entegre edilmiş olan var mı?
    private Boolean blnEntegrasyon;
    /**
     * blnMakbuzSNo comes from the launch extras; blnFisEntegrasyon and blnCevrimIci come from
     * local parameters in init_activity.
     */
    private Boolean blnMakbuzSNo = false, blnFisEntegrasyon = false, blnCevrimIci = false;
    /**
     * Waybill serial taken from the adapter when its document type is Irsaliye620. Empty means the
     * waybill button creates a new e-waybill; non-empty means it shows the existing one.
     */
    private String strIrsaliyeSNo;
    /**
     * Error text set by the worker thread in IrsaliyeNoGuncelle; a non-empty value after the wait
     * means the serial update failed.
     */
    private String strSonucMesaj = "";
    private Long lngKullaniciID;
    private Date dateSevkiyat;
    private Integer intSevkNo;

    private TextView lblBakiye, lblTutar, lblToplamTutar, lblToplamTahsilat, lblMakbuzSNo;
    private TextView txtBayi;
    private EditText txtTahsilat, txtMakbuzSNo;
    private Button btnBayiGeri, btnBayiIleri, btnBayiKonum, btnBayiFis, btnBayiAnaliz;
    private Button btnSevkiyatSorgu, btnSiparisTeslim, btnIrsFatKes, btnIslemlerBayi;
    private ListView lstSevkiyat;

    /**
     * True from the moment BayiSecim starts an adapter load until onLoadComplete; while true,
     * dealer navigation and reselection are ignored.
     */
    private boolean blnBayiSecim;
    /**
     * Result of the last integration run, written by a worker thread and read after the nested
     * loop ends. Cleared at each waybill click so the offline path saves it as false.
     */
    private boolean blnSevkiyatEntegre;
    private AdpSevkiyat adpSevkiyat;
    private SevkiyatEntegrasyon objSevkiyatCI;
    /**
     * Outcome of saving the e-waybill record on the worker thread, read once the wait ends.
     */
    private boolean blnSonuc;
    private String strDeviceID;
    private String strSunucu;
    /**
     * Start number received from the server in IrsaliyeNoGuncelle, used as the serial in online
     * mode.
     */
    private long lngGuncelIrsSNo;
    /**
     * Actual dispatch time stored with the e-waybill. It is set to the current time, then replaced
     * by the server's value when the online serial update succeeds.
     */
    private Date dateFiiliSevk;
    private Timer tmrSureKontrol;
    /**
     * Time of the last user interaction in milliseconds, refreshed by onUserInteraction and
     * compared by the idle timer.
     */
    private long lngLastOp = System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sevkiyat);

        objSevkiyatCI = new SevkiyatEntegrasyon(this);

        blnEntegrasyon = false;
        strIrsaliyeSNo = "";
        lngKullaniciID = (long) 0;
        dateSevkiyat = new Date();
        intSevkNo = 0;
        blnSevkiyatEntegre = false;
        baFis = null;
        strDeviceID = "";
        strSunucu = "";
        lngGuncelIrsSNo = 0;
        dateFiiliSevk = null;
        tmrSureKontrol = null;

        lblBakiye = findViewById(R.id.lblBakiye);
        lblTutar = findViewById(R.id.lblTutar);
        lblToplamTutar = findViewById(R.id.lblToplamTutar);
        lblToplamTahsilat = findViewById(R.id.lblToplamTahsilat);
        lblMakbuzSNo = findViewById(R.id.lblMakbuzSNo);
        txtBayi = findViewById(R.id.txtBayi);
        txtTahsilat = findViewById(R.id.txtTahsilat);
        txtMakbuzSNo = findViewById(R.id.txtMakbuzSNo);
        btnBayiGeri = findViewById(R.id.btnBayiGeri);
        btnBayiIleri = findViewById(R.id.btnBayiIleri);
        btnBayiKonum = findViewById(R.id.btnBayiKonum);
        btnBayiFis = findViewById(R.id.btnBayiFis);
        btnSiparisTeslim = findViewById(R.id.btnSiparisTeslim);
        btnIrsFatKes = findViewById(R.id.btnIrsFatKes);
        btnIslemlerBayi = findViewById(R.id.btnIslemlerBayi);
        btnSevkiyatSorgu = findViewById(R.id.btnSevkiyatSorgu);
        btnBayiAnaliz = findViewById(R.id.btnBayiAnaliz);
        lstSevkiyat = findViewById(R.id.lstSevkiyat);

        // Header ekle
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.hdr_sevkiyat, lstSevkiyat, false);
        // The header occupies position 0 of the list view, so row positions in the view are one
        // higher than the adapter's item indexes.
        lstSevkiyat.addHeaderView(header);

        blnBayiSecim = false;

        // Sevkiyat Kalem Listesi
        adpSevkiyat = new AdpSevkiyat(this);

        // The adapter reports back in two steps. onLoadComplete ends the loading guard set by
        // BayiSecim and re-enables the dealer field. onDataChanged recomputes totals, with
        // blnIlkYukleme true for a fresh load and false for an edit.
        adpSevkiyat.setAdpSevkiyatListener(new AdpSevkiyat.AdpSevkiyatListener() {
            @Override
            public void onLoadComplete() {
                blnBayiSecim = false;
                txtBayi.setEnabled(true);
            }

            @Override
            public void onDataChanged(boolean blnIlkYukleme) {
                BayiSevkiyatDurum(blnIlkYukleme);
            }
        });

        // Whenever the line count changes, the waybill state is derived again from the adapter.
        // The serial is kept only for document type Irsaliye620, and with e-waybill active a known
        // serial turns the button into a show action.
        adpSevkiyat.setSevkiyatKalemSayiListener(new AdpSevkiyat.SevkiyatKalemSayiListener() {
            @Override
            public void KalemSayiDegisti(int yeniKalemSayisi, int eskiKalemSayisi) {
                strIrsaliyeSNo = "";
                btnIrsFatKes.setText(R.string.svk_irsfat);
                if (adpSevkiyat.getEvrakTip().equals("Irsaliye620")) {
                    strIrsaliyeSNo = adpSevkiyat.getEvrakSeriNo().toString();
                }
                if (EIrsaliye.common.isAktif() && !strIrsaliyeSNo.equals("")) {
                    btnIrsFatKes.setText(R.string.svk_irsfat_goster);
                    btnIrsFatKes.setEnabled(true);
                }
            }
        });

        lstSevkiyat.setAdapter(adpSevkiyat);

        // Launch extras. init_activity, BayiListele, TahsilatKaydet and the invoice launch all
        // read this bundle, and the invoice path also writes into it.
        bndPrm = getIntent().getExtras();

        // Runs after the adapter is attached and bndPrm is set, because it reads the bundle and
        // fills the dealer lists the buttons index into.
        init_activity();

        Toast.makeText(this, "", Toast.LENGTH_LONG).show();

        btnBayiGeri.setOnClickListener(new Button.OnClickListener() {
            // buton her basıldığında
            @Override
            public void onClick(View v) {

                // There is nothing to step through when the route has no dealers.
                if (lstBayiIsim.isEmpty()) {
                    return;
                }

                // Ignored while a load is running, so the index cannot move ahead of the adapter's
                // data.
                if (blnBayiSecim) {
                    return;
                }

                // Steps back one dealer and stops at the first. With no selection it jumps to
                // index 0, at index 0 it stays there, and from index 3 it moves to 2.
                if (SeciliCariInd < 0) {
                    SeciliCariInd = 0;
                } else if (SeciliCariInd > 0) {
                    SeciliCariInd--;
                }

                SeciliCari = Cariler.getList().get(SeciliCariInd);

                txtBayi.setText(lstBayiIsim.get(SeciliCariInd));
                BayiSecim();
            }
        });

        btnBayiIleri.setOnClickListener(new View.OnClickListener() {
            // buton her basıldığında
            @Override
            public void onClick(View v) {

                if (lstBayiIsim.isEmpty()) {
                    return;
                }

                if (blnBayiSecim) {
                    return;
                }

                // Steps forward and stops at the last. With five dealers and no selection it jumps
                // to index 4, from 2 it moves to 3, and at 4 it stays.
                if (SeciliCariInd < 0) {
                    SeciliCariInd = lstBayiIsim.size() - 1;
                } else if (SeciliCariInd < lstBayiIsim.size() - 1) {
                    SeciliCariInd++;
                }

                SeciliCari = Cariler.getList().get(SeciliCariInd);

                txtBayi.setText(lstBayiIsim.get(SeciliCariInd));
                BayiSecim();
            }
        });

        btnBayiKonum.setOnClickListener(new Button.OnClickListener() {
            // buton her basıldığında
            @Override
            public void onClick(View v) {

                // A dealer ID of zero or less means no dealer is selected.
                if (SeciliCari.getID() <= 0L) {
                    return;
                }

                DlgKonum dlg = new DlgKonum(ActSevkiyat.this, SeciliCari.getKisaUnvan(), "CariKart", SeciliCari.getID());
                dlg.show();
            }
        });

        txtBayi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The chooser gets the same CariList that backs lstBayiIsim, so its SecimInd is
                // used directly as the index into the name list.
                final DlgCariSecim dlg = new DlgCariSecim(ActSevkiyat.this, "Bayi Seçim", Cariler);

                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        // A negative index or a null dealer means the dialog closed without a
                        // choice, and the current selection stays.
                        if ((dlg.SecimInd < 0) || (dlg.SecimCari == null)) {
                            // Birşey seçilmedi
                        } else {
                            // Birşey seçildi
                            SeciliCariInd = dlg.SecimInd;
                            SeciliCari = dlg.SecimCari;
                            txtBayi.setText(lstBayiIsim.get(SeciliCariInd));
                            BayiSecim();
                        }
                    }
                });

                dlg.show();

            }
        });

        // Sipariş Teslim
        btnSiparisTeslim.setOnClickListener(new Button.OnClickListener() {
            // buton her basıldığında
            @Override
            public void onClick(View v) {

                // Order delivery is blocked once any line of the current shipment is integrated.
                if (blnEntegrasyon.equals(true)) {
                    return;
                }

                siparis_teslim();
            }
        });

        txtMakbuzSNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both entry fields refuse edits when the adapter reports its past lock.
                if (adpSevkiyat.GecmisKilidi()) {
                    return;
                }

                final DlgEvrakSNo dlg = new DlgEvrakSNo(ActSevkiyat.this, "Makbuz");

                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        // Only a confirmed dialog writes the serial to the field. TahsilatKaydet
                        // later reformats and validates it, and may clear it.
                        if (dlg.Tamam()) {
                            txtMakbuzSNo.setText(dlg.EvrakSNo());
                        }
                    }
                });

                dlg.show();

            }
        });

        txtTahsilat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (adpSevkiyat.GecmisKilidi()) {
                    return;
                }

                // Numeric pad with two decimals. On confirmation the amount is shown, stored in
                // dblTahsilat and saved at once, which also reloads the dealer.
                final DlgNumeric dlg = new DlgNumeric(ActSevkiyat.this, 2);

                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        if (dlg.m_blnOK) {
                            txtTahsilat.setText(dlg.getNumberText(dblTahsilat));
                            dblTahsilat = dlg.getNumber(dblTahsilat);
                            TahsilatKaydet();
                        }
                    }
                });

                dlg.setTitle("Tahsilat Girişi");
                dlg.show();

            }
        });

        txtTahsilat.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                if (adpSevkiyat.GecmisKilidi()) {
                    return false;
                }

                // Tutar ile tahsilat aynı olsun.
                if (dblTutar > 0) {
                    dblTahsilat = dblTutar;
                    TahsilatKaydet();
                }

                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        // İşlemler
        btnIslemlerBayi.setOnClickListener(new Button.OnClickListener() {
            // buton her basıldığında
            @Override
            public void onClick(View v) {

                if (SeciliCari.getID() <= 0L) {
                    return;
                }

                // A fresh local bundle shadows the activity's bndPrm here, so the launch extras
                // stay unchanged; the other report buttons do the same.
                Bundle bndPrm = new Bundle();

                bndPrm.putString("rpr.bayi_kod", SeciliCari.getKod());
                bndPrm.putLong("rpr.tarih", etc_tools.DateToLong(dateSevkiyat));

                Intent intRaporlar = new Intent("com.gardelor.pumadroid_t7.RPR_BAYISEVKIYAT");
                intRaporlar.putExtras(bndPrm);
                startActivity(intRaporlar);
            }
        });

        // Sevkiyat Sorgu
        btnSevkiyatSorgu.setOnClickListener(new Button.OnClickListener() {
            // buton her basıldığında
            @Override
            public void onClick(View v) {

                if (SeciliCari.getID() <= 0L) {
                    return;
                }

                Bundle bndPrm = new Bundle();

                // The report receives the route ID, dealer code and shipment date in the long form
                // produced by etc_tools.
                bndPrm.putLong("sevkiyat.guzergahid", SeciliGuzergah.getID());
                bndPrm.putString("sevkiyat.bayi_kod", SeciliCari.getKod());
                bndPrm.putLong("sevkiyat.tarih", etc_tools.DateToLong(dateSevkiyat));

                Intent intSevkiyat = new Intent("com.gardelor.pumadroid_t7.RPR_SEVKIYAT");
                intSevkiyat.putExtras(bndPrm);
                startActivity(intSevkiyat);
            }
        });

        btnBayiAnaliz.setOnClickListener(new Button.OnClickListener() {
            // buton her basıldığında
            @Override
            public void onClick(View v) {

                if (SeciliCari.getID() <= 0L) {
                    return;
                }

                Bundle bndPrm = new Bundle();
                bndPrm.putString("rpr.bayi_kod", SeciliCari.getKod());

                Intent intSatis = new Intent("com.gardelor.pumadroid_t7.RPR_BAYIANALIZ");
                intSatis.putExtras(bndPrm);
                startActivity(intSatis);
            }
        });

        btnIrsFatKes.setOnClickListener(new Button.OnClickListener() {
            // buton her basıldığında
            @Override
            public void onClick(View v) {

                // Reset before any early return, so the offline path, which never integrates,
                // saves the waybill with the integration flag false.
                blnSevkiyatEntegre = false;

                if (SeciliCari.getID().compareTo(0L) <= 0) {
                    return;
                }

                if (!adpSevkiyat.SevkiyatVar()) {
                    return;
                }

                // Stops unless the dealer's invoicing data passes the etc_tools check.
                if (!etc_tools.CariFaturaBilgi(SeciliCari)) {
                    return;
                }

                long lngIrsSNo;

                // With e-waybill active, an empty serial means a new e-waybill is created here;
                // otherwise the existing one is shown.
                if (EIrsaliye.common.isAktif()) {
                    if (strIrsaliyeSNo.equals("")) {

                        // A new e-waybill is not created once the shipment is integrated.
                        if (blnEntegrasyon.equals(true)) {
                            return;
                        }

                        // Stays empty unless the online path replaces it with a random UUID, so
                        // offline waybills are saved with an empty ETTN.
                        StringBuilder strETTN = new StringBuilder();

                        // Default actual dispatch time; the online serial update replaces it with
                        // the server's value.
                        dateFiiliSevk = Calendar.getInstance().getTime();

                        if (blnCevrimIci) {

                            // Online, the next serial comes from the server, and the device and
                            // server clocks must agree before anything is written.
                            if (!IrsaliyeNoGuncelle()) {
                                return;
                            }

                            if (!EIrsaliye.common.KontrolUTC()) {
                                DlgModal.Mesaj(ActSevkiyat.this,
                                        "E-İrsaliye Kontrol", "Sunucu ve cihaz arasında zaman uyuşmazlığı saptandı!..",
                                        android.R.drawable.ic_dialog_alert);
                                return;
                            }
                            lngIrsSNo = lngGuncelIrsSNo;
                        } else {
                            // İrsaliye seri no üret.
                            DBLocal dbLocal = new DBLocal(ActSevkiyat.this);
                            SQLiteDatabase db = dbLocal.getReadableDatabase();

                            lngIrsSNo = EIrsaliye.common.YeniNumara(db, dateSevkiyat);

                            db.close();
                        }

                        // A zero or negative serial from either source aborts before any
                        // integration or save.
                        if (lngIrsSNo <= 0) {
                            Toast.makeText(ActSevkiyat.this, "Seri numarası alınamadı!..", Toast.LENGTH_LONG).show();
                            return;
                        }

                        if (blnCevrimIci) {
                            // The integration runs only after the user confirms it; refusing
                            // leaves nothing saved.
                            if (!DlgModal.EvetHayir(ActSevkiyat.this, "Entegrasyon yapılacak. Onaylıyor musunuz?")) {
                                return;
                            }

                            strETTN = new StringBuilder(UUID.randomUUID().toString());

                            // The serial, ETTN and dispatch time are handed to the integration
                            // object before EntegreEt runs on the worker thread.
                            objSevkiyatCI.setIrsaliye(lngIrsSNo, strETTN.toString(), dateFiiliSevk);

                            final ProgressDialog pd = ProgressDialog.show(ActSevkiyat.this, "Sevkiyat Entegrasyon", "İşlem sürüyor..");
                            pd.setCancelable(false);
                            pd.setCanceledOnTouchOutside(false);
                            // The wait works by throwing from the dismiss listener. The worker
                            // dismisses the dialog, the listener throws on the UI thread inside
                            // the nested Looper.loop below, and the catch ends the wait. Execution
                            // then continues with the worker's result in blnSevkiyatEntegre.
                            pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface arg0) {
                                    // UI Thread'i kapat.
                                    throw new RuntimeException();
                                }
                            });

                            new Thread() {
                                public void run() {
                                    blnSevkiyatEntegre = objSevkiyatCI.EntegreEt(dateSevkiyat, SeciliGuzergah.getID(), intSevkNo, SeciliCari.getID());
                                    // Progress dialogu kapat.
                                    pd.dismiss();
                                }
                            }.start();
                            try {
                                // Runs the UI message loop from inside this click handler, so the
                                // screen keeps drawing while the worker runs; only the listener's
                                // exception returns control here.
                                Looper.loop(); // UI thread'i beklet, dialog kapanınca exception olacak!..
                            } catch (RuntimeException ignored) {
                            }

                            // On a failed integration the helper's error text is shown and no
                            // waybill record is written.
                            if (!blnSevkiyatEntegre) {
                                DlgModal.Mesaj(ActSevkiyat.this,
                                        "Sevkiyat Entegrasyon", objSevkiyatCI.getHataMesaj(), android.R.drawable.ic_dialog_alert);
                                return;
                            }
                        }

                        // A second wait of the same kind wraps the local save of the e-waybill
                        // record.
                        final ProgressDialog pd = ProgressDialog.show(ActSevkiyat.this, "İşlem Kayıt", "İşlem kaydediliyor..");
                        pd.setCancelable(false);
                        pd.setCanceledOnTouchOutside(false);
                        pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface arg0) {
                                // UI Thread'i kapat.
                                throw new RuntimeException();
                            }
                        });

                        // Snapshots taken before the worker starts, so the saved record uses this
                        // click's ETTN, dispatch time and serial.
                        String strEIrsETTN = strETTN.toString();

                        Date dateIrsSevk = dateFiiliSevk;

                        final long lngIrsSNo2 = lngIrsSNo;

                        new Thread() {
                            public void run() {
                                // İrsaliyeyi kaydet.
                                DBLocal dbLocal = new DBLocal(ActSevkiyat.this);
                                SQLiteDatabase db = dbLocal.getWritableDatabase();

                                // Writes the e-waybill record with the serial, ETTN, dispatch time
                                // and whether the shipment was integrated; the boolean result is
                                // read after the loop.
                                blnSonuc = EIrsaliye.common.EvrakKaydet(db, dateSevkiyat, intSevkNo, SeciliCari.getID(), lngIrsSNo2, strEIrsETTN, dateIrsSevk, blnSevkiyatEntegre);

                                db.close();
                                // Progress dialogu kapat.
                                pd.dismiss();
                            }
                        }.start();
                        try {
                            Looper.loop(); // UI thread'i beklet, dialog kapanınca exception olacak!..
                        } catch (RuntimeException ignored) {
                        }

                        if (!blnSonuc) {
                            Toast.makeText(ActSevkiyat.this, "İrsaliye oluşturulamadı!..", Toast.LENGTH_LONG).show();
                        } else {
                            // The success message shows the serial as formatted by SeriNo.
                            Toast.makeText(ActSevkiyat.this, EIrsaliye.common.SeriNo(lngIrsSNo2, true) + " oluşturuldu.", Toast.LENGTH_LONG).show();
                        }

                        // Reloading the dealer refreshes its lines and totals after a successful
                        // save.
                        if (blnSonuc) {
                            BayiSecim();
                        }

                    } else {
                        // Shows the existing Irsaliye620 document by its serial, passing whether
                        // the screen runs online.
                        DlgSevkiyatIrsFatGoster dlg = new DlgSevkiyatIrsFatGoster(ActSevkiyat.this, "Irsaliye620", strIrsaliyeSNo, blnCevrimIci);
                        dlg.show();
                    }
                } else {

                    // Without e-waybill, the invoice screen opens only while the shipment is not
                    // integrated.
                    if (blnEntegrasyon.equals(true)) {
                        return;
                    }

                    String strEvrakTip = adpSevkiyat.getEvrakTip();
                    String strEvrakSNo = adpSevkiyat.getEvrakSeriNo();

                    // 16 haneli seri numarasının 4-7. karakterlerini çıkar.
                    if (strEvrakSNo.length() == 16) {
                        strEvrakSNo = strEvrakSNo.substring(0, 3) + strEvrakSNo.substring(7);
                    }

                    Intent intIrsFat = new Intent("com.gardelor.pumadroid_t7.SEVKIYAT_IRSFATKES");
                    // These keys are written into the activity's own bndPrm, not a new bundle.
                    bndPrm.putLong("sevkiyat.bayiid", SeciliCari.getID());
                    bndPrm.putString("sevkiyat.islemref", "");
                    bndPrm.putString("sevkiyat.evraktip", strEvrakTip);
                    bndPrm.putString("sevkiyat.evraksno", strEvrakSNo);
                    bndPrm.putString("sevkiyat.karsievraksno", adpSevkiyat.getKarsiEvrakSeriNo());
                    intIrsFat.putExtras(bndPrm);
                    // Request code 1 is the one onActivityResult checks before reloading the
                    // dealer.
                    startActivityForResult(intIrsFat, 1);
                }
            }
        });

        // Bayi Fişi
        btnBayiFis.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                BayiFisKes();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads the selected dealer only when the invoice screen started with code 1 returns
        // RESULT_OK; a cancel leaves the view as it was.
        if ((resultCode == RESULT_OK) && (requestCode == 1)) {
            BayiSecim();
        }
    }

    @Override
    public void onUserInteraction() {
        // Any touch or key resets the idle clock that the timer from init_activity compares
        // against.
        lngLastOp = System.currentTimeMillis();
        super.onUserInteraction();
    }

    @Override
    protected void onDestroy() {
        // The idle timer's thread would otherwise run on and hold the closed screen.
        if (tmrSureKontrol != null) {
            tmrSureKontrol.cancel();
        }
        super.onDestroy();
    }

    private void init_activity() {
        // Device ID and server address are both needed later by IrsaliyeNoGuncelle, which returns
        // false when either is empty.
        strDeviceID = etc_tools.CihazID(ActSevkiyat.this);

        String strDeger;
        DBLocal dbLocal = new DBLocal(ActSevkiyat.this);
        SQLiteDatabase db = dbLocal.getReadableDatabase();
        // Value 2 for pda.ent_havuz selects online mode, value 1 for pda.fis_entegre turns on
        // integration before printing, and pda.ip_internet holds the server address used for
        // e-waybill serials.
        strDeger = new Parametre(db, "pda.ent_havuz").getDeger();
        blnCevrimIci = strDeger.equals("2");
        strDeger = new Parametre(db, "pda.fis_entegre").getDeger();
        blnFisEntegrasyon = strDeger.equals("1");
        strDeger = new Parametre(db, "pda.ip_internet").getDeger();
        strSunucu = strDeger;
        db.close();

        // Makbuz seri no kullan?
        blnMakbuzSNo = false;
        // Receipt serials are used only when the launch extras carry the value 1 for
        // ytk.sevkiyat_makbuz; a missing key leaves them off.
        if (bndPrm.containsKey("ytk.sevkiyat_makbuz")) {
            if (bndPrm.getString("ytk.sevkiyat_makbuz").equals("1")) {
                blnMakbuzSNo = true;
            }
        }
        txtMakbuzSNo.setText("");
        lblMakbuzSNo.setEnabled(blnMakbuzSNo);
        txtMakbuzSNo.setEnabled(blnMakbuzSNo);

        // TYPE_NULL keeps the soft keyboard from opening on these fields; their values are entered
        // through the dialogs opened by the click listeners.
        txtMakbuzSNo.setInputType(InputType.TYPE_NULL);
        txtTahsilat.setInputType(InputType.TYPE_NULL);
        txtTahsilat.requestFocus();

        btnSiparisTeslim.setEnabled(false);

        // The user ID arrives as a string, and Long.parseLong throws if it is missing or not a
        // number.
        lngKullaniciID = Long.parseLong(bndPrm.getString("pda.kullanici_id"));
        dateSevkiyat = etc_tools.LongToDate(bndPrm.getLong("sevkiyat.tarih"));
        intSevkNo = bndPrm.getInt("sevkiyat.sevkno");

        Cariler.clear();
        SeciliCari = new Cari();

        lstBayiIsim.clear();

        // Schedules the idle check once. It runs every 1000 ms from the start, and when more than
        // 120000 ms (2 x 60 x 1000) pass without interaction the activity finishes.
        if (tmrSureKontrol == null) {
            tmrSureKontrol = new Timer();
            tmrSureKontrol.schedule(new TimerTask() {
                @Override
                public void run() {
                    long lngGecenSure = System.currentTimeMillis() - lngLastOp;
                    if (lngGecenSure > 2 * 60 * 1000) { // 2 dakika
                        finish();
                    }
                }
            }, 0, 1000); // 1sn aralıklarla
        }

        // Fills the dealer lists; no dealer is selected until the user navigates or chooses one.
        BayiListele();
    }

    private void BayiListele() {
        // Both parallel lists are cleared together so their indexes stay aligned.
        Cariler.clear();
        SeciliCari = new Cari();

        lstBayiIsim.clear();

        DBLocal dbLocal = new DBLocal(ActSevkiyat.this);
        SQLiteDatabase dbSev = dbLocal.getReadableDatabase();

        // Güzergah bölümünden gelen mi?
        if (bndPrm.containsKey("sevkiyat.guzergahid")) {
            Long lngGuzergahID = bndPrm.getLong("sevkiyat.guzergahid");

            SeciliGuzergah.Load(dbSev, "ID=" + lngGuzergahID);
        }

        GuzergahList Guzergahlar = new GuzergahList();
        Guzergahlar.Load(dbSev, "ID=" + SeciliGuzergah.getID(), "SiraNo");

        for (Guzergah mstGuzergah : Guzergahlar.getList()) {
            // Each route entry adds its dealer, loaded by code, and its short name at the same
            // position.
            Cari Bayi = new Cari(dbSev, mstGuzergah.getCariKod());
            Cariler.add(Bayi);
            lstBayiIsim.add(mstGuzergah.getCariKisaUnvan());
        }

        dbSev.close();
    }

    private void TarihKontrol() {
        // Eğer çevrimiçi işlemler yapılıyor ise tarih kontrolü yaptır.
        if (blnCevrimIci) {
            Date dateNow = Calendar.getInstance().getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            if (!sdf.format(dateNow).equals(sdf.format(dateSevkiyat))) {
                DlgModal.Mesaj(ActSevkiyat.this, "Tarih Kontrol", "Tarih değişikliği saptandı.", android.R.drawable.ic_dialog_info);
                finish();
            }
        }
    }

    /**
     * Resets the screen for the selected dealer and starts an adapter load; BayiSevkiyatDurum
     * fills the totals later, when the adapter reports data. Skipped while a load is already
     * running.
     */
    private void BayiSecim() {

        if (blnBayiSecim) {
            return;
        }

        TarihKontrol();

        // Cleared here and set again by BayiSevkiyatDurum if any line of the current shipment is
        // integrated.
        blnEntegrasyon = false;

        strIrsaliyeSNo = "";

        btnIrsFatKes.setText(R.string.svk_irsfat);

        dblTahsilat = 0;
        txtMakbuzSNo.setText("");
        lblMakbuzSNo.setEnabled(blnMakbuzSNo);
        txtMakbuzSNo.setEnabled(blnMakbuzSNo);
        txtTahsilat.setText(etc_tools.FormatDouble(dblTahsilat, 2));

        lblBakiye.setText("Bakiye : ");
        lblTutar.setText("Tutar : " + etc_tools.FormatDouble(0D, 2));
        lblToplamTutar.setText("Toplam Tutar : " + etc_tools.FormatDouble(0D, 2));
        lblToplamTahsilat.setText("Toplam Tahsilat : " + etc_tools.FormatDouble(0D, 2));

        btnSiparisTeslim.setEnabled(false);

        // With no dealer selected the screen stays blank and no load starts.
        if (SeciliCariInd < 0) {
            return;
        }

        btnIrsFatKes.setEnabled(true);

        // The waybill/invoice button stays disabled when the official title is empty, when tax
        // office, tax number and national ID are all empty, or when the address is empty.
        if (SeciliCari.getResmiUnvan().equals("") ||
                ((SeciliCari.getVergiDairesi().equals("") &&
                        SeciliCari.getVergiNo().equals("") &&
                        SeciliCari.getTCKimlikNo().equals("")) ||
                        SeciliCari.getAdres().equals(""))) {
            btnIrsFatKes.setEnabled(false);
        }

        // The guard and the disabled dealer field stay set until the adapter's onLoadComplete
        // callback clears them.
        txtBayi.setEnabled(false);
        blnBayiSecim = true;

        adpSevkiyat.LoadData(SeciliGuzergah, SeciliCari, dateSevkiyat, intSevkNo, lngKullaniciID);
    }

    /**
     * Recomputes totals and lock state. A fresh load rebuilds everything from the local database;
     * a later change only shifts the totals by how far the adapter's total moved.
     */
    private void BayiSevkiyatDurum(boolean blnIlkYukleme) {

        if (blnIlkYukleme) {

            dblTahsilat = 0D;
            txtMakbuzSNo.setText("");
            lblMakbuzSNo.setEnabled(blnMakbuzSNo);
            txtMakbuzSNo.setEnabled(blnMakbuzSNo);
            txtTahsilat.setText(etc_tools.FormatDouble(dblTahsilat, 2));

            dblBakiye = 0D;
            dblTutar = 0D;
            dblToplamTutar = 0D;
            dblToplamTahsilat = 0D;

            lblBakiye.setText("Bakiye : ");
            lblTutar.setText("Tutar : " + etc_tools.FormatDouble(dblTutar, 2));
            lblToplamTutar.setText("Toplam Tutar : " + etc_tools.FormatDouble(dblToplamTutar, 2));
            lblToplamTahsilat.setText("Toplam Tahsilat : " + etc_tools.FormatDouble(dblToplamTahsilat, 2));

            btnSiparisTeslim.setEnabled(false);

            txtTahsilat.setEnabled(true);
            txtMakbuzSNo.setEnabled(blnMakbuzSNo);

            DBLocal dbLocal = new DBLocal(ActSevkiyat.this);
            SQLiteDatabase db = dbLocal.getWritableDatabase();
            IslemList Siparisler;

            // Sipariş var mı?
            String strWhere = "Kod='Siparis250'";
            strWhere += " and KayitTip='Siparis" + intSevkNo + "'";
            strWhere += " and CariID=" + SeciliCari.getID();
            strWhere += " and cast(Tarih as text) like '" + etc_tools.DateToLong(dateSevkiyat).toString().substring(0, 8) + "%'";
            strWhere += " and Entegrasyon=1";
            strWhere += " and EvrakSeriNo<>''";

            Siparisler = new IslemList(db, strWhere, "");

            // The delivery button is enabled if any order exists, then disabled if any of those
            // orders' stock already has a shipment line for this shipment number and date; one
            // shipped item is enough to disable it.
            if (Siparisler.getList().size() > 0) {
                btnSiparisTeslim.setEnabled(true);
            }

            for (Islem mstIslem : Siparisler.getList()) {

                // Sevkiyat yapılmış mı?
                strWhere = "Kod='StkHrk410'";
                strWhere += " and KayitTip='Sevkiyat" + intSevkNo + "'";
                strWhere += " and CariID=" + SeciliCari.getID();
                strWhere += " and Tarih=" + etc_tools.DateToLong(dateSevkiyat);
                strWhere += " and StokID=" + mstIslem.getStokID();
                IslemList Sevkiyatlar = new IslemList(db, strWhere, "");

                if (Sevkiyatlar.getList().size() > 0) {
                    btnSiparisTeslim.setEnabled(false);
                }
            }

            // Every shipment number of the day for this dealer, for the day totals.
            strWhere = "KayitTip like 'Sevkiyat%'";
            strWhere += " and Tarih=" + etc_tools.DateToLong(dateSevkiyat);
            strWhere += " and CariID=" + SeciliCari.getID();

            IslemList Hareketler = new IslemList();
            Hareketler.Load(db, strWhere, "");

            for (Islem mstHareket : Hareketler.getList()) {

                // Collections add to the day's collection total. Codes 410 and 430 add to the
                // day's amount and 420 subtracts, so lines of 100 and 30 with a 420 of 20 give
                // 110.
                if (mstHareket.getKod().equals("CarHrk210")) {
                    // Tahsilat
                    dblToplamTahsilat += mstHareket.getTutar();
                }
                if (mstHareket.getKod().equals("StkHrk410")) {
                    // Çıkış
                    dblToplamTutar += mstHareket.getTutar();
                }
                if (mstHareket.getKod().equals("StkHrk420")) {
                    dblToplamTutar -= mstHareket.getTutar();
                }
                if (mstHareket.getKod().equals("StkHrk430")) {
                    dblToplamTutar += mstHareket.getTutar();
                }

                // Lines of the current shipment number also set the per-shipment values. Any
                // integrated line sets blnEntegrasyon, a collection line fills the collection and
                // receipt serial, and the stock codes build dblTutar with the same signs as above.
                if (mstHareket.getKayitTip().equals("Sevkiyat" + intSevkNo)) {

                    if (mstHareket.getEntegrasyon().equals(true)) {
                        blnEntegrasyon = true;
                    }

                    if (mstHareket.getKod().equals("CarHrk210") && blnEntegrasyon) {
                        txtTahsilat.setEnabled(false);
                        txtMakbuzSNo.setEnabled(false);
                    }

                    if (mstHareket.getKod().equals("CarHrk210")) {
                        // Tahsilat miktarı...
                        dblTahsilat = mstHareket.getTutar();
                        txtTahsilat.setText(etc_tools.FormatDouble(dblTahsilat, 2));

                        // Entegrasyon...
                        if (mstHareket.getEntegrasyon()) {
                            txtTahsilat.setEnabled(false);
                        }

                        if (mstHareket.getEvrakTip().equals("Makbuz")) {
                            txtMakbuzSNo.setText(mstHareket.getEvrakSeriNo());
                        }

                    } else if (mstHareket.getKod().equals("StkHrk410")) {
                        // Çıkış Hareketi
                        dblTutar += mstHareket.getTutar();

                    } else if (mstHareket.getKod().equals("StkHrk420")) {
                        dblTutar -= mstHareket.getTutar();

                    } else if (mstHareket.getKod().equals("StkHrk430")) {
                        dblTutar += mstHareket.getTutar();
                    }
                }
            }

            // Bakiye tespit ediliyor.
            dblBakiye = etc_tools.cari_durum_hesapla(db, SeciliCari, dateSevkiyat, "");

            db.close();

            // Online and integrated together make the lines read-only, and the waybill button then
            // works only as a show action when a serial is known. Offline, integration alone
            // disables it.
            boolean blnKilitli = (blnCevrimIci && blnEntegrasyon);
            // Entegrasyon ise, düzenlemeyi kilitle.
            adpSevkiyat.setReadOnly(blnKilitli);

            if (blnKilitli) {
                btnIrsFatKes.setEnabled(!strIrsaliyeSNo.equals(""));
            } else {
                btnIrsFatKes.setEnabled(!blnEntegrasyon);
            }
            // These final settings override the per-line enabling above: any integrated line
            // disables collection and receipt entry.
            txtTahsilat.setEnabled(!blnEntegrasyon);

            lblMakbuzSNo.setEnabled(blnMakbuzSNo && !blnEntegrasyon);
            txtMakbuzSNo.setEnabled(blnMakbuzSNo && !blnEntegrasyon);

            // The delivery button, if the order check enabled it, is turned off when the shipment
            // is integrated.
            if (btnSiparisTeslim.isEnabled()) {
                btnSiparisTeslim.setEnabled(!blnEntegrasyon);
            }

        } else {
            // Delta update. With dblTutar at 150 and a new adapter total of 200, the difference of
            // 50 is added to the day total and the balance, and dblTutar becomes 200.
            double dblYeniTutar = adpSevkiyat.getToplamTutar();
            double dblFark = dblYeniTutar - dblTutar;
            dblToplamTutar += dblFark;
            dblBakiye += dblFark;
            dblTutar = dblYeniTutar;
        }

        // The day total is hidden when the shipment parameters say so; the balance and shipment
        // amount are still shown.
        if (SevkiyatPrm.common.TutarGizle()) {
            lblToplamTutar.setText("Toplam Tutar : ");
        } else {
            lblToplamTutar.setText("Toplam Tutar : " + etc_tools.FormatDouble(dblToplamTutar, 2));
        }
        lblToplamTahsilat.setText("Toplam Tahsilat : " + etc_tools.FormatDouble(dblToplamTahsilat, 2));

        String strBakiye = "";

        // A negative balance is shown as its absolute value followed by (A), a positive one
        // followed by (B), and zero shows no amount; so -45.5 becomes 45.5 to two decimals with
        // (A).
        if (dblBakiye < 0) {
            strBakiye = etc_tools.FormatDouble(dblBakiye * -1, 2) + " (A)";
        }
        if (dblBakiye > 0) {
            strBakiye = etc_tools.FormatDouble(dblBakiye, 2) + " (B)";
        }

        lblBakiye.setText("Bakiye : " + strBakiye);
        lblTutar.setText("Tutar : " + etc_tools.FormatDouble(dblTutar, 2));
    }

    /**
     * Creates shipment lines from the day's integrated orders for this dealer, marks each order
     * delivered, then reloads the dealer.
     */
    private void siparis_teslim() {

        String strWhere;

        DBLocal dbLocal = new DBLocal(ActSevkiyat.this);
        SQLiteDatabase db = dbLocal.getWritableDatabase();

        IslemList lstSiparis;
        // Sipariş hareketini al.
        strWhere = "Kod='Siparis250'";
        strWhere += " and KayitTip='Siparis" + intSevkNo + "'";
        strWhere += " and CariID=" + SeciliCari.getID();
        strWhere += " and cast(Tarih as text) like '" + etc_tools.DateToLong(dateSevkiyat).toString().substring(0, 8) + "%'";
        strWhere += " and Entegrasyon=1";
        strWhere += " and EvrakSeriNo<>''";
        lstSiparis = new IslemList(db, strWhere, "");

        // Siparişleri kaydet.
        for (Islem mstSiparis : lstSiparis.getList()) {

            // To 1
            IslemBilgi mstSiparisBilgi1 = new IslemBilgi(db, mstSiparis.getReferans(), "TeslimMiktar", 1);

            // To 2
            IslemBilgi mstSiparisBilgi2 = new IslemBilgi(db, mstSiparis.getReferans(), "TeslimMiktar", 2);

            Double dblTo1 = etc_tools.ParseDouble(mstSiparisBilgi1.getBilgiDeger());
            Double dblTo2 = etc_tools.ParseDouble(mstSiparisBilgi2.getBilgiDeger());

            // Teslim miktarları girilmiş ise atla
            if ((dblTo1 != 0) || (dblTo2 != 0)) {
                continue;
            }

            // Sevkiyat yapılmış mı?
            strWhere = "Kod='StkHrk410'";
            strWhere += " and KayitTip='Sevkiyat" + intSevkNo + "'";
            strWhere += " and CariID=" + SeciliCari.getID();
            strWhere += " and Tarih=" + etc_tools.DateToLong(dateSevkiyat);
            strWhere += " and StokID=" + mstSiparis.getStokID();
            IslemList lstSevkiyat = new IslemList(db, strWhere, "");

            if (lstSevkiyat.getList().size() > 0) {
                continue;
            }

            // Decimal places for each unit, with 2 passed to the helper as the default, used when
            // writing the delivered quantities back.
            Integer intStokMiktarOndalik1 = etc_tools.PrmStk_MiktarOndalikGetir(db, mstSiparis.getBirim1(), 2);
            Integer intStokMiktarOndalik2 = etc_tools.PrmStk_MiktarOndalikGetir(db, mstSiparis.getBirim2(), 2);

            Islem mstIslem = null;

            // An empty reference ends the whole run. The database is closed and neither the
            // message nor the reload happens, while orders already processed in this loop stay
            // saved.
            String strID = etc_tools.GenerateReferans(db, "Islem", "Referans");
            if (!strID.equals("")) {
                mstIslem = new Islem(strID);
            }

            if (mstIslem == null) {
                db.close();
                return;
            }

            // Alt detay aktar...
            mstIslem.setKod("StkHrk410");
            mstIslem.setIsim("Sevkiyat");
            mstIslem.setTarih(dateSevkiyat);
            mstIslem.setGuzergahID(SeciliGuzergah.getID());
            mstIslem.setGuzergahKod(SeciliGuzergah.getKod());
            mstIslem.setGuzergahIsim(SeciliGuzergah.getIsim());
            mstIslem.setCariID(SeciliCari.getID());
            mstIslem.setCariKod(SeciliCari.getKod());
            mstIslem.setCariKisaUnvan(SeciliCari.getKisaUnvan());
            // Stok bilgileri
            mstIslem.setStokGurupID(mstSiparis.getStokGurupID());
            mstIslem.setStokGurupKod(mstSiparis.getStokGurupKod());
            mstIslem.setStokGurupIsim(mstSiparis.getStokGurupIsim());
            mstIslem.setStokID(mstSiparis.getStokID());
            mstIslem.setStokKod(mstSiparis.getStokKod());
            mstIslem.setStokIsim(mstSiparis.getStokIsim());
            mstIslem.setBayatStok(mstSiparis.getBayatStok());

            mstIslem.setMiktar1(mstSiparis.getMiktar1());
            mstIslem.setBirim1(mstSiparis.getBirim1());
            mstIslem.setMiktar2(mstSiparis.getMiktar2());
            mstIslem.setBirim2(mstSiparis.getBirim2());
            mstIslem.setKDVDahil(mstSiparis.getKDVDahil());
            mstIslem.setKDVYuzde(mstSiparis.getKDVYuzde());
            mstIslem.setFiyat(mstSiparis.getFiyat());
            mstIslem.setDFiyat(mstSiparis.getDFiyat());
            // Tutarlar
            mstIslem.setTutar(mstSiparis.getTutar());
            mstIslem.setDTutar(mstSiparis.getDTutar());
            mstIslem.setBA("Borc");
            mstIslem.setGC("Cikis");
            mstIslem.setVadeTarihi(etc_tools.islem_vade_tarihi(dateSevkiyat, SeciliCari.getVadeGun()));
            mstIslem.setEvrakTarih(dateSevkiyat);
            // The selected dealer's document, as the adapter gives it to the lines it writes.
            mstIslem.setEvrakTip(adpSevkiyat.getEvrakTip());
            mstIslem.setEvrakSeriNo(adpSevkiyat.getEvrakSeriNo());
            mstIslem.setKarsiEvrakSeriNo(adpSevkiyat.getKarsiEvrakSeriNo());
            mstIslem.setKayitTip("Sevkiyat" + intSevkNo);
            mstIslem.setKullaniciID(lngKullaniciID);

            // The order is marked delivered only after its shipment line is saved, with both
            // quantities formatted to each unit's decimals.
            mstIslem.Save(db);

            // To 1
            mstSiparisBilgi1.setBilgiDeger(etc_tools.FormatDouble(mstSiparis.getMiktar1(), intStokMiktarOndalik1));

            mstSiparisBilgi1.Save(db);

            // To 2
            mstSiparisBilgi2.setBilgiDeger(etc_tools.FormatDouble(mstSiparis.getMiktar2(), intStokMiktarOndalik2));

            mstSiparisBilgi2.Save(db);

        }

        db.close();

        Toast.makeText(getApplicationContext(), "Siparişlerin teslim kaydı oluşturuldu!..", Toast.LENGTH_LONG).show();

        BayiSecim();
    }

    /**
     * Stores dblTahsilat as the current shipment's collection line, validating the receipt serial
     * first, then reloads the dealer.
     */
    private void TahsilatKaydet() {
        // Collections cannot change once the shipment is integrated, and nothing is stored without
        // a dealer.
        if (blnEntegrasyon.equals(true)) {
            return;
        }

        if (SeciliCari.getID() == 0) {
            return;
        }

        String strMakbuzSNo = etc_tools.serino_format(txtMakbuzSNo.getText().toString());

        // After formatting, the serial must be two capital letters or spaces followed by six
        // digits, so AB123456 is kept and AB12345 is cleared.
        if (etc_tools.RegExMatch(strMakbuzSNo, "[A-Z ]{2}[0-9]{6}").equals(false)) {
            strMakbuzSNo = "";
        }

        // Makbuz seri no kontrolü.
        DBLocal dbLocal = new DBLocal(ActSevkiyat.this);
        SQLiteDatabase dbSev = dbLocal.getWritableDatabase();

        String strWhere = "Kod='CarHrk210' and KayitTip='Sevkiyat" + intSevkNo + "'";
        strWhere += " and Tarih=" + etc_tools.DateToLong(dateSevkiyat);
        strWhere += " and CariID=" + SeciliCari.getID();

        // A serial already used by a receipt outside this shipment's own collection rows is
        // rejected with a message and cleared; the current row's own serial does not count as a
        // duplicate.
        if (!strMakbuzSNo.equals("")) {
            String strWhere2 = "EvrakTip='Makbuz' and EvrakSeriNo='" + strMakbuzSNo + "'";
            strWhere2 += " and not (" + strWhere + ")";
            IslemList lstMakbuz = new IslemList(dbSev, strWhere2, "");

            if (lstMakbuz.getList().size() > 0) {
                // Daha önce bu seri no kullanılmış.
                Toast.makeText(getApplicationContext(), "Seri numarası kullanılıyor!..", Toast.LENGTH_LONG).show();
                strMakbuzSNo = "";
            }
        }

        txtMakbuzSNo.setText(strMakbuzSNo);

        Guzergah mstGuzergah = new Guzergah();

        // The route is loaded from the launch extras, not from SeciliGuzergah, and is used only
        // for a new collection line.
        mstGuzergah.Load(dbSev, "ID=" + Long.toString(bndPrm.getLong("sevkiyat.guzergahid")));

        Boolean blnHareketVar = false;

        IslemList Hareketler = new IslemList();
        Hareketler.Load(dbSev, strWhere, "StokIsim,Kod");

        for (Islem mstIslem : Hareketler.getList()) {
            blnHareketVar = true;

            // Entegrasyon değilse...
            if (mstIslem.getEntegrasyon() == false) {

                // Tahsilat sıfır ise kaydı sil.
                if (dblTahsilat == 0) {
                    mstIslem.Delete(dbSev);
                } else {
                    // Aksi durumda güncelle.
                    if (blnMakbuzSNo && !strMakbuzSNo.equals("")) {
                        mstIslem.setEvrakTarih(dateSevkiyat);
                        mstIslem.setEvrakTip("Makbuz");
                        mstIslem.setEvrakSeriNo(strMakbuzSNo);
                    } else {
                        mstIslem.setEvrakTarih(dateSevkiyat);
                        mstIslem.setEvrakTip("");
                        mstIslem.setEvrakSeriNo("");
                    }
                    mstIslem.setTutar(dblTahsilat);
                    mstIslem.setDTutar(dblTahsilat);
                    mstIslem.setKayitZamani(new Date());
                    mstIslem.setKullaniciID(lngKullaniciID);
                    mstIslem.Save(dbSev);
                }
            }
        }

        // A new credit line is created only when no collection line existed and the amount is
        // above zero; a zero amount with no existing line writes nothing.
        if (blnHareketVar.equals(false) && dblTahsilat > 0) {
            // Tahsilat bilgisini geçirelim.
            String strID = etc_tools.GenerateReferans(dbSev, "Islem", "Referans");

            // An empty reference skips the insert, but the success message and reload still
            // follow.
            if (!strID.equals("")) {
                Islem mstIslem = new Islem(strID);

                // Alt detay aktar...
                mstIslem.setKod("CarHrk210");
                mstIslem.setIsim("Tahsilat");
                mstIslem.setTarih(dateSevkiyat);
                mstIslem.setGuzergahID(mstGuzergah.getID());
                mstIslem.setGuzergahKod(mstGuzergah.getKod());
                mstIslem.setGuzergahIsim(mstGuzergah.getIsim());
                mstIslem.setCariID(SeciliCari.getID());
                mstIslem.setCariKod(SeciliCari.getKod());
                mstIslem.setCariKisaUnvan(SeciliCari.getKisaUnvan());
                mstIslem.setBA("Alacak");

                // Tutarlar
                mstIslem.setTutar(dblTahsilat);
                mstIslem.setDTutar(dblTahsilat);
                mstIslem.setKayitTip("Sevkiyat" + intSevkNo);
                mstIslem.setKullaniciID(lngKullaniciID);

                if (blnMakbuzSNo && !strMakbuzSNo.equals("")) {
                    mstIslem.setEvrakTarih(dateSevkiyat);
                    mstIslem.setEvrakTip("Makbuz");
                    mstIslem.setEvrakSeriNo(strMakbuzSNo);
                } else {
                    mstIslem.setEvrakTarih(dateSevkiyat);
                    mstIslem.setEvrakTip("");
                    mstIslem.setEvrakSeriNo("");
                }

                mstIslem.Save(dbSev);
            }
        }

        dbSev.close();

        Toast.makeText(getApplicationContext(), "İşlem kaydedildi!..", Toast.LENGTH_LONG).show();

        BayiSecim();
    }

    /**
     * Prints the dealer receipt. It may integrate first, then picks a printer and receipt type,
     * builds the bytes on a worker thread and prints them when the progress dialog closes.
     */
    private void BayiFisKes() {

        baFis = null;

        if (SeciliCari.getID().compareTo(0L) <= 0) {
            return;
        }

        // Integration before printing runs only when the parameter enables it and the shipment is
        // not integrated yet; a refusal or failure stops the print.
        if (blnFisEntegrasyon && !blnEntegrasyon) {

            if (!DlgModal.EvetHayir(this, "Entegrasyon yapılacak. Onaylıyor musunuz?")) {
                return;
            }

            final ProgressDialog pd = ProgressDialog.show(this, "Sevkiyat Entegrasyon", "İşlem sürüyor..");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            // Same blocking wait as the waybill integration: the listener's exception ends the
            // nested loop below.
            pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    // UI Thread'i kapat.
                    throw new RuntimeException();
                }
            });

            new Thread() {
                public void run() {
                    blnSevkiyatEntegre = objSevkiyatCI.EntegreEt(dateSevkiyat, SeciliGuzergah.getID(), intSevkNo, SeciliCari.getID());
                    // Progress dialogu kapat.
                    pd.dismiss();
                }
            }.start();
            try {
                Looper.loop(); // UI thread'i beklet, dialog kapanınca exception olacak!..
            } catch (RuntimeException ignored) {
            }

            if (!blnSevkiyatEntegre) {
                DlgModal.Mesaj(this, "Sevkiyat Entegrasyon", objSevkiyatCI.getHataMesaj(), android.R.drawable.ic_dialog_alert);
                return;
            }
        }

        final BluetoothDevice printerBT;
        final UsbDevice printerUSB;
        String strPrinter;

        /* Yazıcıya hazırlanıyor.
         * ----------------------------- */
        Hashtable<String, BluetoothDevice> BTDevices = BluetoothPrinter.Liste();
        if (BTDevices == null) {
            BTDevices = new Hashtable<>();
        }
        ArrayList<String> Devices = new ArrayList<>();

        // The USB printer, when one is selected, is listed first, followed by every Bluetooth
        // device key.
        if (!USBPrinter.selectedKey.equals("")) {
            Devices.add(USBPrinter.selectedKey);
        }
        for (String strDevice : BTDevices.keySet()) {
            Devices.add(strDevice);
        }

        // Bir adet varsa öyle kullansın.
        if (Devices.size() == 1) {
            strPrinter = Devices.get(0);
        } else {
            strPrinter = DlgModal.SecimListe(this, "Yazıcılar", Devices, "");
        }
        if (strPrinter.equals("")) {
            return;
        }

        // Cihaz seçimi yapılıyor.
        printerBT = BTDevices.containsKey(strPrinter) ? BTDevices.get(strPrinter) : null;
        printerUSB = strPrinter.equals(USBPrinter.selectedKey) ? USBPrinter.selectedDevice : null;

        /* Fiş Tipini Bildir.
         * ----------------------------- */
        final ArrayList<String> FisTip = new ArrayList<>();
        FisTip.add("Aktif");
        FisTip.add("Detay");
        FisTip.add("Toplam");

        final String strFisTip = DlgModal.SecimListe(this, "Fiş Tipi", FisTip, "");
        if (strFisTip.equals("")) {
            return;
        }

        // Aktif prints the current shipment number without totals. Detay and Toplam pass -1 as the
        // shipment number with totals on, and only Detay asks for details.
        final boolean blnAktifSevkiyat = strFisTip.equals("Aktif");
        final int intFisSevkNo;
        if (blnAktifSevkiyat) {
            intFisSevkNo = intSevkNo;
        } else {
            intFisSevkNo = -1;
        }
        final boolean blnDetay = strFisTip.equals("Detay");
        final boolean blnToplam = !strFisTip.equals("Aktif");

        // Choosing a double copy sends the receipt twice.
        final boolean blnCiftNusha = DlgModal.EvetHayir(this, "Çift nüsha?");

        final boolean blnTutar = DlgModal.EvetHayir(this, "Tutarlar yazdırılsın mı?");

        final ProgressDialog dlg = ProgressDialog.show(this, "Bayi Fişi", "Hazırlanıyor..");
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        // This listener prints rather than ending a wait, so the method returns at once. Printing
        // happens when the worker dismisses the dialog and is skipped when no bytes were built.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {

                int intTekrar = 1;
                if (blnCiftNusha) {
                    intTekrar = 2;
                }

                if (baFis == null) {
                    return;
                }

                if (printerBT != null) {
                    BluetoothPrinter.Yaz(printerBT, baFis, intTekrar);
                } else if (printerUSB != null) {
                    try {
                        USBPrinter.Print(ActSevkiyat.this, printerUSB, baFis, intTekrar);
                    } catch (Exception ignored) {
                    }
                }
            }
        });

        new Thread() {
            public void run() {

                // The receipt is built off the UI thread from the dealer and shipment date, and
                // baFis is set before the dismiss that triggers the print.
                DatBayiFisi Fis = new DatBayiFisi(ActSevkiyat.this, SeciliCari, dateSevkiyat);

                baFis = BayiFisi.Fis(null, Fis, intFisSevkNo, blnDetay, blnToplam, blnTutar);

                dlg.dismiss();
            }
        }.start();

    }

    /**
     * Fetches the next e-waybill serial and dispatch time from the server, holding the UI thread
     * in a nested loop until the worker finishes. Returns false silently when the device ID or
     * server is empty or e-waybill is off, and false with a message when the fetch fails.
     */
    private boolean IrsaliyeNoGuncelle() {

        strSonucMesaj = "";
        lngGuncelIrsSNo = 0;
        dateFiiliSevk = Calendar.getInstance().getTime();

        if ((strDeviceID.equals("")) || (strSunucu.equals(""))) {
            return false;
        }

        if (!EIrsaliye.common.isAktif()) {
            return false;
        }

        final ProgressDialog dlgPD = ProgressDialog.show(this, "E-İrsaliye Seri No Güncelleme", "Lütfen bekleyiniz..", true);

        dlgPD.setCancelable(false);
        dlgPD.setCanceledOnTouchOutside(false);
        dlgPD.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                // UI Thread'i kapat.
                throw new RuntimeException();
            }
        });

        new Thread() {
            public void run() {
                // Any Throwable from the update becomes the message text, and the early dismiss
                // still ends the wait.
                try {
                    EIrsaliye.SeriNoGuncelle(ActSevkiyat.this, strDeviceID, strSunucu);
                } catch (Throwable e) {
                    strSonucMesaj = etc_tools.HataMesaj(e, "E-İrsaliye seri numarası güncellenemedi.");
                    dlgPD.dismiss();
                    return;
                }

                // On success, the start number and dispatch time are read from the shared
                // EIrsaliye state after SeriNoGuncelle. cancel also dismisses the dialog, so the
                // same listener ends the wait.
                lngGuncelIrsSNo = EIrsaliye.common.getBaslangicNo();
                dateFiiliSevk = EIrsaliye.common.getFiiliSevk();
                // Dialogu kapat.
                dlgPD.cancel();
            }
        }.start();

        // Loop
        try {
            Looper.loop(); // UI thread'i beklet, dialog kapanınca exception olacak!..
        } catch (RuntimeException ignored) {
        }

        // The message alone decides the result. A zero serial with an empty message returns true
        // here and is stopped later by the caller's check for 0 or less.
        if (!strSonucMesaj.isEmpty()) {
            DlgModal.Mesaj(ActSevkiyat.this, "Servis Kontrol", strSonucMesaj, android.R.drawable.ic_dialog_alert);
            return false;
        }

        return true;
    }

}
