package org.calvevex.demolaunchableapp;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int black = 2131034145;
        public static int purple_200 = 2131035058;
        public static int purple_500 = 2131035059;
        public static int purple_700 = 2131035060;
        public static int teal_200 = 2131035073;
        public static int teal_700 = 2131035074;
        public static int white = 2131035079;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_account_box = 2131165319;
        public static int ic_favorite = 2131165331;
        public static int ic_home = 2131165332;
        public static int ic_launcher_background = 2131165334;
        public static int ic_launcher_foreground = 2131165335;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131689502;
    }

    public static final class style {
        private style() {}

        public static int Theme_CalveVexDemoLaunchableApp = 2131755860;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;
    }
}
