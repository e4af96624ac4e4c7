/*
 * Holds index constants and attribute-id arrays for the FontFamily and FontFamilyFont styleables.
 * Each int constant is a position within the matching array, so FontFamily_fontProviderQuery, 5,
 * selects the sixth entry of FontFamily, and FontFamilyFont_fontWeight, 2, selects the third entry
 * of FontFamilyFont.
 */
package android.support.a;

public final class a {

    public static final class a_2 {
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamily = new int[]{2130903160, 2130903161, 2130903162, 2130903163, 2130903164, 2130903165};
        public static final int[] FontFamilyFont = new int[]{2130903158, 2130903166, 2130903167};
    }
}
