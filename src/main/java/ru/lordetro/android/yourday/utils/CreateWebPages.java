/*
 * Builds a zip under the app's files/images directory from freshly written small files, then
 * offers it through a chooser as an email attachment. createSendFile runs makeResultFile, stops if
 * it returns null, and otherwise hands the zip to sendFile. sendFile exposes the zip through a
 * FileProvider content URI.
 */
package ru.lordetro.android.yourday.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CreateWebPages {

    private static final String TAG = "vdnh." + CreateWebPages.class.getSimpleName();
    private static final String FILE_PROVIDER_AUTHORITY = "ru.lordetro.android.yourday";

    public static void createSendFile(@NonNull Context context) {
        if (context == null) {
            return;
        }
        String packageName = context.getApplicationContext().getPackageName();

        File file = makeResultFile(context);
        if (file == null) {
            return;
        }

        sendFile(context, file);
    }

    /**
     * Rewrites both entries and result.zip on every call. On IOException the error is logged and
     * null is returned.
     */
    public static File makeResultFile(@NonNull Context context) {

        File dir = new File(context.getFilesDir(), "images");
        if (!dir.exists())
            dir.mkdirs();

        String[] imagesStrings = {"test_file_1", "test_file_2"};

        File resultFile = new File(dir, "result.zip");

        // Opening the zip stream first truncates any earlier result.zip; closing it through
        // try-with-resources finishes the archive.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(resultFile))) {

            byte[] buffer = new byte[1024];

            for (int i = 0; i < imagesStrings.length; i++) {

                File imageFile = new File(dir, imagesStrings[i]);

                // Each entry file is overwritten with "tttest" plus its index, e.g. "tttest0" for
                // test_file_1. A write error is only printed, and the loop still tries to zip that
                // file.
                try (FileOutputStream fout = new FileOutputStream(imageFile)) {
                    fout.write(("tttest" + i).getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try (FileInputStream in = new FileInputStream(imageFile)) {
                    // The entry name keeps the directory prefix, e.g. "images/test_file_1".
                    zos.putNextEntry(new ZipEntry(dir.getName() + "/" + imageFile.getName()));
                    int length;

                    // Copies up to 1024 bytes per pass; read returns -1 at end of file, which ends
                    // the loop.
                    while ((length = in.read(buffer)) > 0) {
                        zos.write(buffer, 0, length);
                    }

                    zos.closeEntry();
                }
            }
        } catch (IOException ex) {
            Log.e(TAG, ex.getMessage(), ex);
            return null;
        }
        return resultFile;
    }

    public static void sendFile(Context context, File file) {
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths
        // configured for this authority, so the images directory must stay within them.
        Uri fileURI = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // Recipient, subject and chooser title are fixed strings; the zip goes in EXTRA_STREAM as
        // the content URI.
        emailIntent.setType("vnd.android.cursor.dir/email");

        String to[] = new String[]{"feedback@app.example"};

        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);

        emailIntent.putExtra(Intent.EXTRA_STREAM, fileURI);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");

        context.startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }
}
