package jp.ixtania.android.toycamera;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
        public static final int backgroundColor=0x7f010001;
        /** <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
<p>This may also be a reference to a resource (in the form
"<code>@[package:]type:name</code>") or
theme attribute (in the form
"<code>?[package:][type:]name</code>")
containing a value of this type.
*/
        public static final int isGoneWithoutAd=0x7f010005;
        public static final int keywords=0x7f010003;
        /** <p>Must be a integer value, such as "<code>100</code>".
<p>This may also be a reference to a resource (in the form
"<code>@[package:]type:name</code>") or
theme attribute (in the form
"<code>?[package:][type:]name</code>")
containing a value of this type.
*/
        public static final int refreshInterval=0x7f010004;
        /** <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
<p>This may also be a reference to a resource (in the form
"<code>@[package:]type:name</code>") or
theme attribute (in the form
"<code>?[package:][type:]name</code>")
containing a value of this type.
*/
        public static final int testing=0x7f010000;
        public static final int textColor=0x7f010002;
    }
    public static final class drawable {
        public static final int af_bg=0x7f020000;
        public static final int af_off=0x7f020001;
        public static final int af_on=0x7f020002;
        public static final int af_press=0x7f020003;
        public static final int as_bg=0x7f020004;
        public static final int as_off=0x7f020005;
        public static final int as_on=0x7f020006;
        public static final int as_press=0x7f020007;
        public static final int btn_ic_camera_shutter=0x7f020008;
        public static final int btn_ic_camera_shutter_stop=0x7f020009;
        public static final int btn_shutter=0x7f02000a;
        public static final int btn_shutter_normal=0x7f02000b;
        public static final int btn_shutter_pressed=0x7f02000c;
        public static final int ic_launcher_camera=0x7f02000d;
    }
    public static final class id {
        public static final int AbsoluteLayout01=0x7f060000;
        public static final int SurfaceViewCamera=0x7f060001;
        public static final int BtnShot=0x7f060002;
        public static final int BtnFocus=0x7f060003;
        public static final int BtnEffect=0x7f060004;
        public static final int BtnAutoFocus=0x7f060005;
        public static final int BtnAutoShot=0x7f060006;
        public static final int ad=0x7f060007;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int auto_focus_title=0x7f040003;
        public static final int auto_shot_title=0x7f040004;
        public static final int convert_status_completion=0x7f04000c;
        public static final int convert_status_wait=0x7f04000b;
        public static final int effect_dialog_title=0x7f04000d;
        public static final int menu_conver_start=0x7f04000a;
        public static final int menu_convert=0x7f040002;
        public static final int menu_setting=0x7f040001;
        public static final int photo_save_dir_title=0x7f040005;
        public static final int app_name=0x7f040000;
        public static final int menu_donate=0x7f04000e;
        public static final int auto_shot_yuv_mode_title=0x7f040008;
        public static final int auto_shot_yuv_mode_summary=0x7f040009;
        public static final int silent_mode_title=0x7f040006;
        public static final int silent_mode_summary=0x7f040007;
    }
    public static final class styleable {
        public static final int[] com_admob_android_ads_AdView = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005 };
        public static final int com_admob_android_ads_AdView_testing = 0;
        public static final int com_admob_android_ads_AdView_backgroundColor = 1;
        public static final int com_admob_android_ads_AdView_textColor = 2;
        public static final int com_admob_android_ads_AdView_keywords = 3;
        /** <p>This symbol is the offset where the {@link jp.ixtania.android.toycamera.R.attr#refreshInterval}
attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.


<p>Must be a integer value, such as "<code>100</code>".
<p>This may also be a reference to a resource (in the form
"<code>@[package:]type:name</code>") or
theme attribute (in the form
"<code>?[package:][type:]name</code>")
containing a value of this type.
@attr name jp.ixtania.android.toycamera:refreshInterval
*/
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        /** <p>This symbol is the offset where the {@link jp.ixtania.android.toycamera.R.attr#isGoneWithoutAd}
attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.


<p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
<p>This may also be a reference to a resource (in the form
"<code>@[package:]type:name</code>") or
theme attribute (in the form
"<code>?[package:][type:]name</code>")
containing a value of this type.
@attr name jp.ixtania.android.toycamera:isGoneWithoutAd
*/
        public static final int com_admob_android_ads_AdView_isGoneWithoutAd = 5;
    };
    public static final class xml {
        public static final int settings=0x7f050000;
        public static final int strings=0x7f050001;
    }
}
