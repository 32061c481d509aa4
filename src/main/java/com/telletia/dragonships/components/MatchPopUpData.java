/*
 * Holds the popup state that MatchDialog reads. It adds the countdown end time, table id and
 * doubleMode to the PopUpGenData fields and tags itself with CLASS_ID. Every constructor chains to
 * the no-argument one, so classID is always set.
 */
package com.telletia.dragonships.components;

import com.telletia.dragonships.Data.MatchRequestData;
import com.telletia.infra.activities.IApplicationActivity;
import com.telletia.infra.ui.components.PopUpGenData;

public class MatchPopUpData extends PopUpGenData {

	public static final int CLASS_ID = 1; 

	public boolean doubleMode = false;
	public long popupEndTimerTime;
	public String popupTableId;
	
	public MatchPopUpData() {
		this.classID = CLASS_ID;
	}

	public MatchPopUpData(long popupEndTimerTime, String tableId) {
		this();
		this.popupEndTimerTime = popupEndTimerTime;
		this.popupTableId = tableId;
	}
	
	/**
	 * Copies only base fields, so popupEndTimerTime stays 0 and popupTableId stays null.
	 */
	public MatchPopUpData(PopUpGenData data) {
		this();
		this.type = data.type;
		this.title = data.title;
		this.subtitle = data.subtitle;
		this.message = data.message;
		this.imageUrl = data.imageUrl;
		this.setButtons(data.getPositiveButton(), data.getNegativeButton());
	}
	
	@Override
	protected void validateButtons() {
	}

	public MatchPopUpData(MatchRequestData d, IApplicationActivity activity) {
		this(d.endTimerTime, d.tableId);
		this.setText(d.title, d.subtitle, d.message);
		this.setButtons(d.posBtn, d.negBtn);
		this.type = d.type;
		this.imageUrl = d.buddyImageUrl;
	}
}
