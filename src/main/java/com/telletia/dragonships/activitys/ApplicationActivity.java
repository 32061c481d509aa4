/*
 * Base activity that shows a match pop-up by passing its data to the inherited adapter, which is
 * cast to MyAdapter.
 */
package com.telletia.dragonships.activitys;

import com.telletia.dragonships.adapters.MyAdapter;
import com.telletia.dragonships.components.MatchPopUpData;
import com.telletia.infra.activities.AppGenActivity;

public abstract class ApplicationActivity extends AppGenActivity {

	public void showMatchPopup(MatchPopUpData popUpData){
		((MyAdapter)adapter).showMatchPopup(popUpData);
	}
}
