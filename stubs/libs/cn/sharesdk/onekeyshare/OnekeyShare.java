// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare): only the members this app calls.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Shares through Android's own share sheet: the title as EXTRA_SUBJECT and the text (plus the
 * link when the text does not hold it yet) as EXTRA_TEXT. Image, site and silent mode have no
 * place in a plain-text share and are ignored.
 */
public class OnekeyShare {
	private String title, titleUrl, text, url;

	public void setSilent(boolean silent) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void show(Context context) {
		String link = url != null ? url : titleUrl;
		String body = text == null ? link : link == null || text.contains(link) ? text : text + " " + link;
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, body);
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
