package net.garrimex.common;

/**
 * Colours, alphas and switches of the reply composer.
 */
public class c {

    public static class a {
        /** Fill of the draft items. */
        public static String b = "#F5F6F8";
        /** Text and icons of the draft items. */
        public static String d = "#1F2329";
        /** Background of the composer bar. */
        public static String f = "#FFFFFF";
        /** Alpha of the composer bar's background. */
        public static double g = 1.0;
    }

    /** Which attachment kinds may be picked. */
    public static class e {
        public static boolean a = true;
        public static boolean b = true;
        public static boolean c = true;
    }
}
