/*
 * Chooses which server the client connects to and then opens the splash screen. Each entry of
 * serversData holds a name, an address and a port, read through the KEY_ constants. A list click
 * copies the address and port of the chosen row into ApplicationAPI, with a non-empty port field
 * overriding the port. onCreate itself goes straight to OpeningActivity, so the defaults already
 * in ApplicationAPI are kept.
 */
package com.telletia.dragonships.activitys;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.telletia.dragonships.protocol.ApplicationAPI;

import java.util.ArrayList;

public class SelectAddressActivity extends ListActivity {

	private static final int KEY_SERVER_NAME = 0;
	private static final int KEY_SERVER_ADDRESS = 1;
	private static final int KEY_SERVER_PORT = 2;


	static final ArrayList<String[]> serversData = new ArrayList<String[]>();

	static {
		serversData.add(new String[] {"Production", "203.0.113.10", "9700"});
		serversData.add(new String[] {"Office local", "192.168.0.3", "9700"});
		serversData.add(new String[] {"Office global", "203.0.113.20", "9700"});
		serversData.add(new String[] {"Dana", "192.168.0.101", "9700"});
		serversData.add(new String[] {"Robin", "192.168.0.80", "9700"});
		serversData.add(new String[] {"Kim", "192.168.0.18", "9700"});
		serversData.add(new String[] {"Lee", "192.168.0.62", "9700"});
	}



	EditText editAdress;
	EditText editPort;
	CheckBox checkBox;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		moveNextScreen();

    }

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		ApplicationAPI.SERVER_ADDRESS = serversData.get(position)[KEY_SERVER_ADDRESS];
		// The stored port is text and is parsed here; a non-numeric value throws
		// NumberFormatException.
		ApplicationAPI.SERVER_PORT = Integer.parseInt(serversData.get(position)[KEY_SERVER_PORT]);

		if(editPort.getText().length() > 0)
			ApplicationAPI.SERVER_PORT = Integer.parseInt(editPort.getText().toString());

		moveNextScreen();
	}

	private void moveNextScreen(){
		Intent in = new Intent(SelectAddressActivity.this, OpeningActivity.class);
		try {
			// The calling thread sleeps 100 ms before the next screen starts.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		startActivity(in);
		// Finishing removes this screen, so back from the splash does not return here.
		finish();
	}

}
