/*
 * Abstract base for channels that pass event Bundles on or withdraw them.
 */
package com.dranodex.informer.wear;

import android.os.Bundle;

public abstract class EventChannel {
    public abstract void inform(final Bundle dataPacket);
    public abstract void remove(final Bundle dataPacket);
}
