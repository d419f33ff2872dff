package fenrovio.edu.william;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class to show the PDF privacy statement of the application in external PDF viewer
 *
 */
public class OpenGdpr extends Activity {
	@SuppressWarnings("unused")
	View view;
	@SuppressWarnings("unused")
	String webviewurl;
	final Activity activity = this;
	private File pdfFile;
	@SuppressWarnings("unused")
	private WebView webView;
	private String errorText = "";
	private final Context context = this;

	/**
	 * Copies the PDF out of the raw resources, then hands it to a viewer. If the copy fails,
	 * errorText is shown and the activity closes when OK is pressed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		boolean copyPrivacyStatement = false;
		super.onCreate(savedInstanceState);

		copyPrivacyStatement = copyPrivacyStatementFile();
		if (copyPrivacyStatement) {
			invokePdfReader();
		} else {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			alertDialog.setTitle("Error");
			alertDialog.setMessage(errorText);
			alertDialog.show();
		}
	}

	/**
	 * Method to open the PDF Reader application which is used to display the
	 * privacy statement
	 */
	private void invokePdfReader() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);

			// The authority must match a FileProvider declared for this package, and the path must
			// be covered by its configuration. Otherwise getUriForFile throws
			// IllegalArgumentException.
			Uri pdfUri = FileProvider.getUriForFile(getApplicationContext(),
					getPackageName() + ".provider", pdfFile);

			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			// The viewer runs in another app and needs this grant to read the content URI.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			intent.setDataAndType(pdfUri, "application/pdf");

			startActivity(intent);
			// This activity has no view of its own, so it closes once the viewer is started.
			finish();
		} catch (ActivityNotFoundException ae) {

			// Reached when no installed app handles application/pdf.
			showPDFErrorDialog();
		}

	}

	/**
	 * Copy the file with the privacy statement from the Resources folder to the
	 * app's external files directory
	 * 
	 * @return true if successful
	 */
	private boolean copyPrivacyStatementFile() {

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			String fileDest = context
					.getExternalFilesDir(null) + "/privacy_statement.pdf";
			// The file is rewritten on every call, replacing any earlier copy. Both streams are
			// closed, also when the copy fails.
			pdfFile = new File(fileDest);
			try (InputStream in = getResources().openRawResource(
						R.raw.android_privacy_statement);
				OutputStream out = new FileOutputStream(pdfFile)) {

				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				// read returns -1 at the end of the stream, which ends the loop.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				return true;
			} catch (FileNotFoundException fne) {
				errorText = fne.getMessage() + " in the specified directory.";
			} catch (IOException ioe) {
				errorText = ioe.getMessage();
			}
		} else {
			errorText = "External storage not mounted.";
		}
		return errorText.equals("");
	}

	/**
	 * Display error message to user
	 */
	// This methods creates a dialog which is shown when there is no PDF reader
	// application installed.
	private void showPDFErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Error");
		builder.setIcon(R.drawable.error);
		builder.setMessage(
				"PDF Reader application is not installed on your device!")
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
