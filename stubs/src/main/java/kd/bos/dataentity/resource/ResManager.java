/* Stand-in for the host platform: resource texts; the text given is the text used, "{i}" or "%s" filled from args. */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resId, String project, Object... args) {
        String s = text;
        for (int i = 0; args != null && i < args.length; i++) {
            s = s.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return args != null && args.length > 0 && s.contains("%") ? String.format(s, args) : s;
    }
}
