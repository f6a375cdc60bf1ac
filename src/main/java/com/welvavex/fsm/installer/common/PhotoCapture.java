package com.welvavex.fsm.installer.common;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;

import org.apache.log4j.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoCapture {
    private static final Logger mLog = Logger.getLogger(PhotoCapture.class);

    // The callers' codes: media type 1 image, 2 video; storage 1 external, 2 internal
    private static final int MEDIA_TYPE_VIDEO = 2;
    private static final int EXTERNAL_STORAGE = 1;

    /**
     * Names a new, timestamped media file in the app's own pictures (or movies) folder, on the
     * external storage or in the internal files folder, and returns a content Uri for it that a
     * camera app may write to (MediaStore.EXTRA_OUTPUT); the manifest's FileProvider serves it.
     *
     * @param mediaType 1 image, 2 video
     * @param storage   1 external, 2 internal
     * @return the Uri, or null when the folder cannot be made
     */
    public static Uri getOutputMediaFileUri(int mediaType, int storage) {
        Context context = ApplicationContextProvider.getContext();
        String folder = mediaType == MEDIA_TYPE_VIDEO ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES;
        File dir = storage == EXTERNAL_STORAGE ? context.getExternalFilesDir(folder) : new File(context.getFilesDir(), folder);
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            mLog.error("getOutputMediaFileUri: no folder for " + folder);
            return null;
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(dir, mediaType == MEDIA_TYPE_VIDEO ? "VID_" + timeStamp + ".mp4" : "IMG_" + timeStamp + ".jpg");
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
