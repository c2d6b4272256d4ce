package biiz.baladstudio.android4dream;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
