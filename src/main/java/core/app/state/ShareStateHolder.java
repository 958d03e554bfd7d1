package core.app.state;

/**
 * What the current cake is made of: the text mode chosen on the home screen and the two names
 * entered for it.
 */
public class ShareStateHolder {
    public static String textMode;
    public static String herName;
    public static String hisName;
}
