package kr.zenvavo.cookies2;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
