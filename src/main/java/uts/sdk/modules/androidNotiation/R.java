package uts.sdk.modules.androidNotiation;

public final class R {
	private R(){}
    public static final class drawable {
    	private drawable(){}
    	public static int icon = 0x7f0700bf;
    }
}
