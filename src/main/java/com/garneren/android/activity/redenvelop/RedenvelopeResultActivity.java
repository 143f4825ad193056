/*
 * Shows the amount won from a red envelope and offers two actions: opening the user's earnings
 * history in a web page, and sharing the win. The "times" extra set by RedEnvelopeActivity picks
 * the label and share wording for a first or repeated grab. Sharing goes through
 * ChooseShareTypeActivity. Only when that screen reports OK is the share sent to the server with
 * the stored envelope id.
 */
package com.garneren.android.activity.redenvelop;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.activity.BaseWebActivity;
import com.garneren.android.activity.share.ChooseShareTypeActivity;
import com.garneren.android.request.TicketRequest;
import com.garneren.library.core.ActivityRequestAdapter;
import com.garneren.library.http.listener.JsonRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抢红包结果
 */
public class RedenvelopeResultActivity extends BaseActivity {

    private TextView redEnvelopeAmountText;
    private TextView timesLableText;
    private TextView shareText;
    /**
     * The amount is kept as the string received, then shown, and later placed in the share URL and
     * title.
     */
    String redEnvelopeAmt;
    /**
     * Kept for the share report that follows a successful share.
     */
    String redEnvelopeId;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_redenvelope_result);
        redEnvelopeAmountText = (TextView) findViewById(R.id.redenvelope_result_amount);
        timesLableText = (TextView) findViewById(R.id.redenvelope_result_times);
        shareText = (TextView) findViewById(R.id.redenvelope_result_share);
        redEnvelopeAmt = getIntent().getStringExtra("redEnvelopeAmt");
        redEnvelopeId = getIntent().getStringExtra("redEnvelopeId");
        redEnvelopeAmountText.setText(redEnvelopeAmt);
        // Only "0" (first grab) shows the times label; "1", any other value or a missing extra
        // hides it and offers sharing for another grab.
        if ("0".equals(getIntent().getStringExtra("times"))) {
            timesLableText.setVisibility(View.VISIBLE);
            shareText.setText("   分享喜悦   ");
        } else {
            timesLableText.setVisibility(View.GONE);
            shareText.setText("   分享给好友，再抢一次   ");
        }
        // The back control only closes this screen.
        findViewById(R.id.redenvelope_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RedenvelopeResultActivity.this.finish();
                    }
                });
    }

    /**
     * 查看收益记录
     * 
     * @param view
     */
    public void redEnvelopeRecordOnclick(View view) {
        Intent intent = new Intent(this, BaseWebActivity.class);
        // openId and the first card number are joined into the query string, with a fixed first
        // page of 10 entries of earning type E.
        String url = "https://appapi.service.example/Customer/Customer/Earnhistory?openId="
                + getUserEntity().getOpenId()
                + "&cardNumber="
                + getUserEntity().getFirstCard()
                + "&earnType=E&pageIndex=0&pageSize=10";
        intent.putExtra("title", "收益记录");
        intent.putExtra("url", url);
        startActivity(intent);
    }

    public void redEnvelopeShareOnclick(View view) {
        String url = "https://appapi.service.example/promotion/redenvelope/ShareEnvelopeDemo?redEnvelopeAmt="
                + redEnvelopeAmt;
        // %s takes the amount string as is, so an amount of "8.88" appears unchanged in the title.
        String title = String.format("你的小伙伴在国资智慧生活APP上领取到%s元，你也来参加吧...",
                redEnvelopeAmt);
        String description ="下载并启用智慧生活卡APP，红包抢不停，优惠拿不完，从此开启你的开挂人生。";
        ChooseShareTypeActivity.ShareEntity entity = new ChooseShareTypeActivity.ShareEntity();
        entity.setDescription(description);
        entity.setUrl(url);
        entity.setTitle(title);
        ChooseShareTypeActivity.share(this, entity,
                new ActivityRequestAdapter() {
                    // Runs only when the share screen returns OK, so a cancelled share sends
                    // nothing to the server.
                    @Override
                    public void onResultOk(Intent data) {
                        try {
                            // Uses the first card of the user, or no card number for a user without
                            // cards.
                            shareredEnvelopeRequest(getUserEntity().getOpenId(),
                                    getUserEntity().getFirstCard(),
                                    redEnvelopeId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResultCancel() {
                        super.onResultCancel();
                    }
                });
    }

    /**
     * Reports a completed share for this envelope; the reply only produces a message when it is
     * not a success.
     */
    private void shareredEnvelopeRequest(String openId, String cardNumber,
            String redEnvelopeId) throws JSONException {
        showLoading(ProgressDialog.show(this, "", "正在加载..."));
        final TicketRequest request = new TicketRequest(
                "https://cusaapi.service.example/promotion/redenvelope/shareredenvelope");
        request.setOutTime(10000);
        request.setEntity(request.createrShareredEnvelopeParams(openId,
                cardNumber, redEnvelopeId));
        request.setIRequestListener(new JsonRequestListener() {

            @Override
            public void onFilure(Exception ex) {
                System.out.print(ex);
                dismissLoading();
            }

            @Override
            public void onSuccess(Object result) {
                JSONObject resultObject = (JSONObject) result;
                try {
                    JSONObject headerObject = resultObject
                            .getJSONObject("header");
                    String code = headerObject.getString("code");
                    // "0000" counts as success and stays silent; other codes show the server's
                    // desc text.
                    if (!code.equals("0000")) {
                        Toast.makeText(RedenvelopeResultActivity.this, headerObject.getString("desc"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {

                }
                // Reached for success, for error codes and after a parse error; the failure
                // callback dismisses the dialog on its own.
                dismissLoading();
            }
        });
        request.execute();
        cancelRequest(request);
    }

}
