/*
 * Wraps a MimeLinLabResult as a checked exception, taking its message from the result and
 * optionally chaining a cause.
 */
package com.branefen.tw.payment.google.billing;

public class MimeLinLabException extends Exception {

	/**
	 * Set on every path, since all constructors end in the result-and-cause form.
	 */
	MimeLinLabResult mResult;

	public MimeLinLabException(MimeLinLabResult r) {
		this(r, null);
	}

	public MimeLinLabException(int response, String message) {
		this(new MimeLinLabResult(response, message));
	}

	public MimeLinLabException(MimeLinLabResult r, Exception cause) {
		super(r.getMessage(), cause);
		mResult = r;
	}

	public MimeLinLabException(int response, String message, Exception cause) {
		this(new MimeLinLabResult(response, message), cause);
	}

	public MimeLinLabResult getResult() {
		return mResult;
	}

	private static final long serialVersionUID = 1L;
}
