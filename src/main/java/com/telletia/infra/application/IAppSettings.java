package com.telletia.infra.application;

/**
 * Application-wide switches. A class rather than an interface, since OFFLINE_MODE is assigned at run time.
 */
public class IAppSettings {
	/**
	 * When set, the API answers from its canned offline replies and never uses the socket.
	 */
	public static boolean OFFLINE_MODE = false;
}
