package com.welvavex.oculus.fieldmaster.common;

/**
 * Constants shared in the app
 *
 */
public class Constants {

	/**
	 * key representing gm groups vs urls map
	 */
    public static final String OCULUS_GM_URL_MAP_KEY = "OCULUS_GM_URL_MAP_KEY";
}
