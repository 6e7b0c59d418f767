/*
 * Stand-in for the host platform's resource texts: gives back the text it is handed;
 * loadResFormat puts the arguments in for %1, %2, ...
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        return text;
    }

    public static String loadResFormat(String text, String resourceId, String systemType, Object... args) {
        for (int i = args.length; i > 0; i--) {
            text = text.replace("%" + i, String.valueOf(args[i - 1]));
        }
        return text;
    }
}
