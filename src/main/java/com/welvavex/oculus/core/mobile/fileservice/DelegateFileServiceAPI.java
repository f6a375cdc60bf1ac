package com.welvavex.oculus.core.mobile.fileservice;

import android.os.Bundle;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.fieldmaster.service.ServiceHelperBase;

/**
 * Client side of the file service: each method packs its arguments into a Bundle and hands a
 * command code to FileServiceBGService.
 */
public class DelegateFileServiceAPI extends ServiceHelperBase {

    /**
     * Command codes and Bundle keys shared with FileServiceBGService.
     */
    public static class BackgroundMethods {
        public static final int CREATE_FILE = 702;
        public static final int UPLOAD_FILE = 703;

        public static final String ACCOUNTTID = "ACCOUNTTID";
        public static final String TYPE = "TYPE";
        public static final String NAME = "NAME";
        public static final String DESCR = "DESCR";
        public static final String LIFESTATE = "LIFESTATE";
        public static final String FILE_NAME = "FILE_NAME";
        public static final String FILE_DIR = "FILE_DIR";
        public static final String URL = "URL";
        public static final String FILE_UPLOAD_URL = "FILE_UPLOAD_URL";
        public static final String UPLOAD_RESULT = "UPLOAD_RESULT";
    }

    private DelegateFileServiceAPI(String listener) {
        super(ApplicationContextProvider.getContext(), FileServiceBGService.class.getName(), listener);
    }

    public static DelegateFileServiceAPI getInstance(String listener) {
        return new DelegateFileServiceAPI(listener);
    }

    /**
     * Registers a file on the server; replies with 702 and FILE_UPLOAD_URL.
     */
    public String createFile(String accountTId, String type, String name, String descr, String lifeState, String fileName) {
        Bundle bundle = new Bundle();
        bundle.putString(BackgroundMethods.ACCOUNTTID, accountTId);
        bundle.putString(BackgroundMethods.TYPE, type);
        bundle.putString(BackgroundMethods.NAME, name);
        bundle.putString(BackgroundMethods.DESCR, descr);
        bundle.putString(BackgroundMethods.LIFESTATE, lifeState);
        bundle.putString(BackgroundMethods.FILE_NAME, fileName);
        RunMethod(BackgroundMethods.CREATE_FILE, bundle);
        return null;
    }

    /**
     * Uploads fileDirPath/fileName to the URL, or to the server's upload URL when it is empty;
     * replies with 703 and UPLOAD_RESULT ("OK" on success).
     */
    public String uploadFileToUrl(String fileName, String fileDirPath, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(BackgroundMethods.FILE_NAME, fileName);
        bundle.putString(BackgroundMethods.FILE_DIR, fileDirPath);
        bundle.putString(BackgroundMethods.URL, url);
        RunMethod(BackgroundMethods.UPLOAD_FILE, bundle);
        return null;
    }
}
