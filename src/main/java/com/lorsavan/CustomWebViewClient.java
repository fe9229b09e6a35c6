/*
 * Handles WebView certificate errors by turning the SslError code into a localized message,
 * logging it, and asking the user in a non-cancelable dialog whether to proceed with or cancel the
 * load.
 */
package com.lorsavan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorsavan.listener.CallbackResult;
import com.telsavio.gridview.app.R;

public class CustomWebViewClient extends WebViewClient {

	private Context		context;
	private final static String	TAG	= "CUSTOM_WEB_CLIENT";

	public CustomWebViewClient(Context context) {
		this.context = context;
	}

	/**
	 * The chosen button decides the outcome: Proceed calls handler.proceed() and reports true to
	 * the callback, Cancel calls handler.cancel() and reports false; handler and callback may each
	 * be null and are then skipped.
	 */
	public void onReceivedSslErrorHandler(
			final SslErrorHandler handler,
			SslError err,
			final CallbackResult callback) {
		String message = "";
		// Only the primary error is mapped, so a certificate with several problems shows one
		// message; codes not listed fall to the generic unknown-error text.
		switch (err.getPrimaryError()) {
			case SslError.SSL_DATE_INVALID:
				message = context.getString(R.string.ssl_date_invalid);
				break;
			case SslError.SSL_EXPIRED:
				message = context.getString(R.string.ssl_expired);
				break;
			case SslError.SSL_IDMISMATCH:
				message = context.getString(R.string.ssl_id_mis_match);
				break;
			case SslError.SSL_INVALID:
				message = context.getString(R.string.ssl_invalid);
				break;
			case SslError.SSL_MAX_ERROR:
				message = context.getString(R.string.ssl_max_error);
				break;
			case SslError.SSL_NOTYETVALID:
				message = context.getString(R.string.ssl_not_yet_invalid);
				break;
			case SslError.SSL_UNTRUSTED:
				message = context.getString(R.string.ssl_untrusted);
				break;
			default:
				message = context.getString(R.string.ssl_error_unknown);
				break;
		}

		Log.log(TAG, err.getPrimaryError() + " " + message);

		// If building or showing the dialog throws, the catch cancels the handler and reports
		// false, so the request is not left waiting for an answer.
		try {
			AlertDialog.Builder dialog =
					new AlertDialog.Builder(context)
							.setTitle(context.getString(R.string.warning))
							.setMessage(context.getString(R.string.ssl_error) + message)
							.setPositiveButton(context.getString(R.string.btn_proceed),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											if (handler != null)
												handler.proceed();
											if (callback != null) {
												callback.onResult(true);
											}
										}
									})
							.setNegativeButton(context.getString(R.string.btn_cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											if (handler != null)
												handler.cancel();
											if (callback != null) {
												callback.onResult(false);
											}
										}
									})
							.setCancelable(false);
			dialog.create().show();
		} catch (Exception e) {
			e.printStackTrace();
			if (handler != null)
				handler.cancel();
			if (callback != null) {
				callback.onResult(false);
			}
		}
	}

	/**
	 * The WebView's own hook passes no callback, so only the handler learns the user's choice.
	 */
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError err) {
		onReceivedSslErrorHandler(handler, err, null);
	}
}
