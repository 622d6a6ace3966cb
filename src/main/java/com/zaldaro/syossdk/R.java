package com.zaldaro.syossdk;

public final class R {

    private R() { }


    public static final class color {
        public static int black = 2131099684;
        public static int ic_launcher_background = 2131099799;
        public static int purple_200 = 2131100486;
        public static int purple_500 = 2131100487;
        public static int purple_700 = 2131100488;
        public static int teal_200 = 2131100511;
        public static int teal_700 = 2131100512;
        public static int white = 2131100533;

        private color() { }
    }


    public static final class drawable {
        public static int ic_launcher_background = 2131231224;
        public static int ic_launcher_foreground = 2131231225;

        private drawable() { }
    }


    public static final class mipmap {
        public static int ic_launcher = 2131755008;
        public static int ic_launcher_round = 2131755010;

        private mipmap() { }
    }

    public static final class string {
        public static int app_name = 2132017214;

        private string() { }
    }


    public static final class style {
        public static int Theme_EasyTemp = 2132083258;

        private style() { }
    }
}
