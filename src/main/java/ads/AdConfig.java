package ads;

/** Ad ids: plain settings, replaced by the real ones in a release build. */
public class AdConfig {
    /** The Facebook banner's placement id. */
    public static String placementId = "YOUR_PLACEMENT_ID";
    /** The Google banner's ad unit id. */
    public static String adUnitId = "YOUR_AD_UNIT_ID";
}
