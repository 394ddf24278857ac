package ru.lorrotor.investigator.mobile;

/**
 * Resource identifiers used by the Android build.
 */
public final class R {

    private R() {}

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7F080000;
    }

    public static final class color {
        private color() {}

        public static int icon_background = 0x7F020004;
    }

    public static final class drawable {
        private drawable() {}

        public static int icon_foreground = 0x7F040006;
    }

    public static final class xml {
        private xml() {}

        public static int data_extraction_rules = 0x7F0C0000;
    }
}
