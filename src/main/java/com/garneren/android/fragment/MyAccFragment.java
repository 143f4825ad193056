/*
 * Shows a card holder's account page and sends its taps to other screens. onCreateView inflates
 * the layout, initView binds the views and sets the click handlers, and onResume switches between
 * the logged-out and logged-in layouts and starts the network requests that fill them. A user
 * counts as logged out when getUser().getOpenId() is the empty string. Most handlers then open
 * LoginActivity first and go on to the target screen only when login returns OK. Request callbacks
 * write their results into the bound views and keep the unread message counts in notReadCount for
 * the message screen.
 */
package com.garneren.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garneren.android.R;
import com.garneren.android.activity.BaseWebActivity;
import com.garneren.android.activity.about.AboutActivity;
import com.garneren.android.activity.login.LoginActivity;
import com.garneren.android.activity.message.MessageCategoryActivity;
import com.garneren.android.activity.pay.CardChargeActivity;
import com.garneren.android.activity.settings.BindMobileActivity;
import com.garneren.android.activity.settings.CertificationActivity;
import com.garneren.android.activity.settings.SettingsActivity;
import com.garneren.android.activity.share.ChooseShareTypeActivity;
import com.garneren.android.application.MyApplication;
import com.garneren.android.model.CardDetailsEntity;
import com.garneren.android.model.CardInfoEntity;
import com.garneren.android.model.UserEntity;
import com.garneren.android.model.message.MessageTypeCountEntity;
import com.garneren.android.model.request.RequestEntitiy;
import com.garneren.android.model.request.RequestHeaderEntity;
import com.garneren.android.model.response.ResponseEntity;
import com.garneren.android.request.AppRequest;
import com.garneren.android.request.CardRequest;
import com.garneren.android.request.CustomerRequest;
import com.garneren.library.core.ActivityRequestAdapter;
import com.garneren.library.core.BaseActivity;
import com.garneren.library.http.listener.EntityRequestListener;
import com.garneren.library.http.listener.JsonRequestListener;
import com.garneren.library.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的账户页Fragment
 */
public class MyAccFragment extends BaseFragment {
    private LinearLayout unlogin;  //未登录情况下Layout
    private TextView unloginClickText;//未登录情况下立即登录TextView
    private LinearLayout islogin;//登录情况下Layout
    private TextView cardNumText;//卡号
    private TextView telephoneText;//绑定手机；
    private TextView earnText;//本月收益
    private TextView saveText;//本月节省
    private TextView earnExplainText;//收益说明
    private TextView saveExplainText;//节省说明
    private TextView myticketAmountText;//优惠券数目
    private TextView chargeRecordAmountText;//充值记录数目
    private TextView nameText;//卡用户姓名
    private TextView cardBanlanceText;//卡余额
    private ImageView certificationImg;//卡认证
    private ImageView messageIv;//消息
    /**
     * Last card info parsed in cardInfoRequest. It stays null until the first successful response
     * with code "0000".
     */
    private CardInfoEntity cardInfoEntity;
    /**
     * Last home info parsed in cardDetailsRequest. Like cardInfoEntity, it is set only by a
     * successful response.
     */
    private CardDetailsEntity cardDetailsEntity;

    /**
     * Unread counts for the three message types, filled by messageMenuRequest and handed to
     * MessageCategoryActivity. They stay 0 until the first successful count request, and a later
     * failed request keeps the previous values.
     */
    private int[] notReadCount = new int[3];




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself. Attaching it here as well would add it twice.
        return inflater.inflate(R.layout.fragment_my_acc, container, false);
    }


    @Override
    protected void initView() {
        // getView() returns the view inflated in onCreateView, so initView must run after
        // onCreateView has returned. Otherwise view is null and every findViewById below fails.
        View view = getView();
        //未登录情况下Layout
        unlogin = (LinearLayout) view.findViewById(R.id.myacc_unlogin);
        //未登录情况下立即登录TextView
        unloginClickText = (TextView) view.findViewById(R.id.myacc_unloginclick);
        //登录情况下Layout
        islogin = (LinearLayout) view.findViewById(R.id.myacc_islogin);
        //用户姓名
        nameText = (TextView) view.findViewById(R.id.myacc_name);
        //卡认证
        certificationImg = (ImageView) view.findViewById(R.id.myacc_certificationimg);
        //绑定手机；
        telephoneText = (TextView) view.findViewById(R.id.myacc_telephone);
        //卡号
        cardNumText = (TextView) view.findViewById(R.id.myacc_cardnum);
        //卡余额
        cardBanlanceText = (TextView) view.findViewById(R.id.myacc_cardbalance);
        //本月收益
        earnText = (TextView) view.findViewById(R.id.myacc_earn);
        //收益说明
        earnExplainText = (TextView) view.findViewById(R.id.myacc_earnexplain);
        //本月节省
        saveText = (TextView) view.findViewById(R.id.myacc_save);
        //节省说明
        saveExplainText = (TextView) view.findViewById(R.id.myacc_savexeplain);
        //优惠券
        myticketAmountText = (TextView) view.findViewById(R.id.myacc_myticketamount);
        //充值记录
        chargeRecordAmountText = (TextView) view.findViewById(R.id.myacc_chargerecordamount);
        //消息
        messageIv = (ImageView) view.findViewById(R.id.myacc_message);
        messageIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The array goes into the extra as it is at tap time, so it carries whatever the
                // latest messageMenuRequest stored.
                Intent intent = new Intent(getContext(), MessageCategoryActivity.class);
                intent.putExtra("notReadCount",notReadCount);
                startActivity(intent);
            }
        });


        // The first card is shown only when the user has one and its number is not empty. In
        // onResume, a logged-in user's cardInfoRequest later overwrites this text with the
        // unformatted card number.
        if (getUser().getCards().iterator().hasNext()&&!"".equals(getUser().getCards().iterator().next())) {

            // Inserts a space after every full block of 9 characters unless that block ends the
            // string. For example, "123456789012345678" becomes "123456789 012345678", while a
            // 20-character number gets two spaces and keeps its 2-character tail.
            cardNumText.setText(getUser().getCards().iterator().next().replaceAll(".{9}(?!$)", "$0 "));

        }
        //立即登录点击事件
        unloginClickText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);

            }
        });
        //卡充值点击事件
        view.findViewById(R.id.myacc_cardcharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CardChargeActivity.class);
                startActivity(intent);

            }
        });

        //本月收益点击事件
        view.findViewById(R.id.myacc_earn_click).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same logged-out test as the other handlers, written as getOpenId().equals("").
                // Unlike "".equals(...), this form needs getOpenId() to be non-null.
                if (getUser().getOpenId().equals("")) {

                    Intent intent = new Intent(getActivity(),LoginActivity.class);
                    // Login is opened for a result, and the earnings page opens only from
                    // onResultOk. If login is cancelled, the user stays on this page.
                    requestActivityResult(intent, new ActivityRequestAdapter(){
                        @Override
                        public void onResultOk(Intent data) {
                            Intent intent = new Intent(getActivity(),BaseWebActivity.class);
                            // The URL is built inside the callback so that it uses the openId and
                            // first card saved by the login that just finished, not the empty
                            // openId seen at tap time.
                            String url = "https://api.cardlife.example/Customer/Customer/Earnhistory?openId="+getUser().getOpenId()+"&cardNumber=" + getUser().getFirstCard()+ "&earnType=E&pageIndex=0&pageSize=10";
                            intent.putExtra("title", "收益记录");
                            intent.putExtra("url", url);
                            startActivity(intent);
                        }
                    });
                }else {
                    Intent intent = new Intent(getActivity(),BaseWebActivity.class);
                    // earnType=E asks for the earnings list, starting at page 0 with 10 entries
                    // per page.
                    String url = "https://api.cardlife.example/Customer/Customer/Earnhistory?openId="+getUser().getOpenId()+"&cardNumber=" + getUser().getFirstCard()+ "&earnType=E&pageIndex=0&pageSize=10";
                    intent.putExtra("title", "收益记录");
                    intent.putExtra("url", url);
                    startActivity(intent);
                }


            }
        });
        //本月节省点击事件
        view.findViewById(R.id.myacc_save_click).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if ("".equals(getUser().getOpenId())) {
                    Intent intent = new Intent(getActivity(),LoginActivity.class);
                    requestActivityResult(intent, new ActivityRequestAdapter(){
                        @Override
                        public void onResultOk(Intent data) {
                            Intent intent = new Intent(getActivity(),BaseWebActivity.class);
                            // Same page as the earnings handler, but earnType=S asks for the
                            // savings list. It is also rebuilt after login so the new openId is
                            // used.
                            String url = "https://api.cardlife.example/Customer/Customer/Earnhistory?openId="+getUser().getOpenId()+"&cardNumber=" + getUser().getFirstCard()+ "&earnType=S&pageIndex=0&pageSize=10";
                            intent.putExtra("title", "收益记录");
                            intent.putExtra("url", url);
                            startActivity(intent);

                        }
                    });

                } else {
                    Intent intent = new Intent(getActivity(),BaseWebActivity.class);
                    String url = "https://api.cardlife.example/Customer/Customer/Earnhistory?openId="+getUser().getOpenId()+"&cardNumber=" + getUser().getFirstCard()+ "&earnType=S&pageIndex=0&pageSize=10";
                    intent.putExtra("title", "收益记录");
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }
        });
        //我的券点击事件
        view.findViewById(R.id.myacc_myticket).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if ("".equals(getUser().getOpenId())) {
                    Intent intent = new Intent(getActivity(),LoginActivity.class);
                    requestActivityResult(intent, new ActivityRequestAdapter(){
                        @Override
                        public void onResultOk(Intent data) {
                            Intent intent = new Intent(getActivity(),BaseWebActivity.class);
                            // Unlike the earnings and bill URLs, the coupon URL carries only the
                            // card number and no openId. couponsType=1 selects the coupon list.
                            String url = "https://api.cardlife.example/Customer/Customer/Coupons?cardNumber="+getUser().getFirstCard()+"&couponsType=1&pageIndex=0&pageSize=10";
                            intent.putExtra("title", "我的券");
                            intent.putExtra("url", url);

                            startActivity(intent);
                        }
                    });
                }else {
                    Intent intent = new Intent(getActivity(),BaseWebActivity.class);
                    String url = "https://api.cardlife.example/Customer/Customer/Coupons?cardNumber="+getUser().getFirstCard()+"&couponsType=1&pageIndex=0&pageSize=10";
                    intent.putExtra("title", "我的券");
                    intent.putExtra("url", url);

                    startActivity(intent);
                }


            }
        });
        //充值记录点击事件
        view.findViewById(R.id.myacc_chargerecord).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if ("".equals(getUser().getOpenId())) {
                    Intent intent = new Intent(getActivity(),LoginActivity.class);
                    requestActivityResult(intent, new ActivityRequestAdapter(){
                        @Override
                        public void onResultOk(Intent data) {
                            // transactionType=0 with the lower-case pageindex parameter asks the
                            // server for the bill list, starting at page 0 with 10 entries per
                            // page.
                            String url = "https://api.cardlife.example/Customer/Customer/Transactionhistory?openId="+getUser().getOpenId()+"&cardNumber="+getUser().getFirstCard()+"&transactionType=0&pageindex=0&pageSize=10";
                            Intent intent = new Intent(getActivity(),BaseWebActivity.class);
                            intent.putExtra("title", "我的账单");
                            intent.putExtra("url", url);
                            startActivity(intent);
                        }
                    });
                } else {
                    String url = "https://api.cardlife.example/Customer/Customer/Transactionhistory?openId="+getUser().getOpenId()+"&cardNumber="+getUser().getFirstCard()+"&transactionType=0&pageindex=0&pageSize=10";
                    Intent intent = new Intent(getActivity(),BaseWebActivity.class);
                    intent.putExtra("title", "我的账单");
                    intent.putExtra("url", url);
                    startActivity(intent);
                }


            }
        });

        //绑定卡点击事件
        view.findViewById(R.id.myacc_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Certification is reached only when logged in. A logged-out tap shows login first
                // and opens CertificationActivity only after login returns OK.
                if ("".equals(getUser().getOpenId())) {
                    Intent intent = new Intent(getActivity(),LoginActivity.class);
                    requestActivityResult(intent, new ActivityRequestAdapter(){
                        @Override
                        public void onResultOk(Intent data) {

                            Intent intent = new Intent(getActivity(),CertificationActivity.class);
                            startActivity(intent);
                        }
                    });

                }else {
                    Intent intent = new Intent(getActivity(),CertificationActivity.class);
                    startActivity(intent);
                }
            }
        });


        //邀请好友
        view.findViewById(R.id.rightbutton).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {


                        // The invite share is made of fixed text and a download link. No user data
                        // goes into it, so it works whether or not the user is logged in.
                        String url = "http://www.cardlife.example/download.html";
                        String title = "国资智慧生活APP";
                        String description = "下载并启用国资智慧生活APP，红包抢不停，优惠拿不完，从此开启你的开挂人生。";

                        ChooseShareTypeActivity.ShareEntity shareEntity = new ChooseShareTypeActivity.ShareEntity();
                        shareEntity.setDescription(description);
                        shareEntity.setUrl(url);
                        shareEntity.setTitle(title);
                        // The share screen is started for a result on behalf of this fragment.
                        // Both callbacks only defer to the adapter's default behaviour, so this
                        // page reacts the same way to a finished or a cancelled share.
                        ChooseShareTypeActivity.share(MyAccFragment.this, shareEntity, new ActivityRequestAdapter() {
                            @Override
                            public void onResultOk(Intent data) {
                                super.onResultOk(data);

                            }

                            @Override
                            public void onResultCancel() {
                                super.onResultCancel();

                            }

                        });

                    }
                });
         //关于我们
        view.findViewById(R.id.myacc_aboutme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),AboutActivity.class);
                startActivity(intent);
            }
        });
        //设置点击事件
        view.findViewById(R.id.myacc_settings).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // When logged out, the OK callback is empty, so successful login just returns
                // here. The user must tap settings again to open it.
                if ("".equals(getUser().getOpenId())) {
                    Intent intent = new Intent(getActivity(),LoginActivity.class);
                    requestActivityResult(intent, new ActivityRequestAdapter() {
                        @Override
                        public void onResultOk(Intent data) {

                        }
                    });

                } else {
                    Intent intent = new Intent(getActivity(), SettingsActivity.class);
                    ((BaseActivity) getActivity()).requestActivityResult(intent, new ActivityRequestAdapter() {
                        @Override
                        public void onResultOk(Intent data) {

                        }
                    });
                }
            }
        });

        //我的订单
        view.findViewById(R.id.myacc_myorders).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if ("".equals(getUser().getOpenId())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    requestActivityResult(intent, new ActivityRequestAdapter(){
                        @Override
                        public void onResultOk(Intent data) {
                            // The shop URL has a "#" fragment but no "?", so the else branch runs.
                            // The result is ".../#/usercenter/userorder?versionCode=" followed by
                            // MyApplication.curVerName, which puts the parameter inside the
                            // fragment part.
                            Intent intent = new Intent();
                            String urlt = "https://shop.cardlife.example/#/usercenter/userorder";
                            //重要：在URL后面 加上目前手机端版本代码
                            if(urlt.indexOf("?")>=0)
                                urlt += "&versionCode="+ MyApplication.curVerName;
                            else
                                urlt += "?versionCode="+MyApplication.curVerName;
                            intent.setClass(getActivity(),BaseWebActivity.class);
                            intent.putExtra("title", "我的订单");
                            intent.putExtra("url", urlt);
                            startActivity(intent);
                         }
                    });
                }else{
                    Intent intent = new Intent();
                    // The logged-in path builds the same order URL with the version suffix as the
                    // post-login path.
                    String urlt = "https://shop.cardlife.example/#/usercenter/userorder";
                    //重要：在URL后面 加上目前手机端版本代码
                    if(urlt.indexOf("?")>=0)
                        urlt += "&versionCode="+ MyApplication.curVerName;
                    else
                        urlt += "?versionCode="+MyApplication.curVerName;
                    intent.setClass(getActivity(),BaseWebActivity.class);
                    intent.putExtra("title", "我的订单");
                    intent.putExtra("url", urlt);
                    startActivity(intent);
                }

            }
        });


        //我的地址
        view.findViewById(R.id.myacc_myaddresses).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if ("".equals(getUser().getOpenId())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    requestActivityResult(intent, new ActivityRequestAdapter(){
                        @Override
                        public void onResultOk(Intent data) {
                            Intent intent = new Intent();
                            // The address URL also has no "?", so the version is appended as
                            // "?versionCode=" after the "#/shoppingcart/address/usercenter"
                            // fragment.
                            String url = "https://shop.cardlife.example/#/shoppingcart/address/usercenter";
                            //重要：在URL后面 加上目前手机端版本代码
                            if(url.indexOf("?")>=0)
                                url += "&versionCode="+ MyApplication.curVerName;
                            else
                                url += "?versionCode="+MyApplication.curVerName;
                            intent.setClass(getActivity(),BaseWebActivity.class);
                            intent.putExtra("title", "我的地址");
                            intent.putExtra("url", url);
                            startActivity(intent);
                        }
                    });
                }else{
                    Intent intent = new Intent();
                    // The logged-in path mirrors the post-login callback above and gives the same
                    // address URL and title.
                    String url = "https://shop.cardlife.example/#/shoppingcart/address/usercenter";
                    //重要：在URL后面 加上目前手机端版本代码
                    if(url.indexOf("?")>=0)
                        url += "&versionCode="+ MyApplication.curVerName;
                    else
                        url += "?versionCode="+MyApplication.curVerName;
                    intent.setClass(getActivity(),BaseWebActivity.class);
                    intent.putExtra("title", "我的地址");
                    intent.putExtra("url", url);
                    startActivity(intent);
                }

            }
        });


    }

    /**
     * Left empty. All of this page's data is requested from onResume, so it is fetched again every
     * time the page becomes visible.
     */
    @Override
    protected void loadData() {

    }


    @Override
    public void onResume() {
        super.onResume();
        // When logged out, the layouts are swapped and the figures are reset to zero texts, so
        // values from a previous session do not remain after logout. No card request is sent.
        if ("".equals(getUser().getOpenId())) {
            unlogin.setVisibility(View.VISIBLE);
            islogin.setVisibility(View.GONE);
            earnText.setText("0.00");
            saveText.setText("0.00");
            myticketAmountText.setText("0张优惠券");
            chargeRecordAmountText.setText("没有账单记录");

        } else {
            // When logged in, the logged-in layout is shown right away. Its texts keep their
            // previous values until the two requests below answer.
            unlogin.setVisibility(View.GONE);
            islogin.setVisibility(View.VISIBLE);


            try {
                // Both requests use the first card of the user, or "" when the user has none. They
                // run on every resume, so the page refreshes after returning from login, settings
                // or charging.
                cardInfoRequest(getUser().getOpenId(), getUser().getFirstCard());
                cardDetailsRequest(getUser().getOpenId(), getUser().getFirstCard());

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // The unread-count request below runs in both branches. When logged out, it still
        // refreshes the message icon.
        MessageTypeCountEntity messageTypeCountEntity = new MessageTypeCountEntity();
        // A card number is only sent when logged in with a card. A logged-out request carries an
        // empty openId in the header and no card.
        if (!"".equals(getUser().getOpenId()) && getUser().getCards().iterator().hasNext()) {
            messageTypeCountEntity.setCardNumber(getUser().getCards().iterator().next());
        }
        String messageTypeCountMax = "";
        // Each stored value is read with -1 as its default, so a key that was never written shows
        // up as "-1" in the joined string.
        String messageType1 = SharedPreferencesUtil.getSharedPreference(getActivity(), "messageType1", -1).toString();
        String messageType2 = SharedPreferencesUtil.getSharedPreference(getActivity(), "messageType2", -1).toString();
        String messageType3 = SharedPreferencesUtil.getSharedPreference(getActivity(), "messageType3", -1).toString();
        // Joins the three stored values in type order, for example "5,-1,-1" when only the first
        // key has been saved. The request body carries this string as typeCountMax.
        messageTypeCountMax = messageType1 +","+messageType2+","+messageType3;
        messageTypeCountEntity.setTypeCountMax(messageTypeCountMax);



        // The request reads getUser().getOpenId() again for its header, so a logged-out user sends
        // an empty openId.
        messageMenuRequest(messageTypeCountEntity);

    }
    /**
     * 卡基本信息查询
     *
     * @throws JSONException
     */
    private void cardInfoRequest(String openId, final String cardNum) throws JSONException {
        // The parameters come from createCardDetailsParams with the given openId and card number.
        // The response is read by hand as JSON with a "header" and a "body" object.
        CardRequest request = new CardRequest("https://api.cardlife.example/card/card/cardinfo");
        request.setEntity(request.createCardDetailsParams(openId, cardNum));
        request.setIRequestListener(new JsonRequestListener() {

            @Override
            public void onSuccess(Object result) {
                JSONObject resposne = (JSONObject) result;
                try {
                    // Only a header code of "0000" updates anything. Any other code, or a
                    // JSONException from a missing key, leaves the page unchanged, because the
                    // catch block is empty.
                    if (resposne.getJSONObject("header").getString("code").equals("0000")) {
                        JSONObject body = resposne.getJSONObject("body");

                        Gson gson = new Gson();
                        cardInfoEntity = gson.fromJson(body.toString(), new TypeToken<CardInfoEntity>() {
                        }.getType());

                        // The returned mobile number is copied into the saved user on every
                        // success, so later getUser() calls see the number the server has now.
                        UserEntity userEntity = getUser();
                        userEntity.setMobile(cardInfoEntity.getMobile());
                        saveUser(userEntity);

                        // When the balance is null, the earlier balance text stays in place.
                        if (cardInfoEntity.getCardBalance() != null) {
                            cardBanlanceText.setText(cardInfoEntity.getCardBalance());
                        }
                        // The certification status picks the icon: "2", "1", "0" and "-1" each
                        // have their own image, and only "0" clears the name. Any other value,
                        // including null, leaves both the name and the icon as they were.
                        if ("2".equals(cardInfoEntity.getCertStatus())) {
                            nameText.setText(cardInfoEntity.getPersonName());
                            certificationImg.setImageResource(R.mipmap.certification_success);
                        } else if ("1".equals(cardInfoEntity.getCertStatus())) {
                            nameText.setText(cardInfoEntity.getPersonName());
                            certificationImg.setImageResource(R.mipmap.certification_doing);
                        } else if ("0".equals(cardInfoEntity.getCertStatus())) {
                            nameText.setText("");
                            certificationImg.setImageResource(R.mipmap.certification_no);
                        } else if ("-1".equals(cardInfoEntity.getCertStatus())) {
                            nameText.setText(cardInfoEntity.getPersonName());
                            certificationImg.setImageResource(R.mipmap.certification_fail);
                        }
                        // This replaces the 9-character grouping set in initView with the card
                        // number exactly as it was passed in.
                        cardNumText.setText(cardNum);

                        // The null check comes after equals, but "".equals(null) is false, so a
                        // null mobile still reaches the else branch.
                        if (!"".equals(cardInfoEntity.getMobile()) && cardInfoEntity.getMobile() != null) {
                            telephoneText.setText(cardInfoEntity.getMobile());
                            telephoneText.setClickable(false);
                        } else {
                            // With no mobile bound, the text becomes a link to BindMobileActivity.
                            // When a number is present, clickable is turned off, but the listener
                            // set on an earlier resume is not removed.
                            telephoneText.setText("未绑定   >");
                            telephoneText.setClickable(true);
                            telephoneText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //跳转到绑定手机页面
                                    startActivity(new Intent(getActivity(), BindMobileActivity.class));
                                }
                            });

                        }

                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onProgressUpdate(int percent, int fileSize) {


            }

            @Override
            public void onFilure(Exception e) {


            }
        });
        // The request is started before cancelRequest is given it. Any view updates happen later,
        // in onSuccess.
        request.execute();
        cancelRequest(request);


    }

    /**
     * 获取更多卡信息
     *
     * @param openId  openid
     * @param cardNum 卡号
     */
    private void cardDetailsRequest(String openId, String cardNum) throws JSONException {
        // Fetches the monthly figures and counts shown in the lower part of the page. The response
        // uses the same header and body layout as cardInfoRequest.
        CustomerRequest request = new CustomerRequest("https://api.cardlife.example/home/home/homeinfo");
        request.setEntity(request.createGetCardDetailsParams(openId, cardNum));
        request.setIRequestListener(new JsonRequestListener() {

            @Override
            public void onSuccess(Object result) {
                JSONObject resposne = (JSONObject) result;
                try {

                    if (resposne.getJSONObject("header").getString("code").equals("0000")) {
                        JSONObject body = resposne.getJSONObject("body");

                        Gson gson = new Gson();
                        // Parsed with Gson into CardDetailsEntity. The amounts and subtitles are
                        // placed in the views as the server sent them, with no formatting.
                        cardDetailsEntity = gson.fromJson(body.toString(), new TypeToken<CardDetailsEntity>() {
                        }.getType());
                        earnText.setText(cardDetailsEntity.getEarnAmt());
                        saveText.setText(cardDetailsEntity.getSaveAmt());
                        // The coupon count fills the "%s" placeholder. For example, "3" shows as
                        // "3张优惠券".
                        myticketAmountText.setText(String.format("%s张优惠券", cardDetailsEntity.getCouponCount()));
                        // A null or "0" consume count shows "没有账单记录", as while logged out.
                        if (cardDetailsEntity.getConsumeCount() != null && !"0".equals(cardDetailsEntity.getConsumeCount())) {
                            // For example, a consume count of "12" shows "12笔账单记录".
                            chargeRecordAmountText.setText(String.format("%s笔账单记录", cardDetailsEntity.getConsumeCount()));
                        } else {
                            chargeRecordAmountText.setText("没有账单记录");
                        }
                        earnExplainText.setText(cardDetailsEntity.getSubTitle3());
                        saveExplainText.setText(cardDetailsEntity.getSubTitle4());

                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onProgressUpdate(int percent, int fileSize) {


            }

            @Override
            public void onFilure(Exception e) {
                // A failure is only printed. The texts keep the values from the last success or
                // from the logged-out reset.
                System.out.print(e);

            }
        });

        request.execute();
        cancelRequest(request);


    }

    /**
     * 获取各类类型未读消息数目
     */
    private void messageMenuRequest(MessageTypeCountEntity messageTypeCountEntity) {
        // Unlike the two card requests, this one is sent as a typed entity, so its response
        // arrives already parsed as a ResponseEntity with a MessageTypeCountEntity body.
        final AppRequest request = new AppRequest("https://api.cardlife.example/Message/Message/GetTypeCount");
        request.setEntity(new RequestEntitiy(new RequestHeaderEntity(getUser().getOpenId()), messageTypeCountEntity));
        request.setIRequestListener(new EntityRequestListener<ResponseEntity<MessageTypeCountEntity>>() {

            @Override
            public void onSuccess(Object result) {
                ResponseEntity<MessageTypeCountEntity> responseEntity = (ResponseEntity<MessageTypeCountEntity>) result;
                if (responseEntity.getHeader().getCode().equals("0000")) {
                    // typeCount is a comma-separated list. Each position is parsed as an int into
                    // the matching slot of notReadCount and added to total. For example, "2,0,1"
                    // stores 2, 0 and 1 and gives a total of 3.
                    String[] counts = responseEntity.getBody().getTypeCount().split(",");
                    int total = 0;
                    for (int j = 0; j < counts.length; j++) {
                        notReadCount[j] = Integer.parseInt(counts[j]);
                        total += notReadCount[j];
                    }
                    // Any unread message of any type switches to the has-message icon. A total of
                    // 0 restores the empty icon.
                    if (total > 0) {
                        messageIv.setImageResource(R.mipmap.myacc_hasmessage);
                    }else {
                        messageIv.setImageResource(R.mipmap.myacc_nomessage);
                    }
                }

            }

            @Override
            public void onFilure(Exception exception) {
                // A failed count request is only printed, so the icon and notReadCount keep their
                // last values.
                System.out.print(exception);

            }
        });
        request.execute();
        cancelRequest(request);
    }


}
