/*
 * Lets the user capture a photo or pick one from the gallery, shows a preview scaled toward the
 * screen size, and on Submit uploads it through a chain of background tasks. The steps pass data
 * only through the activity's fields. loginTask sets sessionId, albumIdTask sets albumId, and
 * uploadTheImageToQuadevia sets quadeviaImageUrl; moveImageToSmugMug then sends these with
 * imageTitle and imageCaption. The progress dialog pd, shown on Submit, is closed by the last step
 * or by whichever step stops the chain.
 */
package com.telsavio.gridview.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorsavan.activity.BaseActivity;
import com.library.preferences.SPEnter2;
import com.library.utilities.StringUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * Screen for picking or capturing an image and uploading it. Submit runs a chain of tasks:
 * loginTask, then albumIdTask, then uploadTheImageToQuadevia, then moveImageToSmugMug. Each task
 * starts the next one from onPostExecute on the UI thread, and only when its own response parses.
 */
public class SmugMugActivity extends BaseActivity {

	private static final String TAG = "SMUG_MUG_ACTIVITY";
	/**
	 * Set in onCreate; getInstance hands this activity to the progress dialog and to
	 * moveImageToSmugMug's alert builder, both of which need an activity context.
	 */
	private static SmugMugActivity instance;
	/**
	 * Image to preview and upload; replaced in onActivityResult after a pick or capture, and
	 * opened again by uploadTheImageToQuadevia.
	 */
	private Uri selectedImageUri = Uri.parse("");
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
	 */
	private final int PICK_IMAGE = 0x01;

	private final int CAPTURE_IMAGE = 0x02;
	Context mContext;
	public ProgressDialog pd;
	ImageView imgView;

	/**
	 * Content URI the camera was told to write into; used as a fallback when the capture result
	 * carries no data URI.
	 */
	private Uri imgPath;
	/**
	 * Filled by loginTask.onPostExecute and read by albumIdTask and moveImageToSmugMug.
	 */
	public String sessionId = "";
	/**
	 * Set by albumIdTask only when a matching album is found, and read by moveImageToSmugMug.
	 */
	public String albumId = "";
	/**
	 * Set from the img_url reply field in uploadTheImageToQuadevia.onPostExecute.
	 */
	public String quadeviaImageUrl = "";

	/**
	 * Copied from the form when Submit is pressed, before loginTask starts, and sent by
	 * moveImageToSmugMug.
	 */
	public String imageTitle = "";
	public String imageCaption = "";

	// Constructor
	public SmugMugActivity() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;

		mContext = getApplicationContext();

		log("reached");

		setContentView(R.layout.smugmug_upload);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayShowHomeEnabled(false);
			ab.setDisplayShowTitleEnabled(false);
			ab.setDisplayShowCustomEnabled(true);
			ab.setCustomView(R.layout.actionbar_custom_view_web);
			findViewById(R.id.back_button).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
		}

		// Get the imageView for the image from the phone
		imgView = (ImageView) findViewById(R.id.imageForUpload);

		// upload photo from camera
		Button btn_img_from_camera = (Button) findViewById(R.id.uploadCamera);
		btn_img_from_camera.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				Intent photoCaptureIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// With EXTRA_OUTPUT the camera writes the full image into the new MediaStore entry
				// instead of returning only a thumbnail.
				photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						setImageUri());
				startActivityForResult(photoCaptureIntent, CAPTURE_IMAGE);
			}
		});
		// upload photo from gallery
		Button btn_img_fromGallery = (Button) findViewById(R.id.uploadGallery);
		btn_img_fromGallery.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				log("upload image button clicked");

				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(
						Intent.createChooser(intent, ""),
						PICK_IMAGE);
			}
		});

		log("onCreate returning");
	}

	/**
	 * Inserts an empty row into external image storage and returns its content URI as the camera's
	 * destination. It also records the URI in imgPath so the result handler can find the photo.
	 */
	public Uri setImageUri() {
		Uri uri = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new ContentValues());
		log("setImageUri uri=" + uri);
		imgPath = uri;
		return uri;
	}

	// Returns a handler to the activity
	public static SmugMugActivity getInstance() {
		return instance;
	}

	public Uri getImagePath() {
		return imgPath;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		log("onActivityResult resultCode=" + resultCode + " requestCode="
				+ requestCode);

		// A cancelled pick or capture leaves selectedImageUri and the preview unchanged, but the
		// Submit listener below is still attached.
		if (resultCode == RESULT_CANCELED) {
			log("onActivityResult result is USER_CANCELED");
		} else if (requestCode == PICK_IMAGE) { // image picked from gallery

			selectedImageUri = data.getData();

			log("onActivityResult requestCode is PICK_IMAGE selectedImageUri="
					+ selectedImageUri.toString());

			imgView.setImageBitmap(decodeFile(selectedImageUri));

		} else if (requestCode == CAPTURE_IMAGE) { // picture captured with
													// camera

			// newer devices don't give a data object.
			if (data == null || data.getData() == null) {
				log("onActivityResult data null from capture, generating URI");
				// Falls back to the URI created by setImageUri before the camera was launched.
				selectedImageUri = getImagePath();
			} else {
				log("onActivityResponse data not null, getting URI from data");
				selectedImageUri = data.getData();
			}

			log("onActivityResult requestCode is CAPTURE_IMAGE selectedImageUri="
					+ selectedImageUri.toString());

			imgView.setImageBitmap(decodeFile(selectedImageUri));

		} else {

			log("onActivityResult default case");

			super.onActivityResult(requestCode, resultCode, data);
		}

		// The Submit listener is attached only here, not in onCreate, so Submit has no handler
		// until some activity result has arrived. Each later result replaces the listener.
		Button btn_Submit = (Button) findViewById(R.id.submitImage);
		btn_Submit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				log("submitButton clicked, starting loginTask");

				EditText title = (EditText) findViewById(R.id.imageTitle);
				EditText caption = (EditText) findViewById(R.id.imageCaption);
				imageTitle = title.getText().toString();
				imageCaption = caption.getText().toString();

				try {
					// The dialog is built on the activity rather than mContext because a dialog
					// needs a window. Being non-cancelable, it stays up until a step of the chain
					// dismisses or cancels it.
					pd = new ProgressDialog(getInstance());
					pd.setIndeterminate(true);
					pd.setCancelable(false);
					pd.setMessage("Uploading Image...");
					pd.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// login to smugmug
				new loginTask().execute();

			}
		});

		log("onActivityResult returning");
	}

	/**
	 * Returns null if the stream cannot be opened or decoded. The image is sampled down by powers
	 * of two toward the screen size.
	 */
	public Bitmap decodeFile(Uri imageUri) {
		InputStream inputStream = null;
		Bitmap bitmap = null;

		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			// The first pass fills only outWidth and outHeight without allocating pixels, which is
			// why the stream is opened a second time for the real decode.
			bounds.inJustDecodeBounds = true;
			inputStream = getContentResolver().openInputStream(imageUri);
			BitmapFactory.decodeStream(inputStream, null, bounds);
			inputStream.close();
			// target is the longer side of the screen in pixels.
			int target = Math.max(getResources().getDisplayMetrics().widthPixels,
					getResources().getDisplayMetrics().heightPixels);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			// Doubles the sample size while the halved longer side still reaches target, so the
			// decoded longer side stays at or above target. Example: a 4000x3000 image on a
			// 1920-pixel screen gives 4000/2=2000 >= 1920, so the size becomes 2; then 4000/4=1000
			// < 1920 stops the loop, and the image decodes at about 2000x1500.
			while (Math.max(bounds.outWidth, bounds.outHeight)
					/ (options.inSampleSize * 2) >= target) {
				options.inSampleSize *= 2;
			}
			inputStream = getContentResolver().openInputStream(imageUri);
			bitmap = BitmapFactory.decodeStream(inputStream, null, options);

		} catch (Exception e) {
			log("exception in decodeFile");
			e.printStackTrace();

		} finally {

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return bitmap;
	}

	/**
	 * Last step. Asks the external upload URL to fetch quadeviaImageUrl into albumId.
	 * doInBackground returns null when the request fails, and onPostExecute then shows a failure
	 * message instead of the success message.
	 */
	private class moveImageToSmugMug extends AsyncTask<Void, Void, String> {

		protected String doInBackground(Void... args) {

			log("moveImageToSmugMug.doInBackground reached quadevia URL="
					+ quadeviaImageUrl);

			try {

				// Each value is run through StringUtils.encode before it is appended as a query
				// parameter.
				String url = getString(R.string.smug_mug_external_upload_url);

				url += "&SessionID=" + StringUtils.encode(sessionId);
				url += "&AlbumID=" + StringUtils.encode(albumId);
				url += "&URL=" + StringUtils.encode(quadeviaImageUrl);
				url += "&Caption=" + StringUtils.encode(imageCaption);
				url += "&Title=" + StringUtils.encode(imageTitle);

				// the session id is left out of the log
				log("moveImageToSmugMug.doInBackground calling URL="
						+ getString(R.string.smug_mug_external_upload_url));

				HttpClient httpclient = new DefaultHttpClient();
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				// The response body is not used. BasicResponseHandler throws for a status of 300
				// or above, which reaches the catch and makes the result null.
				httpclient.execute(new HttpGet(url), responseHandler);
				// An empty string, not the body, signals success to onPostExecute.
				return "";
			} catch (Exception e) {
				log("moveImageToSmugMug.doInBackground exception");
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(final String result) {

			log("moveImageToSmugMug.onPostExecute() reached");

			try {
				pd.dismiss();
			} catch (Exception e) {
				log("moveImageToSmugMug.onPostExceute exception dismissing dialog");
				e.printStackTrace();
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(
					SmugMugActivity.getInstance());
			// A null result, from any exception in doInBackground, selects the failure message.
			builder.setMessage(result != null
					? "Image Uploaded successfully! Thanks for sharing!"
					: "Could not upload image")
					.setCancelable(true)
					.setPositiveButton(R.string.btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									dialog.cancel();
								}
							});

			builder.show();
		}
	}

	/**
	 * Posts the selected image as multipart/form-data. The img_url field of the JSON reply becomes
	 * quadeviaImageUrl.
	 */
	private class uploadTheImageToQuadevia extends AsyncTask<Void, Void, String> {

		/**
		 * This boundary appears both in the Content-Type header and around the single file part,
		 * so the two must match.
		 */
		final String boundaryConstant = "----------V2ymHFg03ehbqgZCaKO6jy";
		final String fileNameConstant = "image.jpg";
		final String fileParamConstant = "file";
		/**
		 * Multipart header lines end with CRLF.
		 */
		final String lineEnd = "\r\n";
		final String twoHyphens = "--";

		protected String doInBackground(Void... args) {

			log("uploadTheImageToQuadevia.doInBackground reached for file "
					+ selectedImageUri);

			String responseMp = null;
			InputStream fis = null;
			HttpURLConnection conn = null;
			DataOutputStream dos = null;

			try {
				fis = getContentResolver().openInputStream(selectedImageUri);
				// open a URL connection
				URL url = new URL(
						getString(R.string.smug_mug_quadevia_upload_url));
				// Open a HTTP connection to the URL
				conn = (HttpURLConnection) url
						.openConnection();
				conn.setDoInput(true); // Allow Inputs
				conn.setDoOutput(true); // Allow Outputs
				conn.setUseCaches(false); // Don't use a Cached Copy
				conn.setConnectTimeout(40000);
				conn.setReadTimeout(50000);
				conn.setRequestMethod("POST");

				conn.setRequestProperty("Content-Type",
						"multipart/form-data; boundary=" + boundaryConstant);

				dos = new DataOutputStream(
						conn.getOutputStream());

				// Part header: opening boundary, a disposition naming the form field and file
				// name, the content type, and then a blank line before the raw bytes.
				dos.writeBytes(twoHyphens + boundaryConstant + lineEnd);
				dos.writeBytes("Content-Disposition: form-data; name=\""
						+ fileParamConstant + "\"; filename=\""
						+ fileNameConstant + "\"" + lineEnd);
				dos.writeBytes("Content-Type: image/jpeg" + lineEnd);
				dos.writeBytes("Content-Transfer-Encoding: binary" + lineEnd);

				dos.writeBytes(lineEnd);

				// Without a stream, neither the body nor the closing boundary is written and
				// responseMp stays null, which later fails the JSON parse.
				if (fis != null) {
					// create a buffer of maximum size

					int bytesAvailable = fis.available();
					// Chunk size is 1 MiB; a 3 MB stream is read up to 1,048,576 bytes per pass.
					// The loop ends once a read returns -1 at the end of the stream.
					int maxBufferSize = 1024 * 1024;
					int bufferSize = maxBufferSize;
					byte[] buffer = new byte[bufferSize];

					// read file and write it into form...
					int bytesRead = fis.read(buffer, 0, bufferSize);

					while (bytesRead != -1) {
						dos.write(buffer, 0, bytesRead);
						bytesRead = fis.read(buffer, 0, bufferSize);
					}

					// send multipart form data necesssary after file data...

					dos.writeBytes(lineEnd);
					// The trailing two hyphens after the boundary mark the end of the multipart
					// body.
					dos.writeBytes(twoHyphens + boundaryConstant + twoHyphens
							+ lineEnd);

					// Responses from the server
					InputStream is = conn.getInputStream();
					// getInputStream sends the request and waits for the reply, so the whole body
					// has to be written before this call.
					responseMp = convertStreamToString(is);
					fis.close();
					is.close();
				} else {
					responseMp = null;
				}

				dos.flush();
				dos.close();

			} catch (Exception ex) {
				log("exception in uploadTheImageToQuadevia");
				ex.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (dos != null) {
					try {
						dos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}

			log("uploadTheImageToQuadevia result "
					+ (responseMp == null ? "null" : responseMp));
			return responseMp;
		}

		@Override
		protected void onPostExecute(final String result) {

			log("uploadTheImageToQuadevia.onPostExecute reached result="
					+ (result == null ? "null" : result));

			try {

				// A null result or a reply without img_url throws here, and the catch stops the
				// chain with showUploadFailure.
				JSONObject responseJSON = new JSONObject(result);
				quadeviaImageUrl = StringUtils.decode(responseJSON
						.getString("img_url"));
				new moveImageToSmugMug().execute();

			} catch (Exception e) {
				log("JSON exception in uploadImageToQuadevia.onPostExecute");
				e.printStackTrace();
				showUploadFailure();
			}
		}

		/**
		 * Reads the reply line by line and joins the lines with no separator, so line breaks are
		 * dropped. The stream is closed in every case.
		 */
		private String convertStreamToString(InputStream is) {

			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();

			String line = null;
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return sb.toString();
		}
	}

	/**
	 * Fetches the album list for sessionId. An IOException leaves the empty string, which fails to
	 * parse in onPostExecute.
	 */
	private class albumIdTask extends AsyncTask<Void, Void, String> {

		protected String doInBackground(Void... args) {

			String json = "";

			try {
				// timeout(0) removes Jsoup's time limit, and ignoreContentType lets it accept a
				// body that is not HTML.
				json = Jsoup
						.connect(
								getString(R.string.smug_mug_album_id_url)
										+ "&APIKey=YOUR_SMUGMUG_API_KEY&SessionID="
										+ sessionId).timeout(0)
						.ignoreContentType(true).execute().body();

				// the API key and session id are left out of the log
				log("JSON return = "
						+ getString(R.string.smug_mug_album_id_url));

			} catch (IOException e) {
				e.printStackTrace();
			}

			return json;
		}

		@Override
		protected void onPostExecute(final String result) {

			log("albumIdTask 1007 result = " + result);

			try {
				JSONObject jSONresponse = new JSONObject(result);

				JSONArray jSONAlbums = (JSONArray) jSONresponse.get("Albums");

				String correctAlbumId = "";

				// An album qualifies when its Title contains Upload and its Category Name contains
				// Do Not Delete. The scan does not stop early, so when several qualify the last
				// one's id is kept.
				for (int ix = 0; ix < jSONAlbums.length(); ix++) {
					JSONObject jai = (JSONObject) jSONAlbums.get(ix);

					String aId = jai.getString("id");
					String aTitle = jai.getString("Title");

					if (aTitle.contains("Upload")) {
						log("144487 \"Upload\" " + aTitle + " aId = " + aId
								+ " ainfo = " + jai.toString());

						// A missing or non-object Category only skips this album; the scan goes
						// on.
						try {
							JSONObject category = (JSONObject) jai
									.get("Category");
							String categoryName = category.getString("Name");

							if (categoryName.contains("Do Not Delete")) {
								log("144487 This is the right gallery to upload to! "
										+ categoryName);

								correctAlbumId = aId;

							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				}

				String aId = jSONAlbums.length() > 0
						? ((JSONObject) jSONAlbums.get(0)).getString("id") : "";

				// With no qualifying album the chain stops here: the progress dialog is cancelled
				// and an Invalid Access message is shown.
				if (!correctAlbumId.equals("")) {
					albumId = correctAlbumId;

					log("Have correct album id for Do Not Delete/Upload, albumId = "
							+ albumId);
					new uploadTheImageToQuadevia().execute();

				} else {
					pd.cancel();
					AlertDialog.Builder builder = new AlertDialog.Builder(
							SmugMugActivity.this);
					builder.setMessage("Could not upload image, Invalid Access");
					AlertDialog messageBox = builder.create();
					messageBox.show();

				}

			} catch (Exception e) {
				e.printStackTrace();
				showUploadFailure();
			}

		}
	}

	/**
	 * Builds the login request from two preference files, and on a parsed reply stores the session
	 * id and starts albumIdTask.
	 */
	private class loginTask extends AsyncTask<Void, Void, String> {

		protected String doInBackground(Void... args) {

			String json = "";

			// check for login preferences
			SharedPreferences preferences = getSharedPreferences(
					SPEnter2.SP_ENTER2, 0);
			SharedPreferences preferences2 = getSharedPreferences("enter2", 0);

			String paperName = preferences.getString("paperName", "");
			String preSubLayout = preferences2.getString("sub_layout_name", "");

			log("PAPERNAME = " + paperName + " subLayout = " + preSubLayout);

			String subLayout;

			// An empty or literal null sub layout name falls back to 1.0.a.
			if (preSubLayout.equals("") || preSubLayout.equals("null")) {
				subLayout = "1.0.a";
			} else {
				subLayout = preSubLayout;
			}

			try {
				// paperName and subLayout are concatenated into the query without encoding.
				json = Jsoup
						.connect(
								getString(R.string.smug_mug_login_url)
										+ "?psetup=" + paperName
										+ "&sub_layout_name=" + subLayout)
						.timeout(0).execute().body();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return json;
		}

		@Override
		protected void onPostExecute(final String result) {

			log("loginTask 1007 result = " + result);

			try {
				// parsing the response and getting the sessionId
				JSONObject jSONresponse = new JSONObject(result);
				JSONObject jSONlogin = jSONresponse.getJSONObject("Login");
				JSONObject jSONsession = jSONlogin.getJSONObject("Session");
				String theSessionId = jSONsession.getString("id");
				sessionId = theSessionId;

				// getting the album Id

				new albumIdTask().execute();

			} catch (JSONException e) {
				e.printStackTrace();
				showUploadFailure();
			}
		}
	}

	/**
	 * Dismisses pd, swallowing any exception from that call, and then shows a plain failure alert.
	 * The catch blocks of the three earlier steps call it when their reply does not parse.
	 */
	private void showUploadFailure() {
		try {
			pd.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(SmugMugActivity.this);
		builder.setMessage("Could not upload image");
		builder.create().show();
	}

	@Override
	public String getTag() {
		return TAG;
	}
}
