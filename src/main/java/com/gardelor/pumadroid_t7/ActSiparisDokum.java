/*
 * Opens an expandable list filled by AdpSiparisDokum. It reads the order type, order and delivery
 * dates, depot ID and customer ID from the extras and passes them to LoadData.
 */
package com.gardelor.pumadroid_t7;

import android.app.ExpandableListActivity;
import android.os.Bundle;

import com.gardelor.pumadroid_t7.lib.etc_tools;

import java.util.Date;

public class ActSiparisDokum extends ExpandableListActivity {
	//region Variables
	// Parameters
	private Bundle bndPrm = null;
	// Class Variables
	private AdpSiparisDokum adpSD = null;
	//endregion
	//region Activity Event Handlers
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.bndPrm = getIntent().getExtras();

		String siparisTip = bndPrm.getString("rpr.siparis_tip");
		Date siparisTarih = etc_tools.LongToDate(bndPrm.getLong("rpr.siparis_tarih"));
		Date teslimTarih = etc_tools.LongToDate(bndPrm.getLong("rpr.teslim_tarih"));
		long depoId = bndPrm.getLong("rpr.depo_id");
		long cariId = bndPrm.getLong("rpr.cari_id");

		// The adapter is created and attached only once, and LoadData then fills it with data for
		// these parameters.
		if (adpSD == null) {
			adpSD = new AdpSiparisDokum(this);
			getExpandableListView().setAdapter(adpSD);
		}

		adpSD.LoadData(siparisTip, cariId, depoId, siparisTarih, teslimTarih);
	}
	//endregion
}
