package cn.fenvotor.toolkit;

public class FunctionLibrary {

    /**
     * Tells the game that a banner has loaded and shows.
     */
    public static native void onBannerShow();
}
