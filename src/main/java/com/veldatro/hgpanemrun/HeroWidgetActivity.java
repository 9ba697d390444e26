package com.veldatro.hgpanemrun;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Window;

import com.amazon.device.home.GroupedListHeroWidget;
import com.amazon.device.home.HeroWidgetActivityStarterIntent;
import com.amazon.device.home.HeroWidgetIntent;
import com.amazon.device.home.HomeManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HeroWidgetActivity extends Activity {

	/**
	 * Object of home manager.
	 */
	private HomeManager homeManager;

	/** Activity name flag that has to passed from launch metadata. */
	private static final String CLASS_NAME = "activity_name_pn";

	/** Controller Log. */
	private static final String TAG = "HeroWidgetActivity";

	/** Widget object. */
	private GroupedListHeroWidget heroWidget;

	/** Group object. */
	private GroupedListHeroWidget.Group group;

	/** Folder name to store icons. */
	private static final String FOLDER_ICONS = "IconsFolder";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);

		try {
			if (getPackageManager().hasSystemFeature("com.amazon.software.home")) {
				if (homeManager == null) {
					homeManager = HomeManager.getInstance(this);
					createListGroup("More Games");
					createHeroWidgetList();
				}
			}
		}
		catch (IllegalArgumentException iae) {
			Log.e(TAG, "No HomeManager instance is available for this application", iae);
		}
		Intent heroLaunchActivityIntent = new Intent(Intent.ACTION_VIEW);
		System.out.println("Hello " + getClassNameFromMetaData(HeroWidgetActivity.this));
		heroLaunchActivityIntent.setClassName(HeroWidgetActivity.this, getClassNameFromMetaData(HeroWidgetActivity.this));
		heroLaunchActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(heroLaunchActivityIntent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	/**
	 * Creates the group list which will exist for the life of the application. The actual data for the ListEntry objects can be updated using methods in the group.
	 *
	 * @param groupName
	 *            the name to give the list.
	 * @return the list.
	 */
	private GroupedListHeroWidget.Group createListGroup(String groupName) {
		if (group == null) {
			group = new GroupedListHeroWidget.Group();
			group.setGroupName(groupName);
		}
		return group;
	}

	/**
	 * Creates the list model and updates the widget. Note that all the data associated with the model has to be in place before this API can be called.
	 */
	private void createHeroWidgetList() {

		try {
			heroWidget = new GroupedListHeroWidget();
			// Set the group.
			List<GroupedListHeroWidget.Group> displayList = new ArrayList<GroupedListHeroWidget.Group>();
			displayList.add(createMoreGamesGroup());
			heroWidget.setGroups(displayList);
			homeManager.updateWidget(heroWidget);
		}
		catch (IllegalArgumentException iae) {
			iae.printStackTrace();
		}
	}

	/**
	 * Creates a list of elements to be displayed on the grouped list widget.
	 *
	 * @return the group with the ListEntry objects.
	 */
	private GroupedListHeroWidget.Group createMoreGamesGroup() {
		GameInfo[] moreGamesData = getMoreGamesData();

		int count = 0;
		for (GameInfo game : moreGamesData) {
			System.out.println(game);
			count ++;
		}
		System.out.println(count);
		HeroWidgetIntent intent = null;
		List<GroupedListHeroWidget.ListEntry> entries = new ArrayList<GroupedListHeroWidget.ListEntry>();

		for (int i = 0; i < moreGamesData.length; i++) {
			GameInfo item = moreGamesData[i];
			intent = setIntentData(item);

			GroupedListHeroWidget.ListEntry gameListEntry = createListEntry(GroupedListHeroWidget.VisualStyle.SHOPPING, getIconUri(item), item.getPrimaryText(), item.getSecondaryText(), i);
			gameListEntry.setContentIntent(intent);
			entries.add(gameListEntry);
		}
		group.setListEntries(entries);
		return group;
	}

	/**
	 * Reads the more games XML from the assets.
	 * 
	 * @return the parsed games, or null if parsing failed
	 */
	private GameInfo[] getMoreGamesData() {
		InputStream in_s = null;
		try {
			in_s = getAssets().open("more_games_icons"+File.separator+"more_games_info.xml");
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		MoreGamesXMLReader xmlReader = MoreGamesXMLReader.createInstance();
		return xmlReader.getMoreGames(in_s);
	}

	/**
	 * Set intent data to open "PN market game".
	 */
	private HeroWidgetIntent setIntentData(GameInfo item) {
		HeroWidgetIntent intent = new HeroWidgetActivityStarterIntent(WidgetTargetActivity.class.getName());
		intent.setData("amzn://apps/android?p="+item.getBundleIdentifier());
		return intent;
	}

	/**
	 * Get icon as Uri, from the icon URL if set, otherwise from the icon name.
	 * 
	 * @param item
	 *            game info.
	 * @return Uri
	 */
	private Uri getIconUri(GameInfo item) {

		if (item.getIconUrl() != null && !item.getIconUrl().isEmpty()) {
			return Uri.parse(item.getIconUrl());
		}
		else {
			return getIconUri(item.getIconName());
		}

	}
	
	/**
	 * Get icon as Uri.
	 * 
	 * @param iconName
	 *            file name.
	 * @return Uri
	 */
	private Uri getIconUri(String iconName) {
		String selectedPath;
		Uri iconUri;
		try {
			selectedPath = getSavedFilePath(FOLDER_ICONS, iconName);
			if (selectedPath == null) {
				InputStream in_s = getAssets().open("more_games_icons"+File.separator+iconName);
				selectedPath = UtilHeroWidget.saveFileInExternalStorage(FOLDER_ICONS, iconName, in_s);
			}
			iconUri = Uri.fromFile(new File(selectedPath));
		}
		catch (Exception e) {
			e.printStackTrace();
			iconUri = Uri.EMPTY;
		}
		return iconUri;
	}

	/**
	 * Checking game icon is saved or not.
	 * 
	 * @param folderName
	 *            folder name
	 * @param fileName
	 *            File name
	 * @return the absolute path of the saved file, or null if it does not exist
	 */
	private String getSavedFilePath(String folderName, String fileName) {

		String externalStorageDirectoryPath = Environment.getExternalStorageDirectory().toString();

		String targetPath = externalStorageDirectoryPath + File.separator + folderName;
		File targetLocation = new File(targetPath);

		targetLocation.mkdirs();

		File file = new File(targetLocation, fileName);
		if (file.exists()) {
			return file.getAbsolutePath();
		}
		else {
			return null;
		}
	}

	/**
	 * Create list entries.
	 * 
	 * @param visualstyle
	 *            :- {@link GroupedListHeroWidget.VisualStyle}
	 * @param primaryIcon
	 *            (URI)
	 * @param primaryText
	 * 
	 * @param secondaryText
	 * @param index
	 * @return ListEntry
	 */
	private GroupedListHeroWidget.ListEntry createListEntry(GroupedListHeroWidget.VisualStyle visualstyle, Uri primaryIcon, String primaryText, String secondaryText, int index) {
		return new GroupedListHeroWidget.ListEntry(this).setVisualStyle(visualstyle).setPrimaryText(primaryText).setPrimaryIcon(primaryIcon).setHighlight(true)
				.setSecondaryText(secondaryText);
	}

	public static String getClassNameFromMetaData(Activity localActivity) {
		String className = null;
		try {
			ActivityInfo activityInfo = localActivity.getPackageManager().getActivityInfo(localActivity.getComponentName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
			className = activityInfo.metaData.getString(CLASS_NAME);

		}
		catch (PackageManager.NameNotFoundException name) {
			name.printStackTrace();
		}
		return className;
	}
}
