package com.eldavik.android.coverart;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class attr {
	}
	public static final class drawable {
		public static final int albumart_mp_unknown=0x7f020000;
		public static final int ic_dialog_alert=0x7f020001;
		public static final int ic_dialog_info=0x7f020002;
		public static final int ic_list_album=0x7f020003;
		public static final int ic_list_artist=0x7f020004;
		public static final int ic_menu_delete=0x7f020005;
		public static final int ic_menu_filter=0x7f020006;
		public static final int ic_menu_music=0x7f020007;
		public static final int ic_menu_preferences=0x7f020008;
		public static final int ic_menu_set_as=0x7f020009;
		public static final int ic_menu_stop=0x7f02000a;
		public static final int ic_mp_screen_albums=0x7f02000b;
		public static final int icon=0x7f02000c;
		public static final int sdcard_error=0x7f02000d;
	}
	public static final class string {
		public static final int album=0x7f060006;
		public static final int app_name=0x7f060000;
		public static final int search_hint=0x7f060001;
		public static final int search_dialog_text=0x7f060002;
		public static final int task_fetch_single=0x7f060003;
		public static final int task_fetch_multiple=0x7f060004;
		public static final int artist=0x7f060005;
		public static final int ok=0x7f060008;
		public static final int cancel=0x7f060009;
		public static final int year=0x7f060007;
		public static final int search=0x7f06000a;
		public static final int delete=0x7f06000b;
		public static final int confirm_set_album_art=0x7f06000c;
		public static final int menu_settings=0x7f06000d;
		public static final int menu_search=0x7f06000e;
		public static final int menu_filter=0x7f06000f;
		public static final int menu_set_file=0x7f060010;
		public static final int menu_clear=0x7f060011;
		public static final int menu_fetch_all=0x7f060012;
		public static final int menu_edit_album=0x7f060013;
		public static final int menu_media_scanner=0x7f060014;
		public static final int menu_clear_all=0x7f060015;
		public static final int dialog_alert_title=0x7f060016;
		public static final int err_no_network=0x7f060017;
		public static final int err_no_results=0x7f060018;
	}
	public static final class layout {
		public static final int album=0x7f030000;
		public static final int albumart=0x7f030001;
		public static final int database_error=0x7f030002;
		public static final int edit_album_activity=0x7f030003;
		public static final int main=0x7f030004;
		public static final int media_scanner_activity=0x7f030005;
		public static final int no_media=0x7f030006;
		public static final int no_search_results=0x7f030007;
		public static final int search=0x7f030008;
		public static final int searchbox=0x7f030009;
	}
	public static final class array {
		public static final int tips=0x7f070000;
	}
	public static final class id {
		public static final int ImageView01=0x7f090000;
		public static final int TextView01=0x7f090001;
		public static final int TextView02=0x7f090002;
		public static final int EditText01=0x7f090003;
		public static final int EditText02=0x7f090004;
		public static final int TextView03=0x7f090005;
		public static final int EditText03=0x7f090006;
		public static final int Button01=0x7f090007;
		public static final int Button02=0x7f090008;
		public static final int ListView01=0x7f090009;
		public static final int title=0x7f09000a;
		public static final int err_no_results=0x7f09000b;
		public static final int search=0x7f09000c;
		public static final int set_from_file=0x7f09000d;
		public static final int clear=0x7f09000e;
		public static final int fetch_all=0x7f09000f;
		public static final int media_scanner=0x7f090010;
		public static final int clear_all=0x7f090011;
		public static final int preferences=0x7f090012;
	}
	public static final class menu {
		public static final int context_menu=0x7f080000;
		public static final int menu=0x7f080001;
	}
	public static final class dimen {
		public static final int thumbnail_size=0x7f050000;
		public static final int padding=0x7f050001;
	}
	public static final class xml {
		public static final int preferences=0x7f040000;
		public static final int searchable=0x7f040001;
	}
}
