// Stand-in for xUtils 2 (com.lidroid.xutils): only the members this app calls.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	/** The reply text for send, the written File for download. */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
