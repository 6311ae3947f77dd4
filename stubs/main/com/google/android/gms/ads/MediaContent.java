// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MediaContent: a native ad's media,
// which never exists here.
package com.google.android.gms.ads;

public interface MediaContent {
}
