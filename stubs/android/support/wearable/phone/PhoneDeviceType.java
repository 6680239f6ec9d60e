// Stand-in for the legacy Wear support library's android.support.wearable.phone.PhoneDeviceType
// (no registry serves it). The phone side of this project is the Android app in the same build,
// so the paired phone is reported as an Android phone.
package android.support.wearable.phone;

import android.content.Context;

public final class PhoneDeviceType {
    public static final int DEVICE_TYPE_ERROR_UNKNOWN = 0;
    public static final int DEVICE_TYPE_ANDROID = 1;
    public static final int DEVICE_TYPE_IOS = 2;

    private PhoneDeviceType() {
    }

    public static int getPhoneDeviceType(Context context) {
        // Fixed here; the library asks which phone is paired.
        return DEVICE_TYPE_ANDROID;
    }
}
