// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare): only the members this app calls.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

/**
 * Shares through Android's own share sheet: the title as EXTRA_SUBJECT, the text (which holds the
 * link) as EXTRA_TEXT. Links, image, site and silent mode have no other place in a plain-text share.
 */
public class OnekeyShare {
	private String title, text;

	public void setSilent(boolean silent) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(send, title));
	}
}
