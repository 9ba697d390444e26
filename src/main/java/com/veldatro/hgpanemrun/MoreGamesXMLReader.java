package com.veldatro.hgpanemrun;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MoreGamesXMLReader extends DefaultHandler {

	private ArrayList<GameInfo> gamesInfo;
	private GameInfo gameInfo;
	private boolean isPrimaryText = false;
	private boolean isSecondaryText = false;
	private boolean isIconName = false;
	private boolean isIconUrl = false;
	private boolean isBundleIdentifier = false;

	private static MoreGamesXMLReader instance = null;

	private MoreGamesXMLReader() {

	}

	public static MoreGamesXMLReader createInstance() {
		if (instance == null) {
			instance = new MoreGamesXMLReader();
		}
		return instance;
	}

	public GameInfo[] getMoreGames(InputStream inputStream) {
		gamesInfo = new ArrayList<GameInfo>();

		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser saxParser;
		try {
			saxParser = factory.newSAXParser();
			saxParser.parse(inputStream, this);
			GameInfo[] gameInfoArray = new GameInfo[gamesInfo.size()];
			return gamesInfo.toArray(gameInfoArray);
		}
		catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		catch (SAXException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * This will be called every time a new element is encountered
	 * 
	 * @param uri
	 *            the namespace
	 * @param localName
	 *            the local name, without prefix
	 * @param qName
	 *            the qualified name, with prefix
	 * @param attributes
	 *            holds the attributes of the element
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		if (qName.equalsIgnoreCase(GameInfo.TAG_GAME)) {
			gameInfo = new GameInfo();
			if (gamesInfo == null){
				gamesInfo = new ArrayList<GameInfo>();
			}
		}
		else if (qName.equalsIgnoreCase(GameInfo.TAG_PRIMARY_TEXT)) {
			isPrimaryText = true;
		}
		else if (qName.equalsIgnoreCase(GameInfo.TAG_SECONDARY_TEXT)) {
			isSecondaryText = true;
		}
		else if (qName.equalsIgnoreCase(GameInfo.TAG_ICON_NAME)) {
			isIconName = true;
		}
		else if (qName.equalsIgnoreCase(GameInfo.TAG_ICON_URL)) {
			isIconUrl = true;
		}
		else if (qName.equalsIgnoreCase(GameInfo.TAG_BUNDLE_IDENTIFIER)) {
			isBundleIdentifier = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {

		if (qName.equalsIgnoreCase(GameInfo.TAG_GAME)) {
			gamesInfo.add(gameInfo);
		}
		else if (qName.equalsIgnoreCase(GameInfo.TAG_PRIMARY_TEXT)) {
			isPrimaryText = false;
		}
		else if (qName.equalsIgnoreCase(GameInfo.TAG_SECONDARY_TEXT)) {
			isSecondaryText = false;
		}
		else if (qName.equalsIgnoreCase(GameInfo.TAG_ICON_NAME)) {
			isIconName = false;
		}
		else if (qName.equalsIgnoreCase(GameInfo.TAG_ICON_URL)) {
			isIconUrl = false;
		}
		else if (qName.equalsIgnoreCase(GameInfo.TAG_BUNDLE_IDENTIFIER)) {
			isBundleIdentifier = false;
		}
	}

	/**
	 * Stores the text of the currently open tag into the current game, then clears that tag's flag.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {

		if (isPrimaryText) {
			gameInfo.setPrimaryText(new String(ch, start, length));
			isPrimaryText = false;
		}
		else if (isSecondaryText) {
			gameInfo.setSecondaryText(new String(ch, start, length));
			isSecondaryText = false;
		}
		else if (isIconName) {
			gameInfo.setIconName(new String(ch, start, length));
			isIconName = false;
		}
		else if (isIconUrl) {
			gameInfo.setIconUrl(new String(ch, start, length));
			isIconUrl = false;
		}
		else if (isBundleIdentifier) {
			gameInfo.setBundleIdentifier(new String(ch, start, length));
			isBundleIdentifier = false;
		}

	}
}
