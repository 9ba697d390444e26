package com.veldatro.hgpanemrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.amazon.device.home.HomeManager;
import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HeroWidgetActivityTest {

    private static final String ENTRY_END = " | style=SHOPPING | highlight=true | start=" + WidgetTargetActivity.class.getName()
            + " data=amzn://apps/android?p=com.example.";

    /**
     * Sets the Amazon home feature, runs the activity through setup, and requires the next started
     * activity to be the Unity game with exactly these two flags. It returns the HomeManager log
     * lines in the order they were logged, which is an empty list when updateWidget never ran.
     */
    private List<String> launch(boolean amazonDevice) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("com.amazon.software.home", amazonDevice);
        Activity launcher = Robolectric.buildActivity(HeroWidgetActivity.class).setup().get();
        Intent game = shadowOf(launcher).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, game.getFlags());
        List<String> shown = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(HomeManager.TAG)) {
            shown.add(item.msg);
        }
        return shown;
    }

    private static File icon(String name) {
        // An empty name gives the IconsFolder directory itself, which is how the folder is created
        // in iconAlreadyInIconsFolderIsUsedAsItIs.
        return new File(new File(Environment.getExternalStorageDirectory(), "IconsFolder"), name);
    }

    @Test
    public void launchOnAmazonDeviceShowsMoreGamesThenStartsTheGame() throws Exception {
        // Expects one group line and then three entries. The first icon is an https address passed
        // through unchanged, while the other two are file URIs into IconsFolder, which means those
        // icons were copied locally.
        assertEquals(Arrays.asList("group More Games",
                "entry Cloud Hopper | Jump from cloud to cloud | icon=https://example.com/icons/cloud_hopper.png" + ENTRY_END + "cloudhopper",
                "entry Tile Drift | Slide the tiles home | icon=" + Uri.fromFile(icon("tile_drift.png")) + ENTRY_END + "tiledrift",
                "entry Rock Climb | Reach the summit | icon=" + Uri.fromFile(icon("rock_climb.png")) + ENTRY_END + "rockclimb"),
                launch(true));
        // Byte-for-byte comparison of the asset with its copy proves the copy is complete, not
        // just that the file exists.
        byte[] asset = Files.readAllBytes(new File("src/main/assets/more_games_icons/rock_climb.png").toPath());
        assertTrue(Arrays.equals(asset, Files.readAllBytes(icon("rock_climb.png").toPath())));
    }

    @Test
    public void launchElsewhereOnlyStartsTheGame() {
        // Without the feature no HomeManager line is logged, yet launch has already asserted that
        // the game started.
        assertEquals(new ArrayList<String>(), launch(false));
    }

    @Test
    public void tappedEntryOpensItsStoreAddressAndFinishes() {
        Uri store = Uri.parse("amzn://apps/android?p=com.example.tiledrift");
        // The target activity gets the store address as its intent data and is expected to pass it
        // on in an ACTION_VIEW and then finish.
        Activity target = Robolectric.buildActivity(WidgetTargetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WidgetTargetActivity.class).setData(store)).setup().get();
        Intent opened = shadowOf(target).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(store, opened.getData());
        assertTrue(target.isFinishing());
    }

    @Test
    public void iconAlreadyInIconsFolderIsUsedAsItIs() throws Exception {
        // A file holding "kept" is placed where the copy would go. Index 2 of the log lines is the
        // Tile Drift entry, because index 0 is the group line and index 1 is Cloud Hopper.
        icon("").mkdirs();
        try (FileOutputStream out = new FileOutputStream(icon("tile_drift.png"))) {
            out.write("kept".getBytes());
        }
        assertTrue(launch(true).get(2).contains("icon=" + Uri.fromFile(icon("tile_drift.png")) + " |"));
        // The content still reading "kept" shows that an existing icon is not overwritten by the
        // asset.
        assertEquals("kept", new String(Files.readAllBytes(icon("tile_drift.png").toPath())));
    }

    @Test
    public void iconFromAStreamThatComesInPartsIsSavedWhole() throws Exception {
        // SequenceInputStream returns only "ab" from its first read and "cd" from a later one, so
        // the saved file holds "abcd" only if reading continues until the end of the stream.
        String saved = UtilHeroWidget.saveFileInExternalStorage("IconsFolder", "parts.png",
                new SequenceInputStream(new ByteArrayInputStream("ab".getBytes()), new ByteArrayInputStream("cd".getBytes())));
        assertEquals("abcd", new String(Files.readAllBytes(new File(saved).toPath())));
    }

    @Test
    public void gameWithoutSomeTagsStillYieldsItsEntry() {
        // The first game has no bundle id or icon and the second has no text, yet both still yield
        // entries. The &amp; must come back as a plain &, and a missing tag gives null.
        String xml = "<more_games><game><primary_text>Solo &amp; Duo</primary_text></game><game><icon_name>b.png</icon_name></game></more_games>";
        GameInfo[] games = MoreGamesXMLReader.createInstance().getMoreGames(new ByteArrayInputStream(xml.getBytes()));
        assertEquals(2, games.length);
        assertEquals("Solo & Duo", games[0].getPrimaryText());
        assertNull(games[0].getBundleIdentifier());
        assertEquals("b.png", games[1].getIconName());
    }
}
