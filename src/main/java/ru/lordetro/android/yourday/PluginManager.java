/*
 * Holds the menu ids of the two plugins and decides which plugin to show for a language. The
 * widget id is shown for every language; the other id is shown only for "ru" or "en".
 */
package ru.lordetro.android.yourday;

import android.content.Context;

public class PluginManager {
    private static final String TAG = "lordetro.PluginManager";

    private static final int [] pluginIds = new int[]{R.id.menu_item_plugin_otd_widget,
            R.id.menu_item_plugin_dyk};

    class Plugin{
        public int pluginId;
        public int nameResId;
        public int descriptionResId;
        public int imageResId;
    }

    public static int[] getAllPluginIds(){
        return pluginIds;
    }

    /**
     * For example, the second id gives true with "en" and false with "de"; any other id gives
     * false unless it is the widget id.
     */
    public static boolean isNeedToShow(int pluginId, String lang, Context context) {
        if (pluginId == R.id.menu_item_plugin_otd_widget){
            return true;
        }else if ("ru".equals(lang) || "en".equals(lang)){
            return pluginId == R.id.menu_item_plugin_dyk;
        }else{
            return false;
        }
    }

    public static boolean hasNewPlugins(String lang, Context context) {
        return true;
    }
}
