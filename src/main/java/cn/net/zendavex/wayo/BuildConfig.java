package cn.net.zendavex.wayo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
