/*
 * Adapts the shared activity adapter to this game's match flow: it turns server data objects into
 * match popups or a move to the game screen, and it routes popup work through the activity
 * handler. matchPopup stores pending match data and posts a message, and handleMessage queues or
 * updates the popup. getPopupDialogByData then takes that pending data and builds or reuses the
 * MatchDialog. The matchPopUpData field links these steps and is cleared once the data is consumed
 * or applied. The moveToActivity flag, set when a table arrives, makes onPause dismiss the match
 * dialog instead of only hiding it.
 */
package com.telletia.dragonships.adapters;

import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.telletia.dragonships.Data.MatchRequestData;
import com.telletia.dragonships.Data.TableData;
import com.telletia.dragonships.activitys.GameActivity;
import com.telletia.dragonships.activitys.MainMenuActivity;
import com.telletia.dragonships.application.AppManager;
import com.telletia.dragonships.components.MatchDialog;
import com.telletia.dragonships.components.MatchPopUpData;
import com.telletia.dragonships.components.PopUpDialog;
import com.telletia.dragonships.protocol.EnumWrapper;
import com.telletia.infra.R;
import com.telletia.infra.activities.AppGenActivity;
import com.telletia.infra.activities.AppGenAdapter;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.ui.components.PopUpGenData;
import com.telletia.infra.utils.BasicDialog;

public class MyAdapter extends AppGenAdapter{

	/**
	 * Match data waiting to be shown; null means nothing is pending, and getPopupDialogByData
	 * builds no MatchDialog then.
	 */
	private MatchPopUpData matchPopUpData = null;
	
	public MyAdapter(AppGenActivity activity) {
		super(activity);
	}
	
	@Override
	protected View getBackBtn() {
		return mActivity.findViewById(R.id.BackBtnTop);
	}
	
	@Override
	protected final boolean isInstanceOfMainMenuActivity() {
		return mActivity instanceof MainMenuActivity;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Popups are left alone while the activity finishes. When leaving for the game screen, the
		// match dialog is dismissed and the flag reset; in every other case the popup is only
		// hidden so it can come back.
		if(!mActivity.isFinishing() && popup != null){
			if(popup instanceof MatchDialog && moveToActivity){
				moveToActivity = false;
				popup.dismiss();
			} else {
				popup.hide();
			}
		}
	}
	
	public void showMatchPopup(PopUpGenData popUpData){
		// HANDLER_MSG_SET_MATCH_POPUP is handled in handleMessage, on the handler's thread.
		Message.obtain(mActivityHandler, HANDLER_MSG_SET_MATCH_POPUP,popUpData).sendToTarget();
	}
	
	@Override
	public void startLoading(String text){
		// A null text falls back to the translated default loading text.
		Message.obtain(mActivityHandler, HANDLER_MSG_START_LOADING,
				text == null ? AppManager.getInstance().getDB().getTranslation("LOADING_DIALOG_TEXT") : text).sendToTarget();
	}
		
	@Override
	public BasicDialog getPopupDialogByData(PopUpGenData popUpDialog){
		BasicDialog dialog = null;
		// Marked as shown before the dialog is built, whichever branch runs.
		popUpDialog.wasShown = true;
		if(popUpDialog.getClassID() == PopUpGenData.CLASS_ID){
			dialog = new PopUpDialog(mActivity, popUpDialog);
		} else {
			// The dialog is built from the pending field, not from the argument. The field is
			// cleared first so the same match data is not consumed twice.
			if (matchPopUpData != null) {
				PopUpGenData popData = matchPopUpData;
				matchPopUpData = null;
				// A non-match popup is dismissed and replaced, but an existing MatchDialog is
				// reused and only retyped.
				if (popup != null && !(popup instanceof MatchDialog)) {
					popup.dismiss();
					popup = null;
				}
				if (popup == null)
					popup = new MatchDialog(mActivity);
				((MatchDialog) popup).setType((MatchPopUpData) popData);
				dialog = popup;
			} else {
				// With no pending match data, the popup reference is dropped and null is returned.
				popup = null;
			}
		}
		return dialog;
	}
	
	public void matchPopup(MatchPopUpData matchPopupData){
		// Null data is ignored. Otherwise it is stored as pending before the message is posted,
		// because the handler only queues it while this field is set.
		if(matchPopupData != null){
			matchPopUpData = matchPopupData;
			showMatchPopup(matchPopupData);
		}
	}
	
	@Override
	public boolean dataObjectReceiver(DataObject dataObject) {
		boolean catchEvent = false;
		EnumWrapperGen EW = dataObject.getEWrapper();
		// A wrapper of type 1 carries this game's DataTypes enum. Other types go straight to the
		// base adapter.
		if (EW.getType() == 1) {
			switch ((EnumWrapper.DataTypes) dataObject.getEWrapper().getEnum()) {
			case FIND_MATCH:
				MatchPopUpData popData = new MatchPopUpData((MatchRequestData) dataObject,mActivity);
				matchPopup(popData);
				catchEvent = true;
				break;
			case TABLE:
				// A table is acted on only while one was requested. The order matters: the table
				// id is set, dismissal on pause is armed, the table is stored under KEY_TABLE_DATA
				// for the game screen, loading stops, and only then does the activity switch.
				if(requestTable){
					AppManager.getInstance().getApi().setClientTableData(((TableData)dataObject).tableId);
					moveToActivity = true;
					AppManager.putData(AppManager.KEY_TABLE_DATA, dataObject);
					setGameLoading(false);
					Intent intent = new Intent(mActivity,GameActivity.class);
					AppManager.getInstance().setActivity(mActivity, intent, mActivity, dataObject, false);
					catchEvent = true;
				}
				// a table event is never passed on to the base adapter
				return catchEvent;
			default:
				break;
			}
		}
		if(!catchEvent){
			catchEvent = super.dataObjectReceiver(dataObject);
		}
		return catchEvent;
	}
	
	@Override
	public void handleMessage(android.os.Message msg, int featureId) {
		switch(featureId) {
		case HANDLER_MSG_DISPATCH_POPUP:
		case HANDLER_MSG_SET_MATCH_POPUP:
			PopUpGenData popData = (PopUpGenData)msg.obj;
			if(popData != null){
				// For class ID 1, a MatchDialog that is already showing is updated in place, and
				// the break skips HANDLER_MSG_SHOW_POPUP. Otherwise the popup is queued only while
				// match data is still pending.
				if(popData.getClassID() == 1){
					if(popup != null && popup instanceof MatchDialog){
						((MatchDialog)popup).setType((MatchPopUpData)popData);
						matchPopUpData = null;
						break;
					} else {
						if(matchPopUpData != null){
							popupQueue.add(popData);
						}
					}
				} else {
					popupQueue.add(popData);
				}
				mActivityHandler.sendEmptyMessage(HANDLER_MSG_SHOW_POPUP);
			}
			break;
		case HANDLER_MSG_TRY_TO_SET_MATCH_POPUP:
			MatchRequestData dataTemp = (MatchRequestData) msg.obj;
			// Applies only when the shown MatchDialog's data has type 10. The message is reused
			// and handled again as HANDLER_MSG_SET_MATCH_POPUP.
			if(popup != null && popup instanceof MatchDialog && ((MatchDialog)popup).getData().type == 10){
				msg.obj = new MatchPopUpData(dataTemp,mActivity);
				handleMessage(msg, HANDLER_MSG_SET_MATCH_POPUP);
			}
			break;
		case HANDLER_CLEAR_MATCH_POPUP_DATA:
			// Same effect as clearMatchPopUpData, but it runs on the handler's thread.
			matchPopUpData = null;
			break;
		default: 
			super.handleMessage(msg, featureId); 
			break;
		}
	}
	
	public void clearMatchPopUpData(){
		matchPopUpData = null;
	}
}
