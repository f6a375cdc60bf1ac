/*
 * Provides an Intent that opens the PDF installation guide bundled in the assets in an external
 * viewer. On first use getHelpIntent copies the asset into the app's private installer/help
 * folder. It then scans that folder for a file whose name contains the requested text and exposes
 * it through a FileProvider URI, with read permission granted to the viewer.
 */
package com.welvavex.fsm.installer.common;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.installer.activity.ChooseSensorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class Help {
	private static Help instance = null;
	public static final String HELP_FILE = "Installation Guide";
	Logger mLog = Logger.getLogger(ChooseSensorActivity.class);
	private Help() {
	}
	
	/**
	 * Creates the single shared instance lazily on the first call.
	 */
	public static Help getInstance() {
		if (instance == null) {
			instance = new Help();
		}
		return instance;
	}

	/**
	 * Returns null when no file in the help folder has a name containing fileName or when any step
	 * throws; if several names match, the last one listed wins, and listFiles gives no defined
	 * order.
	 */
	public Intent getHelpIntent(String fileName) {
		Intent intent = null;
		try {
			File mkFile = new File(ApplicationContextProvider.getContext().getFilesDir().getPath() + "/installer");
			mkFile.mkdirs();
			mkFile = new File(ApplicationContextProvider.getContext().getFilesDir().getPath() + "/installer/help");
			// The guide shipped in the assets is put in the help folder when the folder is made. It is
			// copied into a side folder that becomes the help folder only once the copy is complete,
			// so a failed or interrupted copy is tried again next time.
			if (!mkFile.exists()) {
				File part = new File(mkFile.getPath() + ".part");
				part.mkdirs();
				try (InputStream in = ApplicationContextProvider.getContext().getAssets().open(HELP_FILE + ".pdf");
						OutputStream out = new FileOutputStream(new File(part, HELP_FILE + ".pdf"))) {
					copyFile(in, out);
				}
				part.renameTo(mkFile);
			}
			File file = new File(ApplicationContextProvider.getContext().getFilesDir().getPath() + "/installer/help");

			File[] helpFiles = file.listFiles();
			for (File helpFile : helpFiles) {
				if (helpFile.getName().contains(fileName)) {
					intent = new Intent(Intent.ACTION_VIEW);
					// The authority is the package name plus ".fileprovider", which must match the
					// provider declared for the app, or getUriForFile throws and the method
					// returns null.
					Uri pdfPath = FileProvider.getUriForFile(ApplicationContextProvider.getContext(),
							ApplicationContextProvider.getContext().getPackageName() + ".fileprovider", helpFile);
					intent.setDataAndType(pdfPath, "application/pdf");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
			}
		}catch (Exception e){
			mLog.error(String.format("help file exception - %s",e.toString()));
			return null;
		}
		return intent;
	} 

	private void copyFile(InputStream in, OutputStream out) throws IOException {
		// Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read
		// each time.
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

}
