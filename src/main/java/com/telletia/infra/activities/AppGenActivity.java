/*
 * Abstract base activity that hands nearly all of its behaviour to an AppGenAdapter, which it gets
 * from the AppGenManager singleton for this activity. onCreate must run first, because it stores
 * the adapter and runs the adapter's onCreate. Only then does the subclass build its content view
 * and layout, and the back button is set up last. After that, each lifecycle callback, protocol
 * callback, event, loading indicator and pop-up request is passed unchanged to the adapter. The
 * adapter field is the state that every method here depends on.
 */
package com.telletia.infra.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.protocol.IProtocolListener;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.ui.components.PopUpGenData;
import com.telletia.infra.utils.BasicDialog;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.system.ScreenEvent;

public abstract class AppGenActivity extends Activity implements IApplicationActivity,IProtocolListener,IEventListener{
	/**
	 * Use this Flag to decide in onNewIntent if you want to
	 * Finish
	 */
	public static  final String FLAG_TO_FINISH="Finish";
	/**
	 * Self reference set in onCreate, so subclasses can refer to the activity through this field.
	 */
	protected AppGenActivity mActivity;
	/**
	 * Null until onCreate assigns it, so any forwarding method called before onCreate throws a
	 * NullPointerException.
	 */
	protected AppGenAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		MyLog.printLog(this,"AppGenActivity onCreate",this);
		super.onCreate(savedInstanceState);
		mActivity=this;
		AppGenManager appGenMan=AppGenManager.getInstance();
		// The adapter is set before the subclass hooks run, so initContentView and initLayout can
		// already call forwarding methods such as startLoading.
		adapter=appGenMan.getAppGenAdapter(this);
		adapter.onCreate(savedInstanceState);
		// The subclass hooks run only after the adapter has handled the saved state, and the
		// content view is set before the layout.
		initContentView();
		initLayout();
		
		// The back button is configured last, after the subclass layout has been built.
		setBackScreenButton();
	}
	protected abstract void initContentView();
	protected abstract void initLayout();
	
	protected void updateLoadingMsg(String newMsg){
		adapter.updateLoadingMsg(newMsg);
	}
	
	@Override
	protected void onResume()
	{
		MyLog.printLog(this,"AppGenActivity onResume",this);
		super.onResume();
		adapter.onResume();
	}

	@Override
	protected void onPause()
	{
		MyLog.printLog(this,"AppGenActivity onPause",this);
		super.onPause(); 	
		adapter.onPause();
	}
	
	public void finish()
	{
		MyLog.printLog(this,"AppGenActivity finish",this);
		// The adapter finishes its own work before the platform finish call begins tearing the
		// activity down.
		adapter.finish();
		super.finish();
	}
	@Override
	protected void onDestroy()
	{
		MyLog.printLog(this,"AppGenActivity onDestroy",this);
		super.onDestroy();
		// Unlike finish, here the platform callback runs before the adapter's.
		adapter.onDestroy();
	}
	
	
	public void dispose(){
		// Not called by any lifecycle method in this class, so the caller must invoke it to
		// release the adapter's resources.
		adapter.dispose();
	}
	
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		adapter.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		adapter.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		adapter.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		adapter.onNewIntent(intent);
	}

	/**
	 * Check Finish flag in intent
	 * @param intent
	 * @return true if must Finish
	 */
	protected boolean checkIntentFinishFlag(Intent intent,boolean autoFinish)
	{
		// The adapter alone decides whether the intent asks to finish; autoFinish is passed
		// through unchanged.
		return adapter.checkIntentFinishFlag(intent, autoFinish);
	}
	
	protected void setBackScreenButton() {
		adapter.setBackScreenButton();
		}
	
	public void startRequest(boolean shouldDialog, String text){
		adapter.startRequest(shouldDialog, text);
	}
	public void stopRequest(){
		adapter.stopRequest();
	}
	
	@Override
	public void startLoading(String mess,boolean isKioskMode){
		adapter.startLoading(mess, isKioskMode);
	}
	
	@Override
	public void startLoading(String mess){
		adapter.startLoading(mess);
	}
	
	@Override
	public void stopLoading() {
		adapter.stopLoading();
	}
	
	@Override
	public void setGameLoading(boolean isLoading) {
		adapter.setGameLoading(isLoading);
	}

	@Override
	public void showPopUp(PopUpGenData data) {
		adapter.showPopUp(data);
	}
	
	@Override
	public void showPopUp(String errResourceId, String approveBtnResId,
			String cancelBtnResId) {
		adapter.showPopUp(errResourceId, approveBtnResId, cancelBtnResId);
	}

	protected void executeShowPopUp(PopUpGenData data) {
		adapter.executeShowPopUp(data);
	}
	
	/**
	 * all data object will be handled here
	 */
	@Override
	public boolean dataObjectReceiver(DataObject dataObject) {
		// Returns the adapter's result unchanged.
		return adapter.dataObjectReceiver(dataObject);
	}
	
	@Override
	public void protocolProblem(String res,int code){
		adapter.protocolProblem(res, code);
	}
	@Override
	public void onReceivingEvent(EventListener eventData)
	{
		adapter.onReceivingEvent(eventData);
	}
	protected void onGettingScreenEvent(ScreenEvent screenEvent)
	{
		adapter.onGettingScreenEvent(screenEvent);
	}

	/**
	 * Build the needed pop up dialog by the input data
	 * @param data
	 * @return pop up dialog
	 */
	public BasicDialog getPopupDialogByData(PopUpGenData data)
	{
	return adapter.getPopupDialogByData(data);
	}
	
	protected void onBack(){
		adapter.onBack();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Tests the event's own key code, not the keyCode parameter. For back, super.onKeyDown is
		 // never called, so onBack takes over and false reports the key as not consumed. Other
		 // keys get the default handling.
		 if (event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
			 onBack();           
			 return false;
		  }else{
			  return super.onKeyDown(keyCode, event);
		  }
	} 
}
