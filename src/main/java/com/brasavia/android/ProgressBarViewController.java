/*
 * Lets page JavaScript drive a native progress bar. The JavascriptInterface methods run on the
 * WebView's bridge thread, so they post message codes 15 (show), 16 (hide) and 17 (progress) to
 * ProgressBarViewHandler. That handler touches the views on the thread that built the controller.
 * Each call also sends a text form of the state to BrasaVia.sendMainThreadMessage with code 4. The
 * handler holds the controller through a WeakReference.
 */
package com.brasavia.android;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorsavan.Log;
import com.lorsavan.MainApplication;

import java.io.File;
import java.lang.ref.WeakReference;

public class ProgressBarViewController {
	
	/**
	 * Built with no Looper argument, so it binds to the Looper of the thread that constructs the
	 * controller.
	 */
	final ProgressBarViewHandler myHandlerView = new ProgressBarViewHandler(this);
	
	ProgressBar myProgressBarView;

	private static final String TAG = "PROGRESS_BAR_CONTROLLER";

	ProgressBarViewController(ProgressBar progressBar,
			Drawable drawable) {
		myProgressBarView = progressBar;
		myProgressBarView.setProgressDrawable(drawable);
		this.myProgress = 0;
	}

	@JavascriptInterface
	public void  showBar() {

		Message msg = this.myHandlerView.obtainMessage();
		msg.what = 15;
		this.myHandlerView.sendMessage(msg);

		// Shows the last value stored by setProgress; for example, 42 sends "42%".
		String strVal = this.myProgress+"%";
		BrasaVia.getInstance().sendMainThreadMessage(4, strVal);
	}

	@JavascriptInterface
	public void hideBar () {

		Message msg = this.myHandlerView.obtainMessage();
		msg.what = 16;
		this.myHandlerView.sendMessage(msg);

		BrasaVia.getInstance().sendMainThreadMessage(4, "hideBar");
	}

	private int myProgress;

	@JavascriptInterface
	public void setProgress(final int progress) {

		this.myProgress = progress;

		Message msg = this.myHandlerView.obtainMessage();
		msg.obj = progress;
		msg.what = 17;
		this.myHandlerView.sendMessage(msg);

		String strVal = "";
		// Values above 100 send an empty string instead of a percentage; 101 sends "".
		if ( progress <= 100 ) {
			strVal = progress+"%";
		}
		Log.log(TAG, "download issue: " +strVal);
		BrasaVia.getInstance().sendMainThreadMessage(4, strVal);
	}

	public static class ProgressBarViewHandler extends
			Handler {
		private final WeakReference<ProgressBarViewController> mActivity;

		ProgressBarViewHandler(ProgressBarViewController activity) {
			mActivity = new WeakReference<ProgressBarViewController>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			ProgressBarViewController activity = mActivity.get();

			switch (msg.what) {
			case 15:
				// On a tablet whose web app folder contains ipad.php, the native bar stays hidden
				// and the page's own loading elements are shown instead.
				if ( MainApplication.isTablet && new File(BrasaVia.getInstance().webAppUrl + "ipad.php").exists() ) {
					activity.myProgressBarView.setVisibility(View.INVISIBLE);

					BrasaVia.executeJavascript("$('#OfflineActionImageLoading').css('visibility','visible');");
					BrasaVia.executeJavascript("$('#OfflineActionDownloadText').css('visibility','visible');");
					BrasaVia.executeJavascript("$('#OfflineActionImage').css('visibility','hidden');");
					BrasaVia.executeJavascript("$('#OfflineActionLabel').css('visibility','hidden');");


				} else {
					activity.myProgressBarView.setVisibility(View.VISIBLE);
				}
				break;
			case 16:
				activity.myProgressBarView.setVisibility(View.INVISIBLE);
				if ( MainApplication.isTablet ) {
					BrasaVia.executeJavascript("$('#OfflineActionImageLoading').css('visibility','hidden');");
					BrasaVia.executeJavascript("$('#OfflineActionDownloadText').css('visibility','hidden');");
				}
				break;
			case 17:
				// msg.obj holds the boxed int from setProgress.
				activity.myProgressBarView.setProgress((Integer) msg.obj);
				break;
			// Sets the bar's bottom margin from an Integer in msg.obj; no method here sends code
			// 18.
			case 18:
				RelativeLayout.LayoutParams slides = (RelativeLayout.LayoutParams) activity.myProgressBarView
						.getLayoutParams();

				slides.bottomMargin = (Integer) msg.obj;
			}
		}

	}
	
}
