/*
 * Each nested class mirrors one JSON object, first per screen and then per part of that screen, so
 * Gson can fill the whole tree in one pass. Field names are the JSON keys as they stand, since
 * Gson matches keys to fields by name. A key absent from the file leaves its field null.
 */
package com.evmeto.imessage.free.theme;

/**
 * A theme's config.json, read with Gson: colours ("#RRGGBB") and image file names of each screen.
 * An empty img_bg_* or img_bubble_* name means the colour is drawn instead.
 */
public class ThemeConfig {
    /**
     * Each top-level field reads the JSON object with the same key; a theme that lacks a screen's
     * object leaves that field null.
     */
    public HomeScreen homeScreen;
    public DetailScreen detailScreen;
    public NewMessageScreen newMessageScreen;
    public SettingScreen settingScreen;
    public UserScreen userScreen;

    public static class HomeScreen {
        public TitleHome titleHome;
        public SearchHome searchHome;
        public ItemThreadMessage itemThreadMessage;
        public BottomBar bottomBar;
    }

    public static class TitleHome {
        /**
         * Renaming any of these fields changes the key it reads, so the name must match the key in
         * every theme's config.json as spelled there.
         */
        public String color_line, color_tv_edit_cancel, color_tv_title, img_new_messger, img_setting;
    }

    public static class SearchHome {
        public String color_bg_search, color_bg_search_box, color_text_hint, color_text_input, img_bg_search_box;
    }

    public static class ItemThreadMessage {
        public String color_bg_del, color_bg_message, color_divider, color_name_user, color_new_messeger,
                color_text_content, color_text_date, color_text_del, img_bg_message, img_icon_attach, img_next,
                img_no_contact, img_not_tick, img_ticked;
    }

    public static class BottomBar {
        public String color_bottom_bar, color_text;
    }

    public static class DetailScreen {
        public TitleDetailScreen titleDetailScreen;
        public BoxSend boxSend;
        /**
         * The key read is "contentMesseer", exactly as the field is spelled.
         */
        public ContentMesseer contentMesseer;
    }

    public static class TitleDetailScreen {
        public String color_line, color_tv_back, color_tv_name_user, img_back, img_info, img_no_contact;
    }

    public static class BoxSend {
        public String color_bg_wrap_box_small, color_box_editext, color_icon_choose, color_line, color_stroke,
                color_text_count, color_text_hint, color_text_input, img_add, img_bg_tab, img_bg_tab_text, img_emoji,
                img_paint, img_sent, img_sent_void, img_take_photo;
    }

    public static class ContentMesseer {
        /**
         * The color_* values are "#RRGGBB" strings; the img_* values are file names inside the
         * theme.
         */
        public String color_box_copy_del, color_buble_inbox, color_buble_send, color_date, color_line_center,
                color_text_box, color_tv_inbox, color_tv_send, color_tv_sending, img_bubble_inbox, img_bubble_sent,
                img_error, img_sound;
    }

    public static class NewMessageScreen {
        public String color_bg_header, color_bg_header_small, color_line, color_text_input, color_tv_cancel,
                color_tv_title, color_tv_to, img_add_contact;
    }

    public static class SettingScreen {
        public String color_tv_face, color_tv_item;
    }

    public static class UserScreen {
        public String color_bg_detail, color_silent, color_tv_back, color_tv_name, color_tv_number, color_tv_title,
                img_call, img_infor, img_no_contact;
    }
}
