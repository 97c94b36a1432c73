// A stand-in for the Facebook SDK's ShareContent, not the real library: the base of what a ShareDialog shares.
package com.facebook.share.model;

public abstract class ShareContent {
}
