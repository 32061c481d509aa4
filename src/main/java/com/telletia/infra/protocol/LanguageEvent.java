package com.telletia.infra.protocol;

import com.telletia.infra.events.EventListener;

/**
 * Sent by the LanguageManager. value is a progress percentage, a failure type, or a language
 * id/version, depending on the micro type.
 */
public class LanguageEvent extends EventListener {

	public enum MicroEvents { PROGRESS_REPORT, LANGUAGE_READY, LANGUAGE_FAILED, TEXT_LOADED }

	public final String languageIsoOrId;
	public final int value;
	public final byte[] textData;

	public LanguageEvent(MicroEvents type, String languageIsoOrId, int value, byte[] textData) {
		super(type);
		this.languageIsoOrId = languageIsoOrId;
		this.value = value;
		this.textData = textData;
	}

	@Override
	public int getMacroType() {
		return 6;
	}

	@Override
	public MicroEvents getMicroType() {
		return (MicroEvents) microType;
	}
}
