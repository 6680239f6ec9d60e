package app.attrs;

import android.os.Bundle;

/**
 * Outlet for notification bundles: a subclass delivers each packet to the watch or withdraws it.
 */
public abstract class MessagePresenter {
    public abstract void onMessageReceived(Bundle msgBundle);
    public abstract void onDeleteMessage(Bundle msgBundle);
}
