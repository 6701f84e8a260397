/*
 * Stand-in for the host platform's resource manager: there are no translations here, so the
 * default text is the text.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String id, String app, Object... args) {
        return text;
    }
}
