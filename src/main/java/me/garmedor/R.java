package me.garmedor;

public final class R {
    public static final class array {
        public static final int help=0x7f070000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f050001;
        public static final int green=0x7f050002;
        public static final int light_purple=0x7f050005;
        public static final int pressed=0x7f050003;
        public static final int purple=0x7f050004;
        public static final int transparent=0x7f050006;
        public static final int white=0x7f050000;
    }
    public static final class drawable {
        public static final int a_dog=0x7f020000;
        public static final int a_duck=0x7f020001;
        public static final int a_fish=0x7f020002;
        public static final int a_horse=0x7f020003;
        public static final int a_kangaroo=0x7f020004;
        public static final int a_monkey=0x7f020005;
        public static final int a_penguin=0x7f020006;
        public static final int a_rhino=0x7f020007;
        public static final int a_seagull=0x7f020008;
        public static final int a_sheep=0x7f020009;
        public static final int a_snail=0x7f02000a;
        public static final int a_turtle=0x7f02000b;
        public static final int a_zebra=0x7f02000c;
        public static final int bottom=0x7f02000d;
        public static final int bottom_old=0x7f02000e;
        public static final int edit_bg=0x7f02000f;
        public static final int edit_cancel=0x7f020010;
        public static final int edit_cancel_disabled=0x7f020011;
        public static final int edit_cancel_enabled=0x7f020012;
        public static final int edit_keep=0x7f020013;
        public static final int edit_keep_disabled=0x7f020014;
        public static final int edit_keep_enabled=0x7f020015;
        public static final int edit_play=0x7f020016;
        public static final int edit_play_disabled=0x7f020017;
        public static final int edit_play_enabled=0x7f020018;
        public static final int edit_record=0x7f020019;
        public static final int edit_record_disabled=0x7f02001a;
        public static final int edit_record_enabled=0x7f02001b;
        public static final int edit_remove=0x7f02001c;
        public static final int edit_remove_disabled=0x7f02001d;
        public static final int edit_remove_enabled=0x7f02001e;
        public static final int edit_save=0x7f02001f;
        public static final int edit_save_disabled=0x7f020020;
        public static final int edit_save_enabled=0x7f020021;
        public static final int edit_stop=0x7f020022;
        public static final int edit_stop_disabled=0x7f020023;
        public static final int edit_stop_enabled=0x7f020024;
        public static final int game_face=0x7f020025;
        public static final int game_wmommy=0x7f020026;
        public static final int goto_home_button_bg=0x7f020027;
        public static final int guarantee_badge=0x7f020028;
        public static final int header_help=0x7f020029;
        public static final int header_help_disabled=0x7f02002a;
        public static final int header_help_enabled=0x7f02002b;
        public static final int header_title=0x7f02002c;
        public static final int help=0x7f02002d;
        public static final int help_bg=0x7f02002e;
        public static final int help_contact=0x7f02002f;
        public static final int help_contact_disabled=0x7f020030;
        public static final int help_contact_enabled=0x7f020031;
        public static final int help_contact_us_title=0x7f020032;
        public static final int help_rate_review_title=0x7f020033;
        public static final int help_title=0x7f020034;
        public static final int helpscreen_panel=0x7f020035;
        public static final int home_bg=0x7f020036;
        public static final int home_bottom=0x7f020037;
        public static final int home_choose_images=0x7f020038;
        public static final int home_choose_images_disabled=0x7f020039;
        public static final int home_choose_images_enabled=0x7f02003a;
        public static final int home_help=0x7f02003b;
        public static final int home_help_disabled=0x7f02003c;
        public static final int home_help_enabled=0x7f02003d;
        public static final int icon=0x7f02003e;
        public static final int imagepack_download=0x7f02003f;
        public static final int imagepack_download_disabled=0x7f020040;
        public static final int imagepack_download_enabled=0x7f020041;
        public static final int light_purple=0x7f020042;
        public static final int purple=0x7f020043;
        public static final int right=0x7f020044;
        public static final int setup_add_images=0x7f020045;
        public static final int setup_add_images_disabled=0x7f020046;
        public static final int setup_add_images_enabled=0x7f020047;
        public static final int setup_bottom=0x7f020048;
        public static final int splash_bg=0x7f020049;
        public static final int splash_fg=0x7f02004a;
        public static final int splash_text=0x7f02004b;
        public static final int win=0x7f02004c;
        public static final int wrong=0x7f02004d;
    }
    public static final class id {
        public static final int description=0x7f090029;
        public static final int edit_bottom=0x7f090006;
        public static final int edit_image=0x7f09000b;
        public static final int edit_play=0x7f090008;
        public static final int edit_record=0x7f090007;
        public static final int edit_remove=0x7f09000a;
        public static final int edit_save=0x7f090009;
        public static final int editgroups_add_image=0x7f09002d;
        public static final int editgroups_num_groups=0x7f09002c;
        public static final int grid=0x7f09000d;
        public static final int help_content=0x7f090010;
        public static final int help_content_item0=0x7f090011;
        public static final int help_content_item1=0x7f090012;
        public static final int help_content_item10=0x7f09001b;
        public static final int help_content_item11=0x7f09001c;
        public static final int help_content_item12=0x7f09001d;
        public static final int help_content_item13=0x7f09001e;
        public static final int help_content_item14=0x7f09001f;
        public static final int help_content_item2=0x7f090013;
        public static final int help_content_item3=0x7f090014;
        public static final int help_content_item4=0x7f090015;
        public static final int help_content_item5=0x7f090016;
        public static final int help_content_item6=0x7f090017;
        public static final int help_content_item7=0x7f090018;
        public static final int help_content_item8=0x7f090019;
        public static final int help_content_item9=0x7f09001a;
        public static final int help_text_version=0x7f090020;
        public static final int home_goto_game=0x7f090024;
        public static final int home_help=0x7f090023;
        public static final int home_setup=0x7f090022;
        public static final int home_toolbar=0x7f090021;
        public static final int imagepack_count_text=0x7f090027;
        public static final int imagepack_download_button=0x7f090025;
        public static final int imagepack_thumbnails_image=0x7f090026;
        public static final int menuItem=0x7f090028;
        public static final int setup_grid=0x7f09002a;
        public static final int setup_include_checked=0x7f09002b;
        public static final int speak_button=0x7f09000e;
        public static final int splash=0x7f09002e;
        public static final int splash_image=0x7f090030;
        public static final int splash_text=0x7f09002f;
        public static final int status_icon=0x7f090000;
        public static final int status_progress=0x7f090002;
        public static final int status_text=0x7f090001;
        public static final int titlebar=0x7f090003;
        public static final int titlehelp=0x7f090004;
        public static final int titletext=0x7f090005;
        public static final int toolbar=0x7f09000c;
        public static final int win=0x7f09000f;
    }
    public static final class layout {
        public static final int download_progress=0x7f030000;
        public static final int edit=0x7f030001;
        public static final int game=0x7f030002;
        public static final int help=0x7f030003;
        public static final int home=0x7f030004;
        public static final int imagepack=0x7f030005;
        public static final int imagepacklist=0x7f030006;
        public static final int imagepacklistitem=0x7f030007;
        public static final int setup=0x7f030008;
        public static final int setupgroups=0x7f030009;
        public static final int setupgroupsitem=0x7f03000a;
        public static final int splash=0x7f03000b;
    }
    public static final class raw {
        public static final int a_dog=0x7f040000;
        public static final int a_duck=0x7f040001;
        public static final int a_fish=0x7f040002;
        public static final int a_horse=0x7f040003;
        public static final int a_kangaroo=0x7f040004;
        public static final int a_monkey=0x7f040005;
        public static final int a_penguin=0x7f040006;
        public static final int a_rhino=0x7f040007;
        public static final int a_seagull=0x7f040008;
        public static final int a_sheep=0x7f040009;
        public static final int a_snail=0x7f04000a;
        public static final int a_turtle=0x7f04000b;
        public static final int a_zebra=0x7f04000c;
        public static final int dp_beep=0x7f04000d;
        public static final int dp_splash=0x7f04000e;
        public static final int dp_win=0x7f04000f;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int landscape=0x7f060001;
        public static final int rows=0x7f060002;
        public static final int cols=0x7f060003;
        public static final int billing_not_supported_title=0x7f060004;
        public static final int billing_not_supported_message=0x7f060005;
        public static final int cannot_connect_title=0x7f060006;
        public static final int cannot_connect_message=0x7f060007;
        public static final int learn_more=0x7f060008;
        public static final int help_url=0x7f060009;
        public static final int restoring_transactions=0x7f06000a;
    }
    public static final class style {
        public static final int NoTitle=0x7f080000;
    }
}
