/*
 * Looks up Android resource ids by name and type at runtime, in the calling context's own package,
 * so code can refer to layouts, ids, strings, drawables and styles without a compiled R constant.
 * A single shared instance is created lazily on first request. Each typed getter only fixes the
 * resource type string and delegates to getIdentifier. The nested classes hold resource names
 * meant to be passed to those getters.
 */
package com.velriro.city;

import android.content.Context;

public class IdentifierUtil {
    public static IdentifierUtil instance;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static IdentifierUtil getInstance() {
        if (instance == null) {
            instance = new IdentifierUtil();
        }
        return instance;
    }

    public int getID(Context context, String name) {
        return getIdentifier(context, "id", name);
    }

    public int getString(Context context, String name) {
        return getIdentifier(context, "string", name);
    }

    public int getLayout(Context context, String name) {
        return getIdentifier(context, "layout", name);
    }

    public int getDrawable(Context context, String name) {
        return getIdentifier(context, "drawable", name);
    }

    public int getStyle(Context context, String name) {
        return getIdentifier(context, "style", name);
    }

    /**
     * Resources.getIdentifier returns 0 when no resource of that name and type exists, so callers
     * passing 0 to inflate or findViewById will fail then. The package name comes from the
     * context, so it resolves the app's own resources.
     */
    public int getIdentifier(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Name for use with getDrawable.
     */
    public static class Drawable {
        public static final String ROW_ICON = "row_icon";
    }

    /**
     * View id names for getID, resolved against whatever layout is inflated.
     */
    public static class ID {
        public static final String DISPLAY_NAME = "display_name";
        public static final String BIRTH_KID = "birth_kid";
        public static final String DISPLAY_NAME_KID = "display_name_kid";
        public static final String RADIO_MAN = "radio_man";
        public static final String RADIO_MAN_KID = "radio_man_kid";
        public static final String RADIO_WOMAN = "radio_woman";
        public static final String RADIO_WOMAN_KID = "radio_woman_kid";
        public static final String PAY_BT = "pay_bt";
        public static final String MOTHOD_LISTVIEW = "list_pay_method";
        public static final String PAY_METHIODS_NAME = "pay_methiods_name";
        public static final String EDIT_PHONE = "edit_phone";
        public static final String EDIT_PASS = "edit_pass";
        public static final String EDIT_VERIFICATION = "edit_verification";
        public static final String EDIT_PHONE_LINER="edit_phone_liner";
        public static final String TEXT_PHONE_VERIFICATION="text_phone_verification";

        public static final String EXPLAIN = "explain_tag";
        public static final String SHOP = "shop_tag";
        public static final String PAY = "pay_tag";

        public static final String VIP_COUNT = "vip_count";
        public static final String VIP_DATA = "vip_data";
        public static final String VIP_CONTENT = "vip_content";
        public static final String VIP_IMAGE = "vip_image";
        public static final String VIP_VIEW = "vip_view";
        public static final String VIP_NONE = "vip_none";
        public static final String VIP_HAVE = "vip_have";
        public static final String VIP_BOX = "vip_box";
        public static final String VIP_1 = "vip_1";
        public static final String VIP_2 = "vip_2";


    }

    /**
     * Layout names for getLayout.
     */
    public static class LAYOUT {
        public static final String ACTIVITY_MAIN = "activity_main_pay";
        public static final String ACTIVITY_MAIN_ACTIVITY2 = "activity_main_activity2";
        public static final String LISTITEM_METHODS = "listitem_methods";
        public static final String FRAGMENT_PAY = "fragment_pay";
        public static final String FRAGMENT_PHONE = "fragment_phone";
        public static final String FRAGMENT_PAYMETHODS = "fragment_paymethods";
        public static final String FRAGMENT_ASSETS = "fragment_assets";
        public static final String FRAGMENT_SETUSER = "fragment_setuser";
        public static final String FRAGMENT_VIP = "fragment_vip";

    }
}
