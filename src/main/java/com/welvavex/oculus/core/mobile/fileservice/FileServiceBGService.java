/*
 * Executes file-service commands by method id. It reads the arguments from the Bundle, calls
 * ServerFileServiceAPI, and writes the result back into that same Bundle under a reply key, which
 * is how the caller sees the outcome. Failures are reported the same way under ERROR_KEY.
 */
package com.welvavex.oculus.core.mobile.fileservice;

import android.os.Bundle;

import com.welvavex.fsm.fieldmaster.service.IServiceProvider;
import com.welvavex.oculus.core.mobile.fileservice.DelegateFileServiceAPI.BackgroundMethods;

import java.io.File;
import java.net.SocketTimeoutException;

import org.apache.log4j.Logger;

/**
 * Runs the file service's method ids in the background. Results and errors go back in the args
 * bundle.
 */
public class FileServiceBGService implements IServiceProvider {
    static Logger mLog = Logger.getLogger(String.valueOf(FileServiceBGService.class));

    @Override
    public String RunTask(int methodId, Bundle args) {
        try {
            // An unknown id does nothing and leaves the bundle as it was.
            switch (methodId) {
                case BackgroundMethods.CREATE_FILE:
                    args.putString(BackgroundMethods.FILE_UPLOAD_URL, new ServerFileServiceAPI().createFile(
                            args.getString(BackgroundMethods.ACCOUNTTID), args.getString(BackgroundMethods.TYPE),
                            args.getString(BackgroundMethods.NAME), args.getString(BackgroundMethods.DESCR),
                            args.getString(BackgroundMethods.LIFESTATE), args.getString(BackgroundMethods.FILE_NAME)));
                    break;
                case BackgroundMethods.UPLOAD_FILE:
                    args.putString(BackgroundMethods.UPLOAD_RESULT, new ServerFileServiceAPI().uploadFileToUrl(
                            new File(args.getString(BackgroundMethods.FILE_DIR), args.getString(BackgroundMethods.FILE_NAME)),
                            args.getString(BackgroundMethods.URL)));
                    break;
                default:
                    break;
            }
        } catch (SocketTimeoutException e) {
            // A timeout is reported as TIMEOUT_ERROR without logging. Any other exception,
            // including JSON or server errors, is logged and reported as SYSTEM_ERROR.
            args.putString("ERROR_KEY", "TIMEOUT_ERROR");
        } catch (Exception e) {
            mLog.error("File service task " + methodId + " failed", e);
            args.putString("ERROR_KEY", "SYSTEM_ERROR");
        }
        // Always null, because results travel only in args.
        return null;
    }
}
