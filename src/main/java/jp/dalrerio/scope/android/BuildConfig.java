package jp.dalrerio.scope.android;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
