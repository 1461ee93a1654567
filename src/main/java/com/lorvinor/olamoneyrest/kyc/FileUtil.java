/*
 * Stores KYC images as files in the app-private "kyc_cam" directory, reads them back as bytes, and
 * keeps a per-step list of image URI strings inside an Intent's extras. The save methods return
 * the File they wrote, whose path can later be passed to getFileFromInternalStorage. The URI
 * helpers all read and write the same extras key, so addUriToList, getUriList and getUriAtStep
 * agree on one list per Intent. The step index is the list position.
 */
package com.lorvinor.olamoneyrest.kyc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class  FileUtil {

    /**
     * Passed to Context.getDir, which creates the directory on first use and returns the same one
     * on later calls.
     */
    private static final String KYC_DIRECTORY_NAME = "kyc_cam";
    /**
     * Extras key under which the URI list travels with the Intent.
     */
    private static final String FILE_URI_ARRAY = "file_uri_array";

    /**
     * Any existing file with the same name is overwritten, because FileOutputStream truncates by
     * default.
     */
    public static File saveToInternalStorage(final Context context,
                                             final String fileName,
                                             final byte[] bitmapByteArray) throws IOException {
        final File directory = context.getDir(KYC_DIRECTORY_NAME, Context.MODE_PRIVATE);
        final File mypath = new File(directory, fileName);
        try (FileOutputStream fos = new FileOutputStream(mypath)) {
            fos.write(bitmapByteArray);
        }
        return mypath;
    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect on the output.
     */
    public static File saveBitmapToInternalStorage(final Context context,
                                                   final String fileName,
                                                   final Bitmap bitmap) throws IOException {
        final File directory = context.getDir(KYC_DIRECTORY_NAME, Context.MODE_PRIVATE);
        final File mypath = new File(directory, fileName);
        try (FileOutputStream fos = new FileOutputStream(mypath)) {
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return mypath;
    }

    /**
     * Deletes only the entries inside the directory. The directory itself is left in place for the
     * next save.
     */
    public static void clearInternalStorage(final Context context) {
        final File directory = context.getDir(KYC_DIRECTORY_NAME, Context.MODE_PRIVATE);
        if (directory.isDirectory()) {
            final File[] files = directory.listFiles();
            for (final File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Only the URI's path component is used, so this acts on file-style URIs that point at a local
     * path.
     */
    public static void deleteFile(final Uri mCurrentPhotoPath) {
        final File file = new File(mCurrentPhotoPath.getPath());
        if (file.exists()) {
            file.delete();
        }

    }

    /**
     * The buffer is sized from the file length before reading. For a file that does not exist, the
     * length is 0, so an empty array is returned. Read errors are printed, and the buffer is
     * returned as it stands.
     */
    public static byte[] getFileFromInternalStorage(final String filePath) {
        final File file = new File(filePath);
        final int size = (int) file.length();
        final byte[] bytes = new byte[size];
        try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file))) {
            buf.read(bytes, 0, bytes.length);
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Builds the name from local time to the second, as "IMG-" plus yyyyMMdd_HHmmss, with no
     * extension. Two calls within the same second return the same name.
     */
    public static String generateRandomFileName() {
        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return "IMG-"+timeStamp;
    }

    public static ArrayList<String> getUriList(final Intent intent) {
        final Bundle extras = intent.getExtras();
        // An intent without extras has no list yet
        if (extras == null) {
            return null;
        }
        return extras.getStringArrayList(FILE_URI_ARRAY);
    }

    /**
     * Returns null both when no list exists and when step is at or past its end. For example, a
     * list of size 2 answers steps 0 and 1 only.
     */
    public static String getUriAtStep(final Intent intent, final int step) {
        final List<String> lists = getUriList(intent);

        if (lists == null || lists.size() <= step) {
            return null;
        }
        return lists.get(step);
    }

    /**
     * listSize is only the initial capacity of a newly created list. It does not bound the list.
     */
    public static void addUriToList(final Intent intent, final String uri, final int currentStep, final int listSize) {

        ArrayList<String> lists = getUriList(intent);
        if (lists == null) {
            lists = new ArrayList<String>(listSize);
        }

        // A step past the end appends instead of indexing. With a list of size 2, step 1 replaces
        // index 1, while step 2 or step 5 both append at index 2.
        if (lists.size() - 1 < currentStep) {
            lists.add(uri);
        } else {
            lists.set(currentStep, uri);
        }
        // Writing the list back stores a newly created list and keeps the extra in step with the
        // changes.
        intent.putStringArrayListExtra(FILE_URI_ARRAY, lists);
    }
}
