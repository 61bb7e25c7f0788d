/*
 * Static settings read by the reply composer. Colors holds the draft and bar look, with barAlpha
 * from 0 to 1 paired with barColor. Attachments holds one switch per kind, all on until the host
 * turns one off.
 */
package net.garrimex.common;

/**
 * Colours, alphas and switches of the reply composer.
 */
public class ComposerConfig {

    public static class Colors {
        /** Fill of the draft items. */
        public static String draftFillColor = "#F5F6F8";
        /** Text and icons of the draft items. */
        public static String draftTextColor = "#1F2329";
        /** Background of the composer bar. */
        public static String barColor = "#FFFFFF";
        /** Alpha of the composer bar's background. */
        public static double barAlpha = 1.0;
    }

    /** Which attachment kinds may be picked. */
    public static class Attachments {
        public static boolean imageEnabled = true;
        public static boolean videoEnabled = true;
        public static boolean fileEnabled = true;
    }
}
