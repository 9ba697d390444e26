/*
 * Part of the working replacement for the PSGN game-network SDK (no registry serves it): the names
 * of its properties, actions, request data and answer values. The values are this replacement's own.
 */
package com.quabelia.psgn;

public final class PSGNConst {

    public static final String PROPERTY_TEST_MODE = "test_mode";
    public static final String PROPERTY_PLAY_MARKET_PUB_KEY = "play_market_pub_key";
    public static final String PROPERTY_SECRET_KEY = "secret_key";
    public static final String PROPERTY_ICON_GRAVITY = "icon_gravity";
    public static final String PROPERTY_ICON = "icon";
    public static final String PROPERTY_VALUE_ICON_SHOW = "show";
    public static final String PROPERTY_VALUE_ICON_HIDE = "hide";
    /** URL (file: or http: on this machine) of the JSON catalogue that stands in for the expansion server. */
    public static final String PROPERTY_EXPANSION_CATALOGUE_URL = "expansion_catalogue_url";

    public static final String PSGN_SHOW_ICON = "PSGN_SHOW_ICON";
    public static final String PSGN_HIDE_ICON = "PSGN_HIDE_ICON";
    /** Buys the product named by DATA_PRODUCT_ID. */
    public static final String PSGN_PURCHASE = "PSGN_PURCHASE";
    /** Restores the purchases made on this device. */
    public static final String PSGN_RESTORE = "PSGN_RESTORE";
    public static final String PSGN_PLAYER = "PSGN_PLAYER";
    public static final String PSGN_FRIENDS = "PSGN_FRIENDS";
    public static final String PSGN_GET_SUBSCRIPTIONS = "PSGN_GET_SUBSCRIPTIONS";

    public static final String DATA_PLAYER_ID = "player_id";
    public static final String DATA_PRODUCT_ID = "product_id";

    public static final String HASH_VALUES_PLAYER_DATA = "player_data";
    public static final String HASH_VALUES_FRIEND_DATA = "friend_data";
    public static final String HASH_VALUES_ACTION = "action";
    public static final String HASH_VALUES_TASK_ID = "task_id";
    public static final String HASH_VALUES_PROPERTIES = "properties";
    public static final String HASH_VALUES_SUBSCRIPTIONS = "subscriptions";
    public static final String HASH_VALUES_RESTORED = "restored";
    public static final String HASH_VALUES_ERROR = "error";

    private PSGNConst() {
    }
}
