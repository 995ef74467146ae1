package com.torvonia.myline;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The user's favourite lines and the index of the one selected, shared by the legacy screens.
 * MainActivity loads it from filesDir/filename_userSettings; the screens that change it save it
 * back to that full path. The object itself is what gets serialized.
 */
public class UserSettings implements Serializable {
	private static final long serialVersionUID = 4139872460921738113L;

	private static UserSettings instance = null;

	/**
	 * Empty until load runs, so a screen started without MainActivity sees no favourites rather
	 * than a null list.
	 */
	public ArrayList<FavouriteLine> listService = new ArrayList<FavouriteLine>();
	public int selectedListService = 0;

	private UserSettings() {
	}

	public static synchronized UserSettings getInstance() {
		if (instance == null) {
			instance = new UserSettings();
		}
		return instance;
	}

	/**
	 * Reads baseDir/fileName. A missing, unreadable or foreign file leaves an empty list and the
	 * first line selected.
	 */
	public void load(String baseDir, String fileName) {
		listService = new ArrayList<FavouriteLine>();
		selectedListService = 0;

		File file = new File(baseDir, fileName);
		if (!file.exists()) {
			Log.i("UserSettings", "no settings file yet: " + file);
			return;
		}

		try {
			FileInputStream f_in = new FileInputStream(file);
			ObjectInputStream obj_in = new ObjectInputStream(f_in);
			try {
				Object obj = obj_in.readObject();
				if (obj instanceof UserSettings) {
					UserSettings saved = (UserSettings) obj;
					if (saved.listService != null) {
						listService = saved.listService;
					}
					selectedListService = saved.selectedListService;
				}
			} finally {
				obj_in.close();
			}
		} catch (IOException | ClassNotFoundException | ClassCastException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites the file at fullPath with the current list and selection.
	 */
	public void save(String fullPath) {
		if (listService == null) {
			listService = new ArrayList<FavouriteLine>();
		}

		try {
			// false truncates, so each save replaces the whole file.
			FileOutputStream f_out = new FileOutputStream(fullPath, false);
			ObjectOutputStream obj_out = new ObjectOutputStream(f_out);
			obj_out.writeObject(this);
			obj_out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
