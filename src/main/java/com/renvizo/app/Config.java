package com.renvizo.app;

/**
 * Application-wide, simple configuration values.
 */
public final class Config {
	public static final String BUILD_NUMBER = "1.0";
	
	/**
	 * Contains all the necessary components to construct the base API URL, plus
	 * some cases where we need these values separately. The scheme and authority can be set with
	 * the system properties renvizo.api.scheme and renvizo.api.authority.
	 */
	public static final class API_URI {
		public static final String SCHEME = System.getProperty("renvizo.api.scheme", "https");
		public static final String AUTHORITY = System.getProperty("renvizo.api.authority", "new.fitness-portal.example");
		public static final String PATH = "api";
	}
	public static final String API_URL = API_URI.SCHEME + "://" + API_URI.AUTHORITY + "/" + API_URI.PATH;
	
	public static final String URL_FORGOT_PASSWORD = API_URI.SCHEME + "://" + API_URI.AUTHORITY + "/m/password-reset.php";
	public static final String URL_TERMS = "http://" + API_URI.AUTHORITY + "/public/terms-and-conditions.php";
}
