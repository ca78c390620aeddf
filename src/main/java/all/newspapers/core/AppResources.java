package all.newspapers.core;

/**
 * The app's resources by name; each member is the id of the resource of that name in R.
 */
public final class AppResources {

    private AppResources() {
    }

    public static class StringRes {
        public static final int APP_CONFIG_FILE_URL = R.string.APP_CONFIG_FILE_URL;
        public static final int DEV_PAGE_URI = R.string.DEV_PAGE_URI;
        public static final int DEV_PAGE_URL = R.string.DEV_PAGE_URL;
        public static final int FACEBOOK_URI = R.string.FACEBOOK_URI;
        public static final int FACEBOOK_URL = R.string.FACEBOOK_URL;
        public static final int NEWS_SYNC_URL = R.string.NEWS_SYNC_URL;
        public static final int NEWS_SYNC_URL2 = R.string.NEWS_SYNC_URL2;
        public static final int ad_displayed = R.string.ad_displayed;
        public static final int add = R.string.add;
        public static final int add_site = R.string.add_site;
        public static final int add_to_favorites = R.string.add_to_favorites;
        public static final int added_fav_txt = R.string.added_fav_txt;
        public static final int added_sync = R.string.added_sync;
        public static final int added_txt = R.string.added_txt;
        public static final int alert_header = R.string.alert_header;
        public static final int app_country = R.string.app_country;
        public static final int app_name = R.string.app_name;
        public static final int banner = R.string.banner;
        public static final int bannerFAN = R.string.bannerFAN;
        public static final int blank_page = R.string.blank_page;
        public static final int cancel = R.string.cancel;
        public static final int category_favorites = R.string.category_favorites;
        public static final int category_newspapers = R.string.category_newspapers;
        public static final int def_category_select = R.string.def_category_select;
        public static final int delete = R.string.delete;
        public static final int delete_conf = R.string.delete_conf;
        public static final int deleted_sync = R.string.deleted_sync;
        public static final int deleted_txt = R.string.deleted_txt;
        public static final int drawer_close = R.string.drawer_close;
        public static final int drawer_open = R.string.drawer_open;
        public static final int edit = R.string.edit;
        public static final int edit_site = R.string.edit_site;
        public static final int interstitial = R.string.interstitial;
        public static final int interstitialFAN = R.string.interstitialFAN;
        public static final int invalid_url = R.string.invalid_url;
        public static final int news_search_engine = R.string.news_search_engine;
        public static final int no_changes_sync = R.string.no_changes_sync;
        public static final int press_again = R.string.press_again;
        public static final int remove_from_favorites = R.string.remove_from_favorites;
        public static final int removed_fav_txt = R.string.removed_fav_txt;
        public static final int rta_dialog_cancel = R.string.rta_dialog_cancel;
        public static final int rta_dialog_message = R.string.rta_dialog_message;
        public static final int rta_dialog_no = R.string.rta_dialog_no;
        public static final int rta_dialog_ok = R.string.rta_dialog_ok;
        public static final int rta_dialog_title = R.string.rta_dialog_title;
        public static final int settings = R.string.settings;
        public static final int share_info = R.string.share_info;
        public static final int share_info_subject = R.string.share_info_subject;
        public static final int succ_change_country = R.string.succ_change_country;
        public static final int successful_update = R.string.successful_update;
        public static final int syncing = R.string.syncing;
        public static final int syncing_error = R.string.syncing_error;
        public static final int upgrade = R.string.upgrade;
        public static final int upgrade_app_package = R.string.upgrade_app_package;
        public static final int upgrade_summ = R.string.upgrade_summ;
    }

    /**
     * The same strings under the short name the activities use.
     */
    public static final class string extends StringRes {
    }

    public static final class StyleRes {
        public static final int AppTheme = R.style.AppTheme;
        public static final int BlackTheme = R.style.BlackTheme;
        public static final int BlueTheme = R.style.BlueTheme;
        public static final int BrownTheme = R.style.BrownTheme;
        public static final int GreenTheme = R.style.GreenTheme;
        public static final int GreyTheme = R.style.GreyTheme;
        public static final int OrangeTheme = R.style.OrangeTheme;
        public static final int PinkTheme = R.style.PinkTheme;
        public static final int RedTheme = R.style.RedTheme;
        public static final int VioletTheme = R.style.VioletTheme;
    }

    public static final class Layout {
        public static final int activity_browser = R.layout.activity_browser;
        public static final int add_newspaper = R.layout.add_newspaper;
        public static final int context_menu_item = R.layout.context_menu_item;
        public static final int custom_actionbar = R.layout.custom_actionbar;
        public static final int drawer_list_group = R.layout.drawer_list_group;
        public static final int drawer_list_item = R.layout.drawer_list_item;
    }

    public static final class Id {
        public static final int action_add_site = R.id.action_add_site;
        public static final int action_delete_site = R.id.action_delete_site;
        public static final int action_edit_site = R.id.action_edit_site;
        public static final int action_exit = R.id.action_exit;
        public static final int action_favorites = R.id.action_favorites;
        public static final int action_full_screen = R.id.action_full_screen;
        public static final int action_refresh = R.id.action_refresh;
        public static final int action_remove_favorites = R.id.action_remove_favorites;
        public static final int action_settings = R.id.action_settings;
        public static final int action_share = R.id.action_share;
        public static final int ads = R.id.ads;
        public static final int customViewContainer = R.id.customViewContainer;
        public static final int drawer_layout = R.id.drawer_layout;
        public static final int icon = R.id.icon;
        public static final int lblListHeader = R.id.lblListHeader;
        public static final int lblListItem = R.id.lblListItem;
        public static final int left_drawer = R.id.left_drawer;
        public static final int loading = R.id.loading;
        public static final int menu_overflow = R.id.menu_overflow;
        public static final int name = R.id.name;
        public static final int search_field = R.id.search_field;
        public static final int title = R.id.title;
        public static final int url = R.id.url;
        public static final int webview = R.id.webview;
    }

    public static final class Xml {
        public static final int settings = R.xml.settings;
    }

    public static final class menu {
        public static final int browser_menu = R.menu.browser_menu;
    }

    public static final class Drawable {
        public static final int add = R.drawable.add;
        public static final int delete = R.drawable.delete;
        public static final int drawer_shadow = R.drawable.drawer_shadow;
        public static final int edit = R.drawable.edit;
        public static final int favorite_add = R.drawable.favorite_add;
        public static final int favorite_remove = R.drawable.favorite_remove;
        public static final int home = R.drawable.home;
    }
}
