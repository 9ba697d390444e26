/*
 * Parses a games XML stream into GameInfo objects by acting as its own SAX handler, with all parse
 * state held in the single shared instance. getMoreGames resets the list and starts the parser,
 * which then calls startElement, characters and endElement in document order. A game start tag
 * creates a fresh GameInfo, a child start tag raises that child's flag, characters appends text to
 * the field of the raised flag, and the end tag lowers the flag or, for a game, adds the finished
 * entry to the list.
 */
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

	/**
	 * Replaced with an empty list at the start of each getMoreGames call, so results never carry
	 * over from an earlier parse.
	 */
	private ArrayList<GameInfo> gamesInfo;
	/**
	 * The entry being filled; characters writes into it, so text outside any game element is only
	 * handled while no child flag is raised.
	 */
	private GameInfo gameInfo;
	/**
	 * characters checks these flags in declaration order, so if two were raised at once the
	 * earlier one would receive the text.
	 */
	private boolean isPrimaryText = false;
	private boolean isSecondaryText = false;
	private boolean isIconName = false;
	private boolean isIconUrl = false;
	private boolean isBundleIdentifier = false;

	/**
	 * Created lazily on the first createInstance call and returned again on every later call.
	 */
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
			// The array is sized to the list, so toArray fills it and returns it; an empty
			// document gives a zero-length array.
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
		// Reached only after a configuration, parse or read error was caught, so callers must
		// handle a null result.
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
			// Covers callbacks arriving before getMoreGames has created the list.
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
			// An entry is added only when its closing game tag is seen.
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
	 * Appends the text of the currently open tag to the current game; the parser may hand a tag's
	 * text over in several chunks, and endElement clears the tag's flag.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {

		// A parser may deliver one element's text in several calls, so text is appended rather
		// than assigned.
		if (isPrimaryText) {
			gameInfo.setPrimaryText(append(gameInfo.getPrimaryText(), ch, start, length));
		}
		else if (isSecondaryText) {
			gameInfo.setSecondaryText(append(gameInfo.getSecondaryText(), ch, start, length));
		}
		else if (isIconName) {
			gameInfo.setIconName(append(gameInfo.getIconName(), ch, start, length));
		}
		else if (isIconUrl) {
			gameInfo.setIconUrl(append(gameInfo.getIconUrl(), ch, start, length));
		}
		else if (isBundleIdentifier) {
			gameInfo.setBundleIdentifier(append(gameInfo.getBundleIdentifier(), ch, start, length));
		}

	}

	/**
	 * A null field counts as empty; for example null plus "Hero" gives "Hero", and "Hero " plus
	 * "Run" gives "Hero Run".
	 */
	private static String append(String text, char[] ch, int start, int length) {
		return (text == null ? "" : text) + new String(ch, start, length);
	}
}
