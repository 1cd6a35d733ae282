/*
 * Synchronizes the local SQLite store with a server over a plain TCP socket on port 6302, driven
 * from one screen of buttons. onCreate reads the user and mode extras and stored parameters to
 * decide which buttons are enabled. Each click handler checks the server address, shows a
 * non-cancelable progress dialog and runs the network and database work on a worker thread. The
 * worker leaves its outcome in strSonuc and cancels the dialog, whose cancel listener then shows
 * that text. Integration runs three steps in order: collect unsent rows as record strings, send
 * them, and, once the server acknowledges them, flag them, update account balances and optionally
 * purge old rows.
 */
package com.gardelor.pumadroid_t7;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.gardelor.pumadroid_t7.lib.AracKilometre;
import com.gardelor.pumadroid_t7.lib.AracKilometreList;
import com.gardelor.pumadroid_t7.lib.Cari;
import com.gardelor.pumadroid_t7.lib.CariList;
import com.gardelor.pumadroid_t7.lib.DBLocal;
import com.gardelor.pumadroid_t7.lib.DlgModal;
import com.gardelor.pumadroid_t7.lib.EIrsaliye;
import com.gardelor.pumadroid_t7.lib.Guzergah;
import com.gardelor.pumadroid_t7.lib.GuzergahList;
import com.gardelor.pumadroid_t7.lib.ImportJSON;
import com.gardelor.pumadroid_t7.lib.Islem;
import com.gardelor.pumadroid_t7.lib.IslemBilgi;
import com.gardelor.pumadroid_t7.lib.IslemList;
import com.gardelor.pumadroid_t7.lib.Konum;
import com.gardelor.pumadroid_t7.lib.KonumList;
import com.gardelor.pumadroid_t7.lib.Parametre;
import com.gardelor.pumadroid_t7.lib.SevkiyatGuncelle;
import com.gardelor.pumadroid_t7.lib.etc_nettools;
import com.gardelor.pumadroid_t7.lib.etc_tools;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

public class ActDBEntegre extends Activity {
    /**
     * Device identifier from etc_tools.CihazID; it prefixes every server command, and most actions
     * return silently while it is empty.
     */
    private String strDeviceID;
    /**
     * Stays 0 when the "pda.kullanici_id" extra is absent; a value above 0 is required to enable
     * and run the shipment update.
     */
    private Long lngKullaniciID = 0L;
    /**
     * True only when the "pda.mod_tzgsip" extra is exactly "1"; it disables the shipment,
     * e-waybill serial, dealer status and vehicle status buttons.
     */
    private boolean blnTezgahSiparis;

    private EditText    txtSunucu = null;
    private EditText    txtVeriTutGun = null;
    private CheckBox    chkVeriEntegreSil = null;
    private CheckBox    chkInternetIP = null;
    private Button      btnVeriSifirla = null;
    private Button      btnVeriEntegreEt = null;
    private Button      btnVeriGuncelle = null;
    private Button      btnSevkiyatGuncelle = null;
    private Button      btnEIrsSNoGuncelle = null;
    private Button      btnBayiDurumGuncelle = null;
    private Button      btnAracDurumGuncelle = null;
    private Button      btnIPKaydet = null;
    /**
     * One dialog field shared by every action; each click stores a new dialog here, and the worker
     * cancels whatever this field holds, which fires that dialog's cancel listener.
     */
    private ProgressDialog dlgPD = null;
    /**
     * Outcome text handed from the worker thread to the dialog listeners. While work runs, empty
     * means no error so far. At the end the worker replaces it with a success message or with
     * "Hata : " plus the error, and the dismiss listeners test that prefix.
     */
    private String strSonuc = "";
    /**
     * Server addresses read once in onCreate; SunucuIP falls back to one of them when the server
     * text field is empty.
     */
    private String strLocalIP = "";
    private String strInternetIP = "";
    /**
     * Stored "pda.guncelleme_zamani" value; it is appended to the update command, and the update
     * button does nothing while it is empty.
     */
    private String strUpdateTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_db_entegre);

        strDeviceID = ""; blnTezgahSiparis = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Extras arrive as strings; a non-numeric user id makes Long.parseLong throw here,
            // while a missing key keeps the default 0.
            if (extras.containsKey("pda.kullanici_id")) lngKullaniciID = Long.parseLong(extras.getString("pda.kullanici_id"));
            if (extras.containsKey("pda.mod_tzgsip")) blnTezgahSiparis = extras.getString("pda.mod_tzgsip").equals("1");
        }

        strDeviceID = etc_tools.CihazID(this);
        TextView lblDeviceID = findViewById(R.id.lblDeviceID);
        lblDeviceID.setText(strDeviceID);

        txtSunucu = findViewById(R.id.txtSunucu);
        chkInternetIP = findViewById(R.id.chkInternetIP);
        txtVeriTutGun = findViewById(R.id.txtVeriTutGun);
        chkVeriEntegreSil = findViewById(R.id.chkVeriEntegreSil);

        btnIPKaydet = findViewById(R.id.btnIPKaydet);
        btnVeriSifirla = findViewById(R.id.btnVeriSifirla);
        btnVeriGuncelle = findViewById(R.id.btnVeriGuncelle);
        btnVeriEntegreEt = findViewById(R.id.btnVeriEntegreEt);

        btnSevkiyatGuncelle = findViewById(R.id.btnSevkiyatGuncelle);
        // Shipment update needs a logged-in user (id above 0) and must not be in counter-order
        // mode.
        btnSevkiyatGuncelle.setEnabled((lngKullaniciID > 0) && !blnTezgahSiparis);

        btnEIrsSNoGuncelle = findViewById(R.id.btnEIrsSNoGuncelle);
        btnEIrsSNoGuncelle.setEnabled( (EIrsaliye.common.isAktif()) && (!blnTezgahSiparis));

        btnBayiDurumGuncelle = findViewById(R.id.btnBayiDurumGuncelle);
        btnAracDurumGuncelle = findViewById(R.id.btnAracDurumGuncelle);

        // One readable connection serves all parameter reads below and is closed as soon as the
        // buttons are configured.
        SQLiteDatabase dbLocal = new DBLocal(this).getReadableDatabase();
        {
            Parametre prmUpdTime = new Parametre(dbLocal, "pda.guncelleme_zamani");
            strUpdateTime = prmUpdTime.getDeger().toString();

            Parametre prmSunucu = new Parametre(dbLocal, "prm.Sunucu");
            strLocalIP = prmSunucu.getDeger().toString();

            Parametre prmInternetIP = new Parametre(dbLocal, "pda.ip_internet");
            strInternetIP = prmInternetIP.getDeger().toString();
            // The internet-address checkbox can only be used once an internet address has been
            // stored.
            chkInternetIP.setEnabled( ! strInternetIP.equals(""));

            Parametre prmDurumBayi = new Parametre(dbLocal, "pda.durum_bayi");
            // Dealer and vehicle status buttons are enabled only when their parameter value equals
            // "1" and counter-order mode is off.
            btnBayiDurumGuncelle.setEnabled(prmDurumBayi.getDeger().equals("1") && !blnTezgahSiparis);

            Parametre prmDurumArac = new Parametre(dbLocal, "pda.durum_arac");
            btnAracDurumGuncelle.setEnabled(prmDurumArac.getDeger().equals("1") && !blnTezgahSiparis);
        }
        dbLocal.close();

        // TYPE_NULL keeps the field from taking typed input until a long press switches it to text
        // entry; returning false lets the normal long-click handling continue.
        txtSunucu.setInputType(InputType.TYPE_NULL);
        txtSunucu.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                txtSunucu.setInputType(InputType.TYPE_CLASS_TEXT);
                return false;
            }
        });

        // IP KAYIT Düğmesi tıklanıyor
        btnIPKaydet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, and a blank field saves nothing.
                String strIP = txtSunucu.getText().toString().trim();
                if (strIP.equals("")) return;

                SQLiteDatabase dbLocal = new DBLocal(ActDBEntegre.this).getWritableDatabase();
                Parametre prmSunucu;

                // The checkbox decides which parameter receives the address: "pda.ip_internet"
                // when ticked, otherwise "prm.Sunucu".
                if (chkInternetIP.isChecked()) {
                    prmSunucu = new Parametre(dbLocal, "pda.ip_internet");
                    prmSunucu.setBaslik("PDA Dış IP");
                }
                else {
                    prmSunucu = new Parametre(dbLocal, "prm.Sunucu");
                    prmSunucu.setBaslik("Sunucu");
                }
                prmSunucu.setDeger(strIP);
                prmSunucu.Save(dbLocal);

                dbLocal.close();
            }
        });

        // Sevkiyat Güncelle Düğmesi tıklanıyor
        btnSevkiyatGuncelle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each guard returns without any message, so a missing address, device id, user or
                // the counter-order mode makes the button appear to do nothing.
                final String strSunucu = SunucuIP();
                if (strSunucu.equals("")) return;
                if (strDeviceID.equals("")) return;
                if (lngKullaniciID <= 0) return;
                if (blnTezgahSiparis) return;

                dlgPD = ProgressDialog.show(ActDBEntegre.this, "Sevkiyat Güncelleme",
                        "Lütfen bekleyiniz..", true);
                // Back cannot dismiss the progress dialog; only the worker's cancel call closes it
                // and triggers the listener below.
                dlgPD.setCancelable(false);
                dlgPD.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Runs after the worker has finished and stores the address that was used
                        // as the local server parameter. It does this whether the operation
                        // succeeded or failed, and SunucuPrm skips the save when the internet box
                        // is ticked.
                        SunucuPrm(strSunucu);

                        AlertDialog.Builder dlgInfo = new AlertDialog.Builder(ActDBEntegre.this);
                        dlgInfo.setTitle("Sevkiyat Güncelleme");
                        dlgInfo.setMessage(strSonuc);
                        dlgInfo.show();
                    }
                });

                Thread worker = new Thread() {
                    @Override
                    public void run() {
                        // Uygula reports success as a boolean; on failure the reason is read from
                        // the static SevkiyatGuncelle.HataMesaj.
                        if (SevkiyatGuncelle.Uygula(ActDBEntegre.this, strDeviceID, strSunucu, lngKullaniciID)) {
                            strSonuc = "İşlem başarıyla tamamlandı.";
                        }
                        else {
                            strSonuc = "Hata : " + SevkiyatGuncelle.HataMesaj;
                        }
                        // strSonuc must be set before this call, because cancel triggers the
                        // listener that reads it.
                        dlgPD.cancel();
                    }
                };
                worker.start();
            }
        });

        // Veri Sıfırla Düğmesi tıklanıyor
        btnVeriSifirla.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String strSunucu = SunucuIP();
                if (strSunucu.equals("")) return;
                if (strDeviceID.equals("")) return;

                dlgPD = ProgressDialog.show(ActDBEntegre.this, "Veri Sıfırlama",
                                            "Lütfen bekleyiniz..", true);
                dlgPD.setCancelable(false);
                dlgPD.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        SunucuPrm(strSunucu);

                        AlertDialog.Builder dlgInfo = new AlertDialog.Builder(ActDBEntegre.this);
                        dlgInfo.setTitle("Veri Sıfırlama");
                        dlgInfo.setMessage(strSonuc);
                        dlgInfo.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // On success, finishAffinity closes this activity along with the
                                // activities below it in the task. An error result leaves the
                                // screen open.
                                if ( ! strSonuc.startsWith("Hata :")) {
                                    ActDBEntegre.this.finishAffinity();
                                }
                            }
                        });
                        dlgInfo.show();
                    }
                });

                Thread worker = new Thread() {
                    @Override
                    public void run() {
                        SQLiteDatabase db = new DBLocal(ActDBEntegre.this).getWritableDatabase();
                        try {
                            // The whole import runs in one transaction. pdaResetData reports
                            // failure through a non-empty strSonuc, and only an empty one marks
                            // the transaction successful; otherwise endTransaction rolls the
                            // import back.
                            db.beginTransaction();

                            strSonuc = "";
                            pdaResetData(db, strSunucu, false);

                            if (strSonuc.equals("")) {
                                db.setTransactionSuccessful();
                            }
                        }
                        catch (Throwable e) {
                            // Socket or import exceptions become an error text here; the
                            // transaction is then not marked successful, so endTransaction
                            // discards any partial writes.
                            strSonuc = etc_tools.HataMesaj(e, "Veri sıfırlanamadı.");
                        }
                        finally {
                            db.endTransaction();
                            db.close();

                            // Turns the outcome into the final dialog text: empty becomes the
                            // success message, anything else gets the "Hata : " prefix that the
                            // dismiss listener checks.
                            if (strSonuc.equals("")) {
                                strSonuc = "İşlem başarıyla tamamlandı.";
                            } else {
                                strSonuc = "Hata : " + strSonuc;
                            }

                            dlgPD.cancel();
                        }
                    }
                };
                worker.start();
            }
        });

        // Veri Güncelle Düğmesi tıklanıyor.
        btnVeriGuncelle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String strSunucu = SunucuIP();
                if (strSunucu.equals("")) return;
                if (strDeviceID.equals("")) return;
                // An update is sent relative to the stored update time, so it is refused while
                // that time is unknown.
                if (strUpdateTime.equals("")) return;

                dlgPD = ProgressDialog.show(ActDBEntegre.this, "Veri Güncelleme",
                        "Lütfen bekleyiniz..", true);
                dlgPD.setCancelable(false);
                dlgPD.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        SunucuPrm(strSunucu);

                        AlertDialog.Builder dlgInfo = new AlertDialog.Builder(ActDBEntegre.this);
                        dlgInfo.setTitle("Veri Güncelleme");
                        dlgInfo.setMessage(strSonuc);
                        dlgInfo.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if ( ! strSonuc.startsWith("Hata :")) {
                                    ActDBEntegre.this.finishAffinity();
                                }
                            }
                        });
                        dlgInfo.show();
                    }
                });

                Thread worker = new Thread() {
                    @Override
                    public void run() {
                        SQLiteDatabase db = new DBLocal(ActDBEntegre.this).getWritableDatabase();
                        // Daha önceden entegre edilmemiş işlemler var ise
                        IslemList lIslem = new IslemList(db,"Entegrasyon=0", "");
                        if (lIslem.getList().size() > 0) {
                            db.close();
                            // This early exit sets the final "Hata : " text directly and cancels
                            // the dialog itself, because it bypasses the finally block that
                            // normally does both.
                            strSonuc = "Hata : Entegre edilmemiş kayıtlar var!..";
                            dlgPD.cancel();
                            return;
                        }

                        try {
                            db.beginTransaction();

                            strSonuc = "";
                            // Passing true makes pdaResetData send the UpdateData command with
                            // strUpdateTime instead of the full reset command.
                            pdaResetData(db, strSunucu, true);

                            if (strSonuc.equals("")) {
                                db.setTransactionSuccessful();
                            }
                        }
                        catch (Throwable e) {
                            strSonuc = etc_tools.HataMesaj(e, "Veri güncellenemedi.");
                        }
                        finally {
                            db.endTransaction();
                            db.close();

                            if (strSonuc.equals("")) {
                                strSonuc = "İşlem başarıyla tamamlandı.";
                            } else {
                                strSonuc = "Hata : " + strSonuc;
                            }

                            dlgPD.cancel();
                        }
                    }
                };
                worker.start();
            }
        });

        // Veri Entegrasyon Düğmesi tıklanıyor
        btnVeriEntegreEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A server text ending in "$(Tekrar)" requests a resend. The user picks a start
                // date, and every Islem row dated on or after it is marked unintegrated again so
                // that step 1 collects it. Konum and AracKilometre rows are not reset.
                if (txtSunucu.getText().toString().endsWith("$(Tekrar)")) {
                    Date dteTekrar = DlgModal.Tarih(ActDBEntegre.this, "Başlangıç Tarihi", null);
                    if (dteTekrar == null) return;

                    SQLiteDatabase db = new DBLocal(ActDBEntegre.this).getWritableDatabase();
                    db.execSQL("update Islem set Entegrasyon=0"
                                + " where Tarih>=" + etc_tools.DateToLong(dteTekrar));
                    db.close();

                    // Removes the marker so that SunucuIP returns the bare address.
                    txtSunucu.setText(txtSunucu.getText().toString().replace("$(Tekrar)",""));
                }

                final String strSunucu = SunucuIP();
                if (strSunucu.equals("")) return;
                if (strDeviceID.equals("")) return;

                dlgPD = ProgressDialog.show(ActDBEntegre.this, "Veri Entegrasyon",
                        "Lütfen bekleyiniz..", true);
                dlgPD.setCancelable(false);
                dlgPD.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Unlike the other actions, no SunucuPrm call is made here, so integration
                    // never stores the server address.
                    @Override
                    public void onCancel(DialogInterface dialog) {

                        AlertDialog.Builder dlgInfo = new AlertDialog.Builder(ActDBEntegre.this);
                        dlgInfo.setTitle("Veri Entegrasyon");
                        dlgInfo.setMessage(strSonuc);
                        dlgInfo.show();
                    }
                });

                Thread worker = new Thread() {
                    @Override
                    public void run() {
                        try {
                            strSonuc = "";

                            ArrayList<String> lstJSON = pdaSyncData_Step1();

                            // Step 3 runs only after the server has acknowledged every record. It
                            // has its own transaction, so flags, balance changes and deletions
                            // commit together or not at all. An exception in step 3 rolls back and
                            // then reaches the outer catch.
                            if ( pdaSyncData_Step2(strSunucu, lstJSON) ) {
                                SQLiteDatabase db = new DBLocal(ActDBEntegre.this).getWritableDatabase();
                                db.beginTransaction();
                                try {
                                    pdaSyncData_Step3(db);

                                    db.setTransactionSuccessful();
                                }
                                finally {
                                    db.endTransaction();
                                    db.close();
                                }
                            }
                            else strSonuc = "Veri entegre edilemedi.";
                        }
                        catch (Throwable e) {
                            strSonuc = etc_tools.HataMesaj(e, "Veri entegre edilemedi.");
                        }
                        finally {
                            if (strSonuc.equals("")) {
                                strSonuc = "İşlem başarıyla tamamlandı.";
                            } else {
                                strSonuc = "Hata : " + strSonuc;
                            }

                            dlgPD.cancel();
                        }
                    }
                };
                worker.start();
            }
        });

        // E-İrsaliye Seri No Güncelle Düğmesi Tıklanıyor
        btnEIrsSNoGuncelle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String strSunucu = SunucuIP();
                if (strSunucu.equals("")) return;
                if (blnTezgahSiparis) return;
                if ( ! EIrsaliye.common.isAktif() ) return;

                dlgPD = ProgressDialog.show(ActDBEntegre.this, "E-İrsaliye Seri No Güncelleme",
                        "Lütfen bekleyiniz..", true);
                dlgPD.setCancelable(false);
                dlgPD.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        SunucuPrm(strSunucu);

                        AlertDialog.Builder dlgInfo = new AlertDialog.Builder(ActDBEntegre.this);
                        dlgInfo.setTitle("E-İrsaliye Seri No Güncelleme");
                        dlgInfo.setMessage(strSonuc);
                        dlgInfo.show();
                    }
                });

                Thread worker = new Thread() {
                    @Override
                    public void run() {
                        try {
                            strSonuc = "";
                            // Success is assumed whenever SeriNoGuncelle returns without throwing;
                            // strSonuc stays empty in that case.
                            EIrsaliye.SeriNoGuncelle(ActDBEntegre.this, strDeviceID, strSunucu);
                        }
                        catch (Throwable e) {
                            strSonuc = etc_tools.HataMesaj(e, "E-İrsaliye sri numarası güncellenemedi.");
                        }
                        finally {
                            if (strSonuc.equals("")) {
                                strSonuc = "İşlem başarıyla tamamlandı.";
                            } else {
                                strSonuc = "Hata : " + strSonuc;
                            }

                            dlgPD.cancel();
                        }
                    }
                };
                worker.start();
            }
        });

    }

    /**
     * Returns the field text untrimmed when it is not empty. Otherwise it returns the stored
     * internet or local address, chosen by the checkbox. It can still return "", which every
     * caller treats as "do nothing".
     */
    private String SunucuIP() {
        String strIP = txtSunucu.getText().toString();
        if (strIP.equals("")) {
            if (chkInternetIP.isChecked()) {
                strIP = strInternetIP;
            } else {
                strIP = strLocalIP;
            }
        }
        return strIP;
    }

    /**
     * Saves the given address as "prm.Sunucu" in its own writable connection. It skips the save
     * when the internet checkbox is ticked, so only local addresses are remembered this way.
     */
    private void SunucuPrm( String strIP ) {
        if (chkInternetIP.isChecked()) return;

        SQLiteDatabase dbLocal = new DBLocal(ActDBEntegre.this).getWritableDatabase();
        Parametre prmSunucu = new Parametre(dbLocal, "prm.Sunucu");
        prmSunucu.setBaslik("Sunucu");
        prmSunucu.setDeger(strIP);
        prmSunucu.Save(dbLocal);

        dbLocal.close();
    }

    /**
     * Asks the server for a full data set (blnUpdate false) or for changes since strUpdateTime
     * (true) and imports the reply into db. Failures are reported through strSonuc instead of an
     * exception, so the caller must clear strSonuc first and inspect it afterwards.
     */
    private void pdaResetData(SQLiteDatabase db, String strSunucu, Boolean blnUpdate) throws Throwable {
        Socket socket = new Socket();
        String strEvent;
        try {
            // Connecting may take up to 3 seconds; a read may then wait up to 180 seconds, since
            // the server builds the whole data set before replying.
            socket.connect( new InetSocketAddress(strSunucu, 6302), 3000 );
            socket.setSoTimeout(180000);

            String strSQL;
            if (blnUpdate) {
                // A device id "ABC" gives the command "ABC>pumaMOC_UpdateData:" followed by the
                // stored time, or "ABC>pumaMOC_ResetData" for a reset.
                strSQL = strDeviceID+">pumaMOC_UpdateData:"+strUpdateTime;
            }
            else {
                strSQL = strDeviceID+">pumaMOC_ResetData";
            }

            etc_nettools.sendString(socket, strSQL);
            strEvent = etc_nettools.receiveString(socket);
        }
        finally {
            // The socket is closed on every path. If connect, send or receive throws, the
            // exception propagates to the caller and strEvent is never examined.
            socket.close();
        }
        // Only a reply starting with "{" is treated as data. A "-Hata" reply and any other text
        // both end here with an error text and no import.
        if ( ! strEvent.startsWith("{")) {
            if (strEvent.startsWith("-Hata")) {
                strSonuc = "Hata oluştu.";
            }
            else {
                strSonuc = "Veri çekilemedi.";
            }
            return;
        }

        // ImportJSON.Save returns an error text; callers read "" as success and commit only then.
        strSonuc = ImportJSON.Save(db, strEvent);
    }

    /**
     * Reads every unsent row, without changing anything, and turns each one into a record string
     * of the form "{Type .Field=value; ...}". Records are added in a fixed order: vehicle
     * kilometres, locations, vehicle loadings, stock transfers, per-route deliveries and
     * collections, expenses, then orders. Field values are concatenated as is, without escaping.
     */
    private ArrayList<String> pdaSyncData_Step1() {
        SQLiteDatabase db = new DBLocal(this).getReadableDatabase();
        ArrayList<String> lstJSON = new ArrayList<>();
        // Most records send a date only; stock transfers and the waybill timestamps need the
        // date-time pattern.
        SimpleDateFormat dteSQLDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault() );
        SimpleDateFormat dteSQLDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault() );

        AracKilometreList lAracKilometre = new AracKilometreList(db, "Entegrasyon=0", "Tarih,SevkNo");
        for (AracKilometre ratAracKilometre : lAracKilometre.getList()) {
            // Example: a row with SevkNo 3, Gidis 120 and Donus 80 yields "{AracKilometre
            // .Tarih=yyyy-MM-dd; .SevkNo=3; .Gidis=120; .Donus=80; .Aciklama=...;}".
            String strSQL = "{AracKilometre";
            strSQL += " .Tarih="+dteSQLDate.format(ratAracKilometre.getTarih())+";";
            strSQL += " .SevkNo="+ratAracKilometre.getSevkNo()+";";

            strSQL += " .Gidis="+ratAracKilometre.getGidis()+";";
            strSQL += " .Donus="+ratAracKilometre.getDonus()+";";
            strSQL += " .Aciklama="+ratAracKilometre.getAciklama()+";";

            strSQL += "}";
            lstJSON.add(strSQL);
        }

        // Only locations captured from GoogleMaps for customer cards are sent; the object id goes
        // out as CariID.
        KonumList lKonum = new KonumList(db,"Kaynak='GoogleMaps' and NesneTip='CariKart' and Entegrasyon=0", "");
        for (Konum ratKonum : lKonum.getList()) {
            String strSQL = "{Konum";
            strSQL += " .CariID="+ratKonum.getNesneID()+";";
            strSQL += " .KonumID="+ratKonum.getKonumID()+";";

            strSQL += " .Enlem="+ratKonum.getEnlem()+";";
            strSQL += " .Boylam="+ratKonum.getBoylam()+";";

            strSQL += "}";
            lstJSON.add(strSQL);
        }

        IslemList lAracSevk = new IslemList(db, "KayitTip like 'AracSevk%' and Entegrasyon=0", "Tarih,KayitTip,DepoID");
        for (Islem ratSevk : lAracSevk.getList()) {
            String strSQL = "{AracSevk";
            strSQL += " .Tarih="+dteSQLDate.format(ratSevk.getTarih())+";";
            // The shipment number is the KayitTip text with "AracSevk" removed, so "AracSevk3"
            // gives SevkNo 3. The quantity comes from Miktar2.
            strSQL += " .SevkNo="+ratSevk.getKayitTip().replaceAll("AracSevk","")+";";
            strSQL += " .DepoID="+ratSevk.getDepoID()+";";

            strSQL += " .IslemTipi="+ratSevk.getKod()+";";
            strSQL += " .StokID="+ratSevk.getStokID()+";";
            strSQL += " .Miktar="+ratSevk.getMiktar2()+";";

            strSQL += "}";
            lstJSON.add(strSQL);
        }

        IslemList lStokTransfer = new IslemList(db, "KayitTip='StokTransfer' and Entegrasyon=0", "Tarih,DepoID");
        for (Islem ratTrnsfr : lStokTransfer.getList()) {
            String strSQL = "{StokTransfer";
            strSQL += " .Tarih="+dteSQLDateTime.format(ratTrnsfr.getTarih())+";";
            strSQL += " .GC="+ratTrnsfr.getGC()+";";
            strSQL += " .Bayat="+ratTrnsfr.getBayatStok()+";";
            strSQL += " .DepoID="+ratTrnsfr.getDepoID()+";";

            strSQL += " .IslemTipi="+ratTrnsfr.getKod()+";";
            strSQL += " .StokID="+ratTrnsfr.getStokID()+";";
            strSQL += " .Miktar="+ratTrnsfr.getMiktar2()+";";

            strSQL += "}";
            lstJSON.add(strSQL);
        }

        // An empty filter loads every route stop, ordered by route id and then stop order, and the
        // rows below are grouped per stop.
        GuzergahList lGuzergah = new GuzergahList(db, "", "ID,SiraNo");
        for (Guzergah ratGuzergah : lGuzergah.getList()) {
            // Sevkiyat fiilleri
            lStokTransfer.Load(db, "KayitTip like 'Sevkiyat%' and Entegrasyon=0 and GuzergahID="+ratGuzergah.getID()+" and CariID="+ratGuzergah.getCariID(), "Tarih,KayitTip,StokID,Kod");
            // The same list object is reloaded for each stop with the Sevkiyat rows that match
            // that route id and the stop's customer. Rows whose Kod fits neither branch below
            // produce no record, but step 3 still flags them as integrated.
            for (Islem ratSevkiyat : lStokTransfer.getList()) {
                // Every stock-movement code starting with "StkHrk" becomes a Sevkiyat record with
                // quantities, unit and price.
                if (ratSevkiyat.getKod().startsWith("StkHrk")) {
                    String strSQL = "{Sevkiyat";
                    strSQL += " .Tarih="+dteSQLDate.format(ratSevkiyat.getTarih())+";";
                    strSQL += " .SevkNo="+ratSevkiyat.getKayitTip().replaceAll("Sevkiyat","")+";";
                    strSQL += " .GuzergahID="+ratGuzergah.getID()+";";

                    strSQL += " .IslemTipi="+ratSevkiyat.getKod()+";";
                    strSQL += " .CariID="+ratSevkiyat.getCariID()+";";
                    strSQL += " .StokID="+ratSevkiyat.getStokID()+";";
                    strSQL += " .Miktar="+ratSevkiyat.getMiktar1()+";";
                    strSQL += " .Miktar2="+ratSevkiyat.getMiktar2()+";";
                    strSQL += " .Birim="+ratSevkiyat.getBirim1()+";";
                    strSQL += " .Fiyat="+ratSevkiyat.getFiyat()+";";

                    // Only codes StkHrk410 and StkHrk420 also carry document type, serial, note,
                    // ETTN, record time and actual dispatch time.
                    if (ratSevkiyat.getKod().equals("StkHrk410") || ratSevkiyat.getKod().equals("StkHrk420")) {
                        dteSQLDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        strSQL += " .EvrakTip="+ratSevkiyat.getEvrakTip()+";";
                        strSQL += " .EvrakSNo="+ratSevkiyat.getEvrakSeriNo()+";";
                        strSQL += " .Aciklama="+ratSevkiyat.getAciklama()+";";
                        strSQL += " .ETTN="+ratSevkiyat.getETTN()+";";
                        strSQL += " .KayitZamani="+dteSQLDateTime.format(ratSevkiyat.getKayitZamani())+";";
                        strSQL += " .FiiliSevkZamani="+dteSQLDateTime.format(ratSevkiyat.getEvrakFiiliSevk())+";";
                    }

                    strSQL += "}";
                    lstJSON.add(strSQL);
                }

                // A collection is sent only when its amount is positive; a zero or negative one is
                // skipped here but still flagged in step 3. The customer id comes from the route
                // stop, not from the row.
                if (ratSevkiyat.getKod().equals("CarHrk210")) { // Tahsilat
                    if (ratSevkiyat.getTutar() > 0) {
                        String strSQL = "{SevkiyatTahsilat";
                        strSQL += " .Tarih=" + dteSQLDate.format(ratSevkiyat.getTarih()) + ";";
                        strSQL += " .SevkNo=" + ratSevkiyat.getKayitTip().replaceAll("Sevkiyat", "") + ";";
                        strSQL += " .GuzergahID=" + ratGuzergah.getID() + ";";

                        strSQL += " .MakbuzSNo=" + ratSevkiyat.getEvrakSeriNo() + ";";
                        strSQL += " .CariID=" + ratGuzergah.getCariID() + ";";
                        strSQL += " .Tutar=" + ratSevkiyat.getTutar() + ";";

                        strSQL += "}";
                        lstJSON.add(strSQL);
                    }
                }
            }
        }

        // Masraf / Gider
        lStokTransfer.Load(db, "KayitTip like 'Sevkiyat%' and Kod='CarHrk220' and Entegrasyon=0 and Tutar>0", "Tarih,KayitTip");
        // Expenses are queried once across all routes (code CarHrk220, positive amount), so the
        // route id comes from each row's own GuzergahID.
        for (Islem ratMasraf : lStokTransfer.getList()) {
            String strSQL = "{SevkiyatMasraf";
            strSQL += " .Tarih="+dteSQLDate.format(ratMasraf.getTarih())+";";
            strSQL += " .SevkNo="+ratMasraf.getKayitTip().replaceAll("Sevkiyat","")+";";
            strSQL += " .GuzergahID="+ratMasraf.getGuzergahID()+";";

            strSQL += " .MasrafMerkeziID="+ratMasraf.getMasrafMerkeziID()+";";
            strSQL += " .MasrafID="+ratMasraf.getMasrafID()+";";
            strSQL += " .Tutar="+ratMasraf.getTutar()+";";
            strSQL += " .Aciklama="+ratMasraf.getAciklama()+";";

            strSQL += "}";
            lstJSON.add(strSQL);
        }

        // Siparişler
        lStokTransfer.Load(db, "Kod like 'Siparis%' and Entegrasyon=0 and EvrakSeriNo=''", "EvrakTarih,Tarih");
        // Orders are sent only while their document serial is empty. Tip is the code with the
        // first "Siparis" removed, so "Siparis270" gives 270. The order date comes from
        // EvrakTarih, while the delivery time comes from Tarih at minute precision.
        for (Islem ratSiparis : lStokTransfer.getList()) {
            String strSQL = "{Siparis";
            SimpleDateFormat dteSQLDateMinute = new SimpleDateFormat( "yyyy-MM-dd HH:mm", Locale.getDefault() );

            strSQL += " .Tip="+ratSiparis.getKod().replaceFirst("Siparis","")+";";
            strSQL += " .SevkNo="+ratSiparis.getKayitTip().replaceAll("Siparis","")+";";
            strSQL += " .CariID="+ratSiparis.getCariID()+";";
            strSQL += " .DepoID="+ratSiparis.getDepoID()+";";
            strSQL += " .StokID="+ratSiparis.getStokID()+";";
            strSQL += " .Tarih="+dteSQLDate.format(ratSiparis.getEvrakTarih())+";";
            strSQL += " .Teslim="+dteSQLDateMinute.format(ratSiparis.getTarih())+";";
            strSQL += " .Miktar="+ratSiparis.getMiktar1()+";";
            strSQL += " .Miktar2="+ratSiparis.getMiktar2()+";";

            strSQL += " .Birim="+ratSiparis.getBirim1()+";";
            strSQL += " .Aciklama="+ratSiparis.getAciklama()+";";

            // Ten extra fields are read by the order's reference under the key "StokKriter" with
            // indexes 1 to 10 and sent as StokKriter1 to StokKriter10, in that order.
            IslemBilgi ibiSatisNo = new IslemBilgi(db, ratSiparis.getReferans(), "StokKriter", 1);
            strSQL += " .StokKriter1="+ibiSatisNo.getBilgiDeger()+";";
            IslemBilgi ibiTeklifNo = new IslemBilgi(db, ratSiparis.getReferans(), "StokKriter", 2);
            strSQL += " .StokKriter2="+ibiTeklifNo.getBilgiDeger()+";";
            IslemBilgi ibiSozlesmeNo = new IslemBilgi(db, ratSiparis.getReferans(), "StokKriter", 3);
            strSQL += " .StokKriter3="+ibiSozlesmeNo.getBilgiDeger()+";";
            IslemBilgi ibiAramizdakiNot = new IslemBilgi(db, ratSiparis.getReferans(), "StokKriter", 4);
            strSQL += " .StokKriter4="+ibiAramizdakiNot.getBilgiDeger()+";";
            IslemBilgi ibiOnayTelefon = new IslemBilgi(db, ratSiparis.getReferans(), "StokKriter", 5);
            strSQL += " .StokKriter5="+ibiOnayTelefon.getBilgiDeger()+";";

            IslemBilgi ibiIlgiliSatici = new IslemBilgi(db, ratSiparis.getReferans(), "StokKriter", 6);
            strSQL += " .StokKriter6="+ibiIlgiliSatici.getBilgiDeger()+";";
            IslemBilgi ibiGenelNot = new IslemBilgi(db, ratSiparis.getReferans(), "StokKriter", 7);
            strSQL += " .StokKriter7="+ibiGenelNot.getBilgiDeger()+";";
            IslemBilgi ibiOnayMail = new IslemBilgi(db, ratSiparis.getReferans(), "StokKriter", 8);
            strSQL += " .StokKriter8="+ibiOnayMail.getBilgiDeger()+";";
            IslemBilgi ibiPlasiyerKodu = new IslemBilgi(db, ratSiparis.getReferans(), "StokKriter", 9);
            strSQL += " .StokKriter9="+ibiPlasiyerKodu.getBilgiDeger()+";";
            IslemBilgi ibiPlasiyerAdi = new IslemBilgi(db, ratSiparis.getReferans(), "StokKriter", 10);
            strSQL += " .StokKriter10="+ibiPlasiyerAdi.getBilgiDeger()+";";

            strSQL += "}";
            lstJSON.add(strSQL);
        }

        // Only the readable connection opened here is closed; the returned list holds everything
        // steps 2 and 3 need.
        db.close();
        return lstJSON;
    }

    /**
     * Sends the collected records in one command and returns true only when the server confirms
     * the exact count.
     */
    private Boolean pdaSyncData_Step2(String strSunucu, ArrayList<String> lstJSON) throws Throwable {
        // With nothing to send, the server is not contacted and true is returned, so step 3 still
        // runs and applies flags and purges.
        if (lstJSON.size() <= 0) return true;

        // Each record string becomes a string element of a JSON array; the array text follows the
        // command after a single space.
        JSONArray jsnList = new JSONArray(lstJSON);

        Socket socket = new Socket();
        String strEvent;
        try {
            socket.connect( new InetSocketAddress(strSunucu, 6302), 3000 );
            socket.setSoTimeout(10000);

            etc_nettools.sendString(socket, strDeviceID+">pumaMOC_SaveData "+jsnList.toString());
            strEvent = etc_nettools.receiveString(socket);
        }
        finally {
            socket.close();
        }
        // Example: 25 records sent require the reply "+Tamam:25"; any other reply, including a
        // different count, returns false.
        if (strEvent.equals("+Tamam:"+lstJSON.size())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Must run inside the caller's transaction and only after the server has accepted the data. It
     * updates customer totals from unsent debit and credit rows, marks all pending rows as
     * integrated, and optionally deletes integrated data.
     */
    private void pdaSyncData_Step3(SQLiteDatabase db) {
        // Empty or non-numeric text in the keep-days field throws NumberFormatException here,
        // before anything is written. The caller then rolls back and shows the error.
        int intVeriTutGun = Integer.parseInt(txtVeriTutGun.getText().toString());

        // Selects only customers that have at least one unintegrated row marked Borc or Alacak.
        CariList lCari = new CariList( db, "ID in " +
                                            "("+
                                            "select distinct CariID from Islem where "+
                                            "CariID>0 and Entegrasyon=0 and (BA='Borc' or BA='Alacak')" +
                                            ")", ""
                                       );

        for (Cari ratCari : lCari.getList()) {
            IslemList lIslem = new IslemList( db, "CariID="+ratCari.getID()+" and Entegrasyon=0 and (BA='Borc' or BA='Alacak')", "");

            for (Islem lIslemItem : lIslem.getList()) {
                if (ratCari == null)
                    continue;

                // Debit raises ToplamBorc and the balance, while credit raises ToplamAlacak and
                // lowers the balance. Example: balance 100, a Borc of 40 and an Alacak of 15 give
                // 100+40-15 = 125.
                if (lIslemItem.getBA().equals("Borc")) { // Borç
                    ratCari.setToplamBorc( ratCari.getToplamBorc() + lIslemItem.getTutar() );
                    ratCari.setBakiye( ratCari.getBakiye() + lIslemItem.getTutar() );
                }
                if (lIslemItem.getBA().equals("Alacak")) { // Alacak
                    ratCari.setToplamAlacak( ratCari.getToplamAlacak() + lIslemItem.getTutar() );
                    ratCari.setBakiye( ratCari.getBakiye() - lIslemItem.getTutar() );
                }
                // The customer is saved after every row, so the stored totals always include each
                // processed row.
                ratCari.Save(db);
            }
        }

        // Flags every pending Islem row, including rows that step 1 did not turn into records,
        // such as zero collections or unmatched Sevkiyat codes.
        db.execSQL("update Islem set Entegrasyon=1 where Entegrasyon=0");
        db.execSQL("update Konum set Entegrasyon=1 where Kaynak='GoogleMaps' and NesneTip='CariKart' and Entegrasyon=0");
        db.execSQL("update AracKilometre set Entegrasyon=1 where Entegrasyon=0");

        // Entegre edilmiş
        if (chkVeriEntegreSil.isChecked()) {
            String strFiltre = "Entegrasyon=1";

            // A keep-days value of 0 or less deletes all integrated rows. With 7, only rows whose
            // Tarih is at or before now minus 7 days are deleted, using the same DateToLong
            // conversion used to store Tarih.
            if (intVeriTutGun > 0) {
                Calendar calTarih = Calendar.getInstance();
                calTarih.add(Calendar.DATE, (intVeriTutGun*-1));

                strFiltre = "Entegrasyon=1 and Tarih<=" + etc_tools.DateToLong(calTarih.getTime());
            }

            // Detail rows are deleted first, because their subquery needs the parent Islem rows to
            // still exist.
            db.execSQL("delete from IslemBilgi where IslemReferans in (select Referans from Islem where "+ strFiltre + ")");
            db.execSQL("delete from Islem where " + strFiltre);
            db.execSQL("delete from AracKilometre where " + strFiltre);

            // Senkron edilmemiş siparişler
            db.execSQL("delete from IslemBilgi where IslemReferans in (select Referans from Islem where "+
                               "Kod like 'Siparis%' and Kod<>'Siparis270' and EvrakSeriNo=''" +
                               ")");
            // Orders with an empty document serial, except code Siparis270, are removed together
            // with their detail rows regardless of date; in this pass they have just been sent by
            // step 1.
            db.execSQL("delete from Islem where Kod like 'Siparis%' and Kod<>'Siparis270' and EvrakSeriNo=''");
        }

    }


}
