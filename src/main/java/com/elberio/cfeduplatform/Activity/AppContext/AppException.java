package com.elberio.cfeduplatform.Activity.AppContext;

import android.content.Context;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.util.ToastUtil;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Failure of a server request. HTTPRequestor builds it through the static factories, and the
 * screens show it with makeToast, which picks the message by kind.
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	/** The server answered with a status other than 200; code holds that status. */
	private static final byte TYPE_HTTP_CODE = 1;
	/** The host could not be resolved, which is what a phone without network sees. */
	private static final byte TYPE_NETWORK = 2;
	/** The server refused the connection or did not answer in time. */
	private static final byte TYPE_SOCKET = 3;
	/** Any other read or write failure on the connection. */
	private static final byte TYPE_IO = 4;

	private final byte type;
	private final int code;

	private AppException(byte type, int code, Exception cause) {
		super(cause);
		this.type = type;
		this.code = code;
	}

	public static AppException http(int code) {
		return new AppException(TYPE_HTTP_CODE, code, null);
	}

	/**
	 * Sorts an I/O failure: unknown host means no network, a refused or timed-out connection is a
	 * socket failure, anything else is a plain I/O failure.
	 */
	public static AppException network(Exception e) {
		if (e instanceof UnknownHostException) {
			return new AppException(TYPE_NETWORK, 0, e);
		}
		if (e instanceof ConnectException || e instanceof SocketTimeoutException
				|| e instanceof SocketException) {
			return new AppException(TYPE_SOCKET, 0, e);
		}
		return new AppException(TYPE_IO, 0, e);
	}

	public void makeToast(Context context) {
		String msg;
		switch (type) {
		case TYPE_HTTP_CODE:
			msg = context.getString(R.string.http_status_code_error, code);
			break;
		case TYPE_NETWORK:
			msg = context.getString(R.string.network_not_connected);
			break;
		case TYPE_SOCKET:
			msg = context.getString(R.string.socket_exception_error);
			break;
		default:
			msg = context.getString(R.string.io_exception_error);
			break;
		}
		ToastUtil.getInstance(context).showToast(msg);
	}
}
