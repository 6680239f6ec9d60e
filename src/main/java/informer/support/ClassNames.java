package informer.support;

public class ClassNames {

    /**
     * Returns a simple class name (shorten full name, eg. returns MyClass instead of com.pack.MyClass)
     *
     * @param activityName full class name
     * @return simple class name if success, "Unknown" if not
     */
    public static String getSimpleClassName(String activityName) {
        // Example: "com.pack.MyClass" gives "MyClass". A name without a dot comes back whole, and
        // a null name throws.
        String res = activityName.substring(activityName.lastIndexOf(".") + 1);
        return res != null ? res : "Unknown";
    }


}
