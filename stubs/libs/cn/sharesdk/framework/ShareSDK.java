// Stand-in for ShareSDK (cn.sharesdk.framework): only the members this app calls.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private ShareSDK() {
	}

	/** Nothing to set up: OnekeyShare hands over to the system share sheet. */
	public static void initSDK(Context context) {
	}
}
