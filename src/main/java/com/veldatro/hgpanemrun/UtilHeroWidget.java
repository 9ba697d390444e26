/*
 * Static helpers for files, settings and connectivity: copying a stream into a file under external
 * storage, reading manifest meta-data, storing strings in private shared preferences, Java
 * serialization to private app files, and reading a stream into one string. Methods that are
 * handed a stream close it themselves through closeStream, so callers must not reuse it
 * afterwards. Most IO failures are printed and turned into a null or partial result rather than
 * thrown, so callers must check what comes back.
 */
package com.veldatro.hgpanemrun;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

final class UtilHeroWidget {
	public static final String TAG = "RGA";

	/**
	 * The folder path is resolved under the external storage root and created with any missing
	 * parents. An existing file of the same name is deleted first. Data is copied in 8192-byte
	 * chunks. On an IOException the partly written file is removed and null is returned; otherwise
	 * the absolute path is returned.
	 */
	public static String saveFileInExternalStorage(String folderPath,
			String fileName, InputStream inputStream) {
		File file = null;
		FileOutputStream outStream = null;

		String displayFolderPath = Environment.getExternalStorageDirectory()
				.toString();
		File fullFolderPath = new File(displayFolderPath + File.separator
				+ folderPath);
		fullFolderPath.mkdirs();

		file = new File(fullFolderPath, fileName);
		if (file.exists())
			file.delete();

		try {
			outStream = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = inputStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return null;
		} finally {
			// close the streams and release the resources
			closeStream(inputStream);
			closeStream(outStream);
		}
		return file.getAbsolutePath();
	}

	/**
	 * Returns the meta-data value as text via toString, so a number in the manifest comes back as
	 * its decimal string. Returns null when the package lookup fails.
	 */
	public static String readValueFromMetaData(Context context, String key) {
		String string = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			string = appInfo.metaData.get(key).toString();
		} catch (PackageManager.NameNotFoundException nameNotFoundException) {
			nameNotFoundException.printStackTrace();
		}
		return string;
	}

	/*
	 * Returns the String value saved in the shared preferences file for the
	 * specified preference keyword. To get the String value of the specified
	 * shared preference variable.
	 */
	public static String getStringFromPrefrences(Context context,
			String fileName, String key, String defaultValue) {
		SharedPreferences preferences = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		return preferences.getString(key, defaultValue);
	}

	/*
	 * Saves the String value into the shared preferences file for the specified
	 * preference keyword. To save the String value to a shared preference
	 * variable.
	 */
	public static void putStringFromPrefrences(Context context,
			String fileName, String key, String value) {
		SharedPreferences preferences = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		// commit writes synchronously before returning, so a read straight after this call sees
		// the new value.
		editor.commit();
	}

	/*
	 * Returns current timestamp in string format
	 */
	public static String getTimestamp() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss", Locale.ENGLISH);
		Calendar currentCal = Calendar.getInstance();
		return simpleDateFormat.format(currentCal.getTime());
	}

	/**
	 * Returns false when no network is active, because getActiveNetworkInfo then returns null.
	 * Otherwise it reports whether that network is connected.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager
				.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}

	/**
	 * Null and "" give false; whitespace such as " " counts as valid.
	 */
	public static boolean isStringValid(String string) {
		return string != null && !string.isEmpty();
	}

	/**
	 * The object must be Serializable. If it is not, writeObject throws an IOException, which is
	 * printed. MODE_PRIVATE replaces any earlier contents of the file.
	 */
	public static void serializeObject(Context context, Object object,
			String fileName) {
		ObjectOutputStream mOutputStream = null;
		try {
			mOutputStream = new ObjectOutputStream(context.openFileOutput(
					fileName, Context.MODE_PRIVATE));
			mOutputStream.writeObject(object);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the streams on necessity
			closeStream(mOutputStream);
		}
	}

	/**
	 * Returns null when the file is missing, corrupted or unreadable, all of which are ignored
	 * silently. Only an unknown class is printed.
	 */
	public static Object deserializeObject(Context context, String fileName) {
		Object object = null;
		ObjectInputStream mInputStream = null;
		try {
			// to read data from persistent storage
			mInputStream = new ObjectInputStream(context.openFileInput(fileName));
			object = mInputStream.readObject();
		} catch (StreamCorruptedException e) {
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Closing the streams on necessity
			closeStream(mInputStream);
		}
		return object;
	}

	/**
	 * Lines are joined with their terminators dropped, so "a\nb" becomes "ab". Bytes are decoded
	 * with the platform default charset. After an IOException the text read so far is returned.
	 */
	public static String readDataFromInputStream(InputStream inputStream) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				inputStream));
		StringBuilder builder = new StringBuilder();
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeStream(inputStream);
			closeStream(reader);
		}
		return builder.toString();
	}

	/**
	 * Only InputStream and OutputStream are handled, and output is flushed before closing. Null
	 * and any other type are ignored. Close errors are printed, never thrown.
	 */
	public static void closeStream(Object object) {
		if (object != null) {
			if (object instanceof InputStream) {
				InputStream inputStream = (InputStream) object;
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (object instanceof OutputStream) {
				OutputStream outputStream = (OutputStream) object;
				try {
					outputStream.flush();
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
