/*
 * Process-wide static strings that the screens share, plus a check for a usable network.
 */
package it.sellalio.eat24;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

	//DEVICE DATA SENT TO THE WEBSITE
	public static String UID, token = "", lat, lon, lng, loginid;
	//DESTINATION SHOWN BY MAPS
	public static String MAPLAT, MAPLON;

	public static boolean haveNetworkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// This gives false both when no network is active (null info) and when the active one is
		// not connected.
		return networkInfo != null && networkInfo.isConnected();
	}
}
