// Stand-in for Google Play services' Api token (Wear OS data layer): in-process, only names an API.
package com.google.android.gms.common.api;

public final class Api<O> {
}
