/*
 * Part of the working replacement for the PSGN SDK's expansions (no registry serves it). The
 * expansion server is stood in by a JSON catalogue at the URL that the PSGN property
 * PSGNConst.PROPERTY_EXPANSION_CATALOGUE_URL names: an array of entries, each with an id, tags, a
 * main_version, a patch_version, the pack's url, an icon_url, usages and contents. Server calls read
 * it on a thread of their own, keep a copy of it in the app's files and answer their receiver; local
 * calls answer from that copy. Tags are asked for as a comma-separated list, and an expansion
 * matches when it carries every tag asked for.
 */
package com.quabelia.psgn.expansion;

import android.content.Context;

import com.quabelia.psgn.PSGN;
import com.quabelia.psgn.PSGNConst;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ExpansionUtils {

    private interface Filter {
        boolean accept(PSGNExpansion expansion);
    }

    private ExpansionUtils() {
    }

    public static void getServerExpansions(Context context, String tags, boolean returnOnlyWithoutLocalCopy,
                                           ExpansionReceiver receiver) {
        fromServer(context, false, receiver, listFilter(tags, returnOnlyWithoutLocalCopy));
    }

    public static PSGNExpansion[] getLocalExpansions(Context context, String tags, boolean returnOnlyWithoutLocalCopy) {
        return select(readLocalCatalogue(context), listFilter(tags, returnOnlyWithoutLocalCopy));
    }

    public static PSGNExpansion getLocalExpansion(Context context, String tags, String mainVersion, int patchVersion) {
        return first(select(readLocalCatalogue(context), versionFilter(tags, mainVersion, patchVersion)));
    }

    /** The local expansion of that main version with the highest patch; when none and null is not allowed, of any version. */
    public static PSGNExpansion getExpansion(Context context, String tags, String mainVersion, boolean allowReturnNull) {
        PSGNExpansion[] local = readLocalCatalogue(context);
        PSGNExpansion expansion = latest(select(local, versionFilter(tags, mainVersion, -1)));
        if (expansion == null && !allowReturnNull) {
            expansion = latest(select(local, versionFilter(tags, null, -1)));
        }
        return expansion;
    }

    /** The local expansion with that id; when the device doesn't know it and tryLoadFromServer is set, the receiver gets it from the server. */
    public static PSGNExpansion getExpansion(Context context, final int expansionID, boolean tryLoadFromServer, ExpansionReceiver receiver) {
        Filter filter = new Filter() {
            public boolean accept(PSGNExpansion expansion) {
                return expansion.getExpansionID() == expansionID;
            }
        };
        PSGNExpansion expansion = first(select(readLocalCatalogue(context), filter));
        if (expansion == null && tryLoadFromServer) {
            fromServer(context, true, receiver, filter);
        }
        return expansion;
    }

    public static PSGNExpansion getExpansion(Context context, String tags, String mainVersion, int patchVersion,
                                             boolean tryLoadFromServer, ExpansionReceiver receiver) {
        PSGNExpansion expansion = getLocalExpansion(context, tags, mainVersion, patchVersion);
        if (expansion == null && tryLoadFromServer) {
            fromServer(context, true, receiver, versionFilter(tags, mainVersion, patchVersion));
        }
        return expansion;
    }

    /** Removes the downloaded pack; false when there was none. */
    public static boolean deleteExpansion(PSGNExpansion expansion) {
        expansion.getDownloadedEntryFile().delete();
        return expansion.getPackFile().delete();
    }

    /** The downloaded expansions whose server entry has a newer patch of the same main version. */
    public static void getExpansionsToUpdate(final Context context, final String[] tags, ExpansionReceiver receiver) {
        fromServer(context, false, receiver, new Filter() {
            public boolean accept(PSGNExpansion expansion) {
                PSGNExpansion downloaded = readEntry(context, expansion.getDownloadedEntryFile());
                return expansion.hasTags(tags) && expansion.hasLocalCopy() && downloaded != null
                        && downloaded.getMainVersion().equals(expansion.getMainVersion())
                        && downloaded.getPatchVersion() < expansion.getPatchVersion();
            }
        });
    }

    static File getFolder(Context context) {
        return new File(context.getFilesDir(), "psgn_expansions");
    }

    static boolean writeFile(File file, String text) {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Matches the tags, and leaves out the downloaded expansions when returnOnlyWithoutLocalCopy is set. */
    private static Filter listFilter(String tags, final boolean returnOnlyWithoutLocalCopy) {
        final String[] asked = split(tags);
        return new Filter() {
            public boolean accept(PSGNExpansion expansion) {
                return expansion.hasTags(asked) && !(returnOnlyWithoutLocalCopy && expansion.hasLocalCopy());
            }
        };
    }

    /** Matches the tags, the main version unless null, and the patch version unless negative. */
    private static Filter versionFilter(String tags, final String mainVersion, final int patchVersion) {
        final String[] asked = split(tags);
        return new Filter() {
            public boolean accept(PSGNExpansion expansion) {
                return expansion.hasTags(asked)
                        && (mainVersion == null || mainVersion.equals(expansion.getMainVersion()))
                        && (patchVersion < 0 || patchVersion == expansion.getPatchVersion());
            }
        };
    }

    /**
     * Reads the server's catalogue on a thread of its own, keeps a copy of it and hands the receiver
     * the accepted expansions; cantReceiveExpansions when the catalogue can't be read, or when a
     * lookup finds nothing.
     */
    private static void fromServer(final Context context, final boolean lookup, final ExpansionReceiver receiver, final Filter filter) {
        final String url = PSGN.getProperties().optString(PSGNConst.PROPERTY_EXPANSION_CATALOGUE_URL);
        new Thread(new Runnable() {
            public void run() {
                PSGNExpansion[] found = null;
                try (InputStream in = new URL(url).openStream()) {
                    String catalogue = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    found = select(parse(context, new JSONArray(catalogue)), filter);
                    writeFile(getCatalogueFile(context), catalogue);
                } catch (IOException | JSONException e) {
                    found = null;
                }
                if (found == null || (lookup && found.length == 0)) {
                    receiver.cantReceiveExpansions();
                } else {
                    receiver.receiveExpansions(found);
                }
            }
        }, "ExpansionServer").start();
    }

    private static File getCatalogueFile(Context context) {
        return new File(getFolder(context), "catalogue.json");
    }

    private static PSGNExpansion[] readLocalCatalogue(Context context) {
        try {
            return parse(context, new JSONArray(readFile(getCatalogueFile(context))));
        } catch (IOException | JSONException e) {
            return new PSGNExpansion[0];
        }
    }

    private static PSGNExpansion readEntry(Context context, File file) {
        try {
            return new PSGNExpansion(context, new JSONObject(readFile(file)));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    private static String readFile(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static PSGNExpansion[] parse(Context context, JSONArray catalogue) throws JSONException {
        PSGNExpansion[] expansions = new PSGNExpansion[catalogue.length()];
        for (int i = 0; i < expansions.length; i++) {
            expansions[i] = new PSGNExpansion(context, catalogue.getJSONObject(i));
        }
        return expansions;
    }

    private static PSGNExpansion[] select(PSGNExpansion[] expansions, Filter filter) {
        List<PSGNExpansion> selected = new ArrayList<PSGNExpansion>();
        for (PSGNExpansion expansion : expansions) {
            if (filter.accept(expansion)) {
                selected.add(expansion);
            }
        }
        return selected.toArray(new PSGNExpansion[0]);
    }

    private static PSGNExpansion first(PSGNExpansion[] expansions) {
        return expansions.length == 0 ? null : expansions[0];
    }

    private static PSGNExpansion latest(PSGNExpansion[] expansions) {
        PSGNExpansion latest = null;
        for (PSGNExpansion expansion : expansions) {
            if (latest == null || expansion.getPatchVersion() > latest.getPatchVersion()) {
                latest = expansion;
            }
        }
        return latest;
    }

    private static String[] split(String tags) {
        List<String> split = new ArrayList<String>();
        for (String tag : tags.split(",")) {
            if (!tag.trim().isEmpty()) {
                split.add(tag.trim());
            }
        }
        return split.toArray(new String[0]);
    }
}
