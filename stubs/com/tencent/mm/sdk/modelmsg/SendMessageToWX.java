/*
 * Stand-in for the WeChat open SDK's SendMessageToWX (a share to WeChat), which can't be had here.
 * Only what WXEntryActivity uses.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

    public static class Req extends BaseReq {
        /** Type of a share request. */
        public static final int TYPE = 2;
        /** A chat with a friend. */
        public static final int WXSceneSession = 0;
        /** The user's timeline (moments). */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
