/*
 * Tells whether a package name is one of six fixed dialer or in-call packages, using exact,
 * case-sensitive string matches.
 */
package informer.support;

public class DialerPackages {
    public boolean isDialerPackage(String pckg) {
        if (pckg.equals("com.android.dialer")){
            return true;
        }

        if (pckg.equals("com.android.incallui")){
            return true;
        }

        if (pckg.equals("com.sonymobile.android.dialer")){
            return true;
        }

        if (pckg.equals("com.samsung.android.incallui")){
            return true;
        }

        if (pckg.equals("com.samsung.android.dialer")) {
            return true;
        }

        if (pckg.equals("com.asus.dialer")) {
            return true;
        }

        // Any other name gives false, including a prefix or subpackage of a listed one.
        return false;
    }
}
