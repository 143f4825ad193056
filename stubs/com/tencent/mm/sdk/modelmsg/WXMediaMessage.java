/*
 * Stand-in for the WeChat open SDK's WXMediaMessage (what a share shows), which can't be had here.
 * Only what WXEntryActivity uses.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public String title;
    public String description;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** What the message carries (a web page here). */
    public interface IMediaObject {
    }
}
