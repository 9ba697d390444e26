/*
 * Holds one game's display texts, icon name, icon URL and bundle identifier, with each field left
 * null until a setter or the full constructor assigns it. The empty constructor lets a parser
 * create an instance first and fill it field by field as element text arrives.
 */
package com.veldatro.hgpanemrun;

/**
 * Represents game's information and its value is parsed from XML.
 */
public class GameInfo {
	
	/**
	 * These element names are matched ignoring case, so an element named GAME or Game also opens a
	 * game entry.
	 */
	public static final String TAG_GAME = "game";
	public static final String TAG_PRIMARY_TEXT = "primary_text";
	public static final String TAG_SECONDARY_TEXT = "secondary_text";
	public static final String TAG_ICON_NAME = "icon_name";
	public static final String TAG_ICON_URL = "icon_url";
	public static final String TAG_BUNDLE_IDENTIFIER = "bundle_identifier";	
	
	/**
	 * Any field with no matching element stays null; toString then prints "null" for it.
	 */
	private String primaryText;
	private String secondaryText;
	private String iconName;
	private String iconUrl;
	private String bundleIdentifier;	
	
	protected GameInfo(){
	}
	
	/**
	 * Sets all five values at once, in the same order as the fields.
	 */
	protected GameInfo(String primaryText, String secondaryText, String iconName, String iconUrl, String bundleIdentifier){
		this.primaryText = primaryText;
		this.secondaryText = secondaryText;
		this.iconName = iconName;
		this.iconUrl = iconUrl;
		this.bundleIdentifier = bundleIdentifier;
	}
	
	public void setPrimaryText(String primaryText) {
		this.primaryText = primaryText;
	}
	public void setSecondaryText(String secondaryText) {
		this.secondaryText = secondaryText;
	}
	public void setIconName(String iconName) {
		this.iconName = iconName;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public void setBundleIdentifier(String bundleIdentifier) {
		this.bundleIdentifier = bundleIdentifier;
	}
	
	
	public String getPrimaryText() {
		return primaryText;
	}
	public String getSecondaryText() {
		return secondaryText;
	}
	public String getIconName() {
		return iconName;
	}	
	public String getIconUrl() {
		return iconUrl;
	}
	
	public String getBundleIdentifier() {
		return bundleIdentifier;
	}



	@Override
	public String toString() {
		return "GameInfo [primaryText=" + primaryText + ", secondaryText="
				+ secondaryText + ", iconName=" + iconName + ", iconUrl="
				+ iconUrl + ", bundleIdentifier=" + bundleIdentifier +"]";
	}	

}
