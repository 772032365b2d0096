package tw.drateza.twgcr;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
