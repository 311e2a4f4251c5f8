package zenratra.com.contofamiglia;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
