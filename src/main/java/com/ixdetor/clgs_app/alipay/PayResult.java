/*
 * Splits the payment result text at semicolons and keeps the braced values of the resultStatus and
 * result entries. The memo and any other entries are dropped.
 */
package com.ixdetor.clgs_app.alipay;

/** Alipay SDK result text "resultStatus={..};result={..};memo={..}", split into its values. */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		for (String item : rawResult.split(";")) {
			// resultStatus is tested first because it also starts with "result"; swapping the
			// checks would put its value into result.
			if (item.startsWith("resultStatus")) {
				resultStatus = value(item);
			} else if (item.startsWith("result")) {
				result = value(item);
			}
		}
	}

	private static String value(String item) {
		// Takes the text between the first open brace and the last close brace, so "result={a{b}}"
		// yields "a{b}". An entry without braces throws StringIndexOutOfBoundsException.
		return item.substring(item.indexOf("{") + 1, item.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
