// Stand-in for xUtils 2 (com.lidroid.xutils): only the members this app calls.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private final int exceptionCode;

	/** code: the HTTP status, or 0 for an I/O error. */
	public HttpException(int code, String msg, Throwable cause) {
		super(msg, cause);
		this.exceptionCode = code;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
