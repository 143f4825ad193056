/*
 * Opens the share chooser with a fixed promotion link, title and description, and closes this
 * popup once the chooser returns, whether the share succeeded or was cancelled.
 */
package com.garneren.android.activity.about;

import android.content.Intent;

import com.garneren.android.activity.PopupActivty;
import com.garneren.android.activity.share.ChooseShareTypeActivity;
import com.garneren.library.core.ActivityRequestAdapter;

public class ShareAppActivity extends PopupActivty {

    @Override
    protected void initView() {
        String url = "https://api-host.example/promotion/redenvelope/ShareEnvelopeDemo?redEnvelopeAmt=1";
        // The amount filled into the title is the same 1 as the redEnvelopeAmt parameter in the
        // link, so changing one means changing both.
        String title = String.format("你的小伙伴在国资智慧生活APP上领取到%s元，你也来参加吧...","1");
        String description = "下载并启用智慧生活卡APP，红包抢不停，优惠拿不完，从此开启你的开挂人生。";

        ChooseShareTypeActivity.ShareEntity entity = new ChooseShareTypeActivity.ShareEntity();
        entity.setDescription(description);
        entity.setUrl(url);
        entity.setTitle(title);

        // Both result callbacks call finish, so this popup does not stay open after the chooser
        // closes.
        ChooseShareTypeActivity.share(this, entity, new ActivityRequestAdapter() {
            @Override
            public void onResultOk(Intent data) {
                finish();
            }

            @Override
            public void onResultCancel() {
                finish();
            }
        });
    }
}
