package com.obdavex.http;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class id {
        public static final int action_settings=0x7f0a0140;
    }
    public static final class layout {
        public static final int activity_main=0x7f030002;
    }
    public static final class menu {
        public static final int main=0x7f0c0000;
    }
    public static final class string {
        public static final int action_settings=0x7f070001;
        public static final int app_name=0x7f070000;
        public static final int string_error_code_1000=0x7f070002;
        public static final int string_error_code_1001=0x7f070003;
        public static final int string_error_code_1002=0x7f070004;
        public static final int string_error_code_1003=0x7f070005;
        public static final int string_error_code_1004=0x7f070006;
        public static final int string_error_code_1005=0x7f070007;
        public static final int string_error_code_1006=0x7f070008;
        public static final int string_error_code_1007=0x7f070009;
        public static final int string_error_code_1008=0x7f07000a;
        public static final int string_error_code_1010=0x7f07000b;
        public static final int string_error_code_2000=0x7f07000c;
        public static final int string_error_code_2001=0x7f07000d;
        public static final int string_error_code_2002=0x7f07000e;
        public static final int string_error_code_2003=0x7f07000f;
        public static final int string_error_code_2004=0x7f070010;
        public static final int string_error_code_2005=0x7f070011;
        public static final int string_error_code_2006=0x7f070012;
        public static final int string_error_code_2007=0x7f070013;
        public static final int string_error_code_2008=0x7f070014;
        public static final int string_error_code_2009=0x7f070015;
        public static final int string_error_code_2011=0x7f070016;
        public static final int string_error_code_2016=0x7f070017;
        public static final int string_error_code_2018=0x7f070018;
        public static final int string_error_code_3001=0x7f070019;
        public static final int string_error_code_3002=0x7f07001a;
        public static final int string_error_code_3003=0x7f07001b;
        public static final int string_error_code_5000=0x7f07001c;
        public static final int string_error_code_5001=0x7f07001d;
        public static final int string_error_code_5002=0x7f07001e;
        public static final int string_error_code_5003=0x7f07001f;
        public static final int string_error_code_5004=0x7f070020;
        public static final int string_error_code_9999=0x7f070021;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
}
