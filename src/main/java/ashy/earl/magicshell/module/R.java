package ashy.earl.magicshell.module;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static final int app_name=0x7F12002F;
    }
}
