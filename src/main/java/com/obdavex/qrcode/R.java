package com.obdavex.qrcode;

public final class R {
    public static final class color {
        public static final int possible_result_points=0x7f090004;
        public static final int result_view=0x7f090003;
        public static final int viewfinder_frame=0x7f090000;
        public static final int viewfinder_laser=0x7f090001;
        public static final int viewfinder_mask=0x7f090002;
    }
    public static final class dimen {
        /**  Default screen margins, per the Android Design guidelines.

         Customize dimensions originally defined in res/values/dimens.xml (such as
         screen margins) for sw720dp devices (e.g. 10" tablets in landscape) here.
    
         */
        public static final int activity_horizontal_margin=0x7f060000;
        /**  Default screen margins, per the Android Design guidelines.

         Customize dimensions originally defined in res/values/dimens.xml (such as
         screen margins) for sw720dp devices (e.g. 10" tablets in landscape) here.
    
         */
        public static final int activity_vertical_margin=0x7f060001;
        /**  扫描二维码界面高宽、间距 
         */
        public static final int qr_code_margin_10=0x7f060002;
        public static final int qr_code_margin_230=0x7f060003;
        public static final int qr_code_margin_40=0x7f060004;
        public static final int qr_code_margin_75=0x7f060005;
        public static final int qr_code_textview_15=0x7f060006;
        public static final int qr_code_textview_18=0x7f060007;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020030;
    }
    public static final class id {
        public static final int action_settings=0x7f0a0140;
        public static final int auto_focus=0x7f0a0000;
        public static final int decode=0x7f0a0001;
        public static final int decode_failed=0x7f0a0002;
        public static final int decode_succeeded=0x7f0a0003;
        public static final int encode_failed=0x7f0a0004;
        public static final int encode_succeeded=0x7f0a0005;
        public static final int launch_product_query=0x7f0a0006;
        public static final int quit=0x7f0a0007;
        public static final int restart_preview=0x7f0a0008;
        public static final int return_scan_result=0x7f0a0009;
        public static final int search_book_contents_failed=0x7f0a000a;
        public static final int search_book_contents_succeeded=0x7f0a000b;
    }
    public static final class layout {
        public static final int activity_main=0x7f030002;
    }
    public static final class menu {
        public static final int main=0x7f0c0000;
    }
    public static final class raw {
        public static final int beep=0x7f050000;
        public static final int notice=0x7f050001;
        public static final int realm_properties=0x7f050002;
    }
    public static final class string {
        public static final int action_settings=0x7f070001;
        public static final int app_name=0x7f070000;
        public static final int hello_world=0x7f070022;
        /**  提示关闭扫描界面 
         */
        public static final int qr_code_cancel=0x7f070024;
        public static final int qr_code_title=0x7f070023;
    }
    /** 
        Base application theme, dependent on API level. This theme is replaced
        by AppBaseTheme from res/values-vXX/styles.xml on newer devices.
    
 
        Theme customizations available in newer API levels can go in
        res/values-vXX/styles.xml, while customizations related to
        backward-compatibility can go here.
    
        Base application theme for API 11+. This theme completely replaces
        AppBaseTheme from res/values/styles.xml on API 11+ devices.
    
     API 11 theme customizations can go here.
 
        Base application theme for API 14+. This theme completely replaces
        AppBaseTheme from BOTH res/values/styles.xml and
        res/values-v11/styles.xml on API 14+ devices.
    
     API 14 theme customizations can go here.
     */
    public static final class style {
        /** 
 
        Base application theme, dependent on API level. This theme is replaced
        by AppBaseTheme from res/values-vXX/styles.xml on newer devices.
    
 
        Theme customizations available in newer API levels can go in
        res/values-vXX/styles.xml, while customizations related to
        backward-compatibility can go here.
    
         */
        public static final int AppBaseTheme=0x7f080000;
        /** Application theme.
         All customizations that are NOT specific to a particular API-level can go here. 
         */
        public static final int AppTheme=0x7f080001;
    }
}
