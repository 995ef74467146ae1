package com.torvonia.myline.XMLClasses;

import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Base for the SAX handlers. It supplies the one-hour cache age check and writes the handler to a
 * file.
 */
public class VLineHandler extends DefaultHandler{

	/**
	 * Age counts from the file's last-modified time. A file written 61 minutes ago gives 3,660,000
	 * ms, which is more than 3,600,000, so it is stale.
	 */
	protected boolean isFileOutOfDate(File file) {
		long currentTimeMilis = System.currentTimeMillis();
		long fileModifTimeMilis = file.lastModified();
		long timeDifference = currentTimeMilis-fileModifTimeMilis;

		Log.v("category", "currentTimeMilis: " + currentTimeMilis + ", fileModifTimeMilis: " + fileModifTimeMilis + ", timeDifference " + timeDifference);

		// cached files older than one hour are stale
		if(timeDifference > (60*60*1000)){
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * Serializes this whole handler and overwrites any existing file. Errors are printed, not
	 * thrown. The file is closed whether the write succeeds or fails.
	 */
	public void save(String path){
		FileOutputStream f_out = null;
		try {
			f_out = new FileOutputStream(path,false);
			ObjectOutputStream obj_out = new ObjectOutputStream(f_out);
			obj_out.writeObject(this);
			obj_out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeStream(f_out);
		}
	}

	/**
	 * Closes a cache file stream that save or load opened, if it was opened. Errors are printed,
	 * not thrown.
	 */
	protected static void closeStream(Closeable stream) {
		if (stream == null) return;
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
