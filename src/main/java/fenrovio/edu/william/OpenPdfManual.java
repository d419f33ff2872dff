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

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class to show PDF manual of the application in external PDF viewer
 *
 */
public class OpenPdfManual extends Activity {
    private File pdfFile;
    private String errorText = "";
    private final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean copyManual;
        super.onCreate(savedInstanceState);

        // The manual is copied first because the viewer cannot read raw resources. It only reaches
        // the viewer through the copied file.
        copyManual = copyManualFile();
        if (copyManual) {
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
     * Method to open the PDF Reader application which is used to display the manual
     */
    private void invokePdfReader() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            // The authority must match a FileProvider declared for this package, and the file's
            // directory must be listed in its path configuration. Otherwise getUriForFile throws
            // IllegalArgumentException instead of returning a URI.
            Uri pdfUri = FileProvider.getUriForFile(getApplicationContext(),
                                                    getPackageName() + ".provider", pdfFile);

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // Without this grant, the viewer in the other app cannot open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            intent.setDataAndType(pdfUri, "application/pdf");

            startActivity(intent);
            // This activity has no view of its own, so it closes right after the viewer starts.
            // Back then skips it.
            finish();
        } catch (ActivityNotFoundException ae) {

            // Raised by startActivity when no installed app handles application/pdf.
            showPDFErrorDialog();
        }

    }

    /**
     * Copy the file with the Manual from the Resources folder to the app's external files directory
     * @return true if successful
     */
    private boolean copyManualFile() {

        // Copying is only tried while external storage is mounted. Otherwise errorText is set and
        // the error dialog is shown.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            String fileDest = context
                    .getExternalFilesDir(null)
                    + "/william_manual.pdf";
            // Each call overwrites the earlier copy, so the file always matches the bundled
            // resource. Both streams are closed, also when the copy fails.
            pdfFile = new File(fileDest);
            try (InputStream in = getResources().openRawResource(R.raw.william_manual);
                 OutputStream out = new FileOutputStream(pdfFile)) {

                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at the end of the stream, ending the loop. Only the len bytes
                // actually read are written.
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
     * Method to display error message to user
     */
    //This methods creates a dialog which is shown when there is no PDF reader application installed.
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
