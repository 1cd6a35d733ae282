/*
 * Shows a dealer shipment report for the dealer code and date given in the extras rpr.bayi_kod and
 * rpr.tarih. Data loads on a worker thread behind a progress dialog that cannot be cancelled. The
 * adapter is attached to the list only when that dialog is dismissed, after LoadData returns.
 */
package com.gardelor.pumadroid_t7;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

import com.gardelor.pumadroid_t7.lib.etc_tools;

import java.util.Date;

public class ActRprBayiSevkiyat extends ListActivity {
	private Bundle bndPrm = null;
	private String strBayiKod = "";
	private Date dtmTarih = null;
	private AdpRprBayiSevkiyat adp = null;
	private ProgressDialog dlgPD = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		bndPrm = getIntent().getExtras();

		strBayiKod = bndPrm.getString("rpr.bayi_kod");
		dtmTarih = etc_tools.LongToDate(bndPrm.getLong("rpr.tarih"));

		ListView lst = getListView();

		ViewGroup hdr_layout = (ViewGroup) getLayoutInflater().inflate(R.layout.hdr_rpr_bayisevkiyat, lst, false);
		// The header goes on before any adapter is set, which older ListView versions require.
		getListView().addHeaderView(hdr_layout);

		adp = new AdpRprBayiSevkiyat(this);

		dlgPD = ProgressDialog.show(this, "Bayi Sevkiyat Raporu", "Lütfen bekleyiniz..", true);
		dlgPD.setCancelable(false);
		dlgPD.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Attaching here means the list first gets the adapter after LoadData has
				// returned.
				lst.setAdapter(adp);
			}
		});

		// Thread başlat
		Thread thread = new Thread() {
			@Override
			public void run() {
				adp.LoadData(strBayiKod, dtmTarih);
				dlgPD.dismiss();
			}
		};
		thread.start();
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing when the screen goes would leak its window; the worker's later
		// dismiss then does nothing.
		dlgPD.dismiss();
		super.onDestroy();
	}
}
