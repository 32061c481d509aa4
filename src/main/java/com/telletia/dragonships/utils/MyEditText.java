/*
 * Edit field that, when the Back key is released while the soft keyboard is up, tells a
 * GameActivity to hide the chat before normal key handling continues.
 */
package com.telletia.dragonships.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.telletia.dragonships.activitys.GameActivity;
import com.telletia.infra.utils.MyLog;

public class MyEditText extends EditText {

    /**
     * Public and unset by the constructor; it stays null until another class assigns it, and while
     * it is null the Back key is passed on without hiding the chat.
     */
    public GameActivity gameActivity;

    public MyEditText(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        MyLog.printLog(this, "onKeyPreIme", keyCode, event.getAction());
        // Only the ACTION_UP event is checked, so a single Back press, which sends both a down and
        // an up event, hides the chat once rather than twice.
        if (gameActivity != null && event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            gameActivity.setChatVisibility(false);
        }
        // The key still goes to the default EditText handling whether or not the chat was hidden,
        // so this override never consumes the event itself.
        return super.onKeyPreIme(keyCode, event);
    }

}
