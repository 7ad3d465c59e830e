package com.dorsazo.netcore;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int selector_poweroff_btn = 2131231136;
        public static final int shape_poweroff_bg = 2131231139;
        public static final int shape_poweroff_text_bg = 2131231140;

        private drawable() {
        }
    }

    public static final class raw {
        public static final int isrgrootx1 = 2131820544;

        private raw() {
        }
    }

    public static final class string {
        public static final int app_name = 2131886127;

        private string() {
        }
    }
}
