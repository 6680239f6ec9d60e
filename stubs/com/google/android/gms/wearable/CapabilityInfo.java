// Stand-in for Google Play services' Wear OS data layer (CapabilityInfo): in-process, the nodes that declare a capability.
package com.google.android.gms.wearable;

import java.util.Set;

public interface CapabilityInfo {
    Set<Node> getNodes();
}
