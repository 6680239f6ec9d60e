// Stand-in for Google Play services' Wear OS data layer (Asset): in-process, carries its bytes.
package com.google.android.gms.wearable;

public class Asset {
    final byte[] data;

    private Asset(byte[] data) { this.data = data; }

    public static Asset createFromBytes(byte[] assetData) { return new Asset(assetData.clone()); }
}
