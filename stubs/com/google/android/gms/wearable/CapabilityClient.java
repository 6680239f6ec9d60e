// Stand-in for Google Play services' Wear OS data layer (CapabilityClient): in-process, the local node has a capability when
// the app's string-array "android_wear_capabilities" lists it; capabilities never change.
package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class CapabilityClient {
    public static final int FILTER_ALL = 0;
    public static final int FILTER_REACHABLE = 1;

    static final Node LOCAL_NODE = new Node() {
        @Override public String getId() { return "local"; }
        @Override public String toString() { return "Node{local}"; }
    };
    private static final List<OnCapabilityChangedListener> listeners = new CopyOnWriteArrayList<>();

    private final Context context;

    public interface OnCapabilityChangedListener {
        void onCapabilityChanged(CapabilityInfo capabilityInfo);
    }

    CapabilityClient(Context context) { this.context = context; }

    /**
     * nodeFilter is ignored here; Play services applies it.
     */
    public Task<CapabilityInfo> getCapability(final String capability, int nodeFilter) {
        int id = context.getResources().getIdentifier("android_wear_capabilities", "array", context.getPackageName());
        boolean declared = id != 0 && Arrays.asList(context.getResources().getStringArray(id)).contains(capability);
        final Set<Node> nodes = declared ? Collections.singleton(LOCAL_NODE) : Collections.<Node>emptySet();
        return Tasks.<CapabilityInfo>forResult(new CapabilityInfo() {
            @Override public Set<Node> getNodes() { return nodes; }
            @Override public String toString() { return "CapabilityInfo{" + capability + ", nodes=" + nodes + "}"; }
        });
    }

    /**
     * The capability argument is ignored, and no listener is ever called.
     */
    public Task<Void> addListener(OnCapabilityChangedListener listener, String capability) {
        listeners.add(listener);
        return Tasks.forResult(null);
    }

    public Task<Boolean> removeListener(OnCapabilityChangedListener listener, String capability) {
        return Tasks.forResult(listeners.remove(listener));
    }
}
