package com.telletia.infra.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the e-mail addresses of the accounts on the device (SDK 5 and above).
 */
public class AccountManagerRetriever {

	public AccountManagerRetriever() {
	}

	/**
	 * Account names that are well-formed e-mail addresses, without duplicates, in the order found.
	 */
	public List<String> getEmailsFromDevice(Context context) {
		List<String> emails = new ArrayList<String>();
		Account[] accounts = AccountManager.get(context).getAccounts();
		for (Account account : accounts) {
			if (AppGenUtils.checkEmailFormat(account.name) && !emails.contains(account.name)) {
				emails.add(account.name);
			}
		}
		return emails;
	}
}
