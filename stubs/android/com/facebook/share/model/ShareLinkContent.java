// A stand-in for the Facebook SDK's ShareLinkContent, not the real library (the code names only its class).
package com.facebook.share.model;

public final class ShareLinkContent extends ShareContent {
}
