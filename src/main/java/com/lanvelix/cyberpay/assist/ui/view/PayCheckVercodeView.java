/*
 * Compound view with a code input and a get-code button that requests an SMS verification code,
 * then counts down before allowing another request. A click works out the phone number from
 * rcvEditText, from the card info when that text contains '*', or from setRcvObj(String). It
 * checks the number, disables the button, starts a 60-second timer and runs the request through
 * ThreadUtil. Result messages arrive at handleMessage and are sorted by their what code: success
 * passes the vaid to the listener, failure shows an error dialog, and an SMS message fills the
 * input. After canceled(), all later messages are ignored.
 */
package com.lanvelix.cyberpay.assist.ui.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lanvelix.cbframework.R;
import com.lanvelix.cyberpay.assist.common.Parameters;
import com.lanvelix.cyberpay.assist.common.util.DialogCreater;
import com.lanvelix.cyberpay.assist.common.util.ProgressDialogCreater;
import com.lanvelix.cyberpay.assist.common.util.ThreadUtil;
import com.lanvelix.cyberpay.assist.common.util.Util;
import com.lanvelix.cyberpay.assist.model.CardInfo;
import com.lanvelix.cyberpay.assist.model.ResponseInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：处理短信验证码发送界面
 */
public class PayCheckVercodeView extends RelativeLayout implements Handler.Callback {
    
    /** 短信模板-卡支付 */
    public static final String SMS_TEMPLATE_CARD_PAY = "0006";
    /** 验证码下发渠道-手机 */
    public static String CHANNEL_MOBILE = "1";
    /** 渠道-邮件 */
    public static String CHANNEL_EMAIL = "2";
    /** 短信回调请求成功 */
    public static int WHAT_MSG_GET_SMSCODE_OK = 10001;
    /** 验证码内容输入框 */
    private EditText vercodeInput;
    /**
     * Last successful result; a success message that carries no object keeps the previous value.
     */
    private PayCheckVercodeView$Vercode vercodeInfo;
    private PayCheckVercodeView$VercodeListener vercodeListener;
    /**
     * Optional field whose text replaces phoneNumber on every click.
     */
    EditText rcvEditText = null;
    /** 获取vercodeId成功 HandleMsg msg.what */
    int WHAT_MSG_GET_VERCODE_OK = 100;
    /** 获取vercodeId失败 HandleMsg msg.what */
    int WHAT_MSG_GET_VERCODE_FAIL = 101;
    /** 显示进度条提示 */
    int WHAT_MSG_SHOW_PROGRESS = 900;
    Button getCodeButton;
    /** 倒计时 */
    CountDownTimer countDownTimer;
    /**
     * Built while the view is constructed, so it uses that thread's Looper, normally the UI
     * thread, and handleMessage runs there.
     */
    Handler handler = new Handler(this);
    /** 接收手机号 */
    String phoneNumber;
    /** 输入错误提示信息 */
    String inputErrorMsg = "请输入手机号";
    /**
     * Raw map filled with three empty entries in initView; the getter returns this same map, so a
     * caller's changes are seen here.
     */
    Map smsRequestParameters = new HashMap();
    CardInfo cardInfo = null;
    /** 获取验证码按钮文本 */
    String btnText;
    /**
     * Stored for dialogs and string lookups, since handlers and the click listener have no other
     * context.
     */
    Context context;
    /** 取消标识 */
    private boolean isCanceled;
    
    @Override
    public boolean handleMessage(Message msg) {
        // Once canceled, each message is consumed without effect, so late replies cannot touch
        // dialogs, the input or the listener.
        if (isCanceled) {
            return true;
        }
        if (msg.what == WHAT_MSG_GET_VERCODE_OK) {
            ProgressDialogCreater.hideProgressDialog();
            if (msg.obj != null) {
                vercodeInfo = (PayCheckVercodeView$Vercode) msg.obj;
            }
            if (vercodeListener != null) {
                // The listener receives only the vaid from the result.
                vercodeListener.onGeted(vercodeInfo.vaid);
            }
        } else if (msg.what == WHAT_MSG_GET_SMSCODE_OK) {
            vercodeInput.setText((String) msg.obj);
        } else if (msg.what == WHAT_MSG_GET_VERCODE_FAIL) {
            ProgressDialogCreater.hideProgressDialog();
            //1、通知监听器获取失败
            if (vercodeListener != null) {
                // Failure is reported to the listener as an empty vaid.
                vercodeListener.onGeted("");
            }
            //2、显示错误信息
            ResponseInfo responseInfo = (ResponseInfo) msg.obj;
            String retCode = responseInfo.getRetCode();
            String respCode = responseInfo.getRespCode();
            // If either code equals CPFO010, only the message dialog appears, with a
            // PayCheckVercodeView$3 callback, and the timer keeps running. Any other failure shows
            // the whole response and also stops the timer and restores the button.
            if ("CPFO010".equals(retCode)
                    || "CPFO010".equals(respCode)) {
                DialogCreater.showOneBtnDialogForErrorWithImg(context, responseInfo.getRetMsg(), new PayCheckVercodeView$3(this));
            } else {
                DialogCreater.showOneBtnDialogForErrorWithImg(context, responseInfo.toString());
                //3、取消计时器
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                //4、按钮恢复
                resetGetCodeButton();
                //5、按钮显示
                if (Util.isEmpty(btnText)) {
                    // Falls back to the default get-code label when no custom text was set.
                    btnText = context.getString(R.string.cyberpay_common_get_vercode);
                }
                getCodeButton.setText(btnText);
            }
            
        } else if (msg.what == WHAT_MSG_SHOW_PROGRESS) {
            
            ProgressDialogCreater.showProgressDialog(context);
        }
        return true;
    }
    
    public void canceled() {
        
        // No method clears this flag, so cancelling is permanent for the view.
        isCanceled = true;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
    
    public EditText getCodeInput() {
        
        return vercodeInput;
    }
    
    public Map getSmsRequestParameters() {
        
        return smsRequestParameters;
    }
    
    /**
     * 描述：获取验证码值
     */
    public String getVercode() {
        
        return vercodeInput.getText().toString();
    }
    
    public EditText getVercodeEditText() {
        
        return vercodeInput;
    }
    
    /**
     * 描述：恢复获取验证码按钮
     */
    final void resetGetCodeButton() {
        
        // Only a disabled button is changed; an enabled one is left as it is.
        if (getCodeButton != null && !getCodeButton.isEnabled()) {
            getCodeButton.setEnabled(true);
            getCodeButton.setPressed(false);
        }
    }
    
    /**
     * 描述：设置文本框提示信息
     */
    public void setEDTHint(int hint) {
        
        vercodeInput.setHint(hint);
    }
    
    /**
     * 描述：信息输入错误提示信息
     */
    public void setInputErrorMsg(String inputErrorMsg) {
        
        this.inputErrorMsg = inputErrorMsg;
    }
    
    /**
     * 描述：设置验证码监听事件
     */
    public void setOnVercodeListener(PayCheckVercodeView$VercodeListener vercodeListener) {
        
        this.vercodeListener = vercodeListener;
    }
    
    public void setRcvObj(EditText rcvObj) {
        
        rcvEditText = rcvObj;
    }
    
    public void setRcvObj(String rcvObj) {
        
        phoneNumber = rcvObj;
    }
    
    /**
     * 描述：取消计时
     */
    public void stopTimer() {
        
        // Does nothing when no timer exists. Otherwise it cancels the timer, calls onFinish
        // directly so its finish step runs at once, then clears the input and restores the button
        // and its label.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.onFinish();
            countDownTimer = null;
            resetGetCodeButton();
            vercodeInput.setText("");
            if (Util.isEmpty(btnText)) {
                btnText = context.getString(R.string.cyberpay_common_get_vercode);
            }
            getCodeButton.setText(btnText);
        }
    }
    
    public PayCheckVercodeView(Context context) {
        
        super(context);
        // context is set before initView because inflation and later string lookups use it.
        this.context = context;
        initView();
    }
    
    public PayCheckVercodeView(Context context, AttributeSet attribute) {
        
        super(context, attribute);
        this.context = context;
        initView();
    }
    
    /**
     * 描述：设置获取验证码按钮文本
     */
    public void setBtnText(String btnText) {
        
        this.btnText = btnText;
        // getCodeButton always exists here, because both constructors run initView.
        getCodeButton.setText(btnText);
    }
    
    public void setCurrentCardInfo(CardInfo cardInfo) {
        
        this.cardInfo = cardInfo;
    }
    
    private void initView() {
        
        // Three keys start as empty strings until callers fill them.
        smsRequestParameters.put("LABLENO", "");
        smsRequestParameters.put("SHOP", "");
        smsRequestParameters.put("AMT", "");
        // Inflated without a parent and then added, so the layout becomes this view's only child.
        RelativeLayout commView = (RelativeLayout) RelativeLayout.inflate(context, R.layout.cyberpay_pay_check_vercode, null);
        vercodeInput = (EditText) commView.findViewById(R.id.id_edt_card_validno);
        getCodeButton = (Button) commView.findViewById(R.id.id_common_check_vercode_btn_get_code);
        getCodeButton.setOnClickListener(new GetCodeClickListener(this));
        addView(commView);
    }

    /** 获取验证码按钮的点击处理 */
    static class GetCodeClickListener
      implements View.OnClickListener
    {
      final PayCheckVercodeView vercodeView;

      GetCodeClickListener(PayCheckVercodeView vercodeView)
      {
        this.vercodeView = vercodeView;
      }

      @Override
      public void onClick(View view)
      {
        // Works out the number first; without rcvEditText, the number given to setRcvObj(String)
        // is used.
        if (this.vercodeView.rcvEditText != null)
        {
          // 号码被掩码时使用卡信息中的手机号
          if (this.vercodeView.rcvEditText.getText().toString().trim().indexOf("*") != -1)
            this.vercodeView.phoneNumber = this.vercodeView.cardInfo.getMOBILE();
          else
            this.vercodeView.phoneNumber = this.vercodeView.rcvEditText.getText().toString();
        }
        // An empty number shows inputErrorMsg and stops before any request.
        if (Util.isEmpty(this.vercodeView.phoneNumber))
        {
          DialogCreater.showOneBtnDialogForWranWithImg(this.vercodeView.context, this.vercodeView.inputErrorMsg);
          return;
        }
        // Stored globally before the mobile check, so a number that then fails the check is still
        // stored.
        Parameters.phoneNumber = this.vercodeView.phoneNumber;
        // Util.isMobile checks the number after Util.trimAll.
        if (!Util.isMobile(Util.trimAll(this.vercodeView.phoneNumber)))
        {
          DialogCreater.showOneBtnDialogForWranWithImg(this.vercodeView.context, this.vercodeView.context.getString(R.string.cyberpay_pay_error_mobilefalse));
          return;
        }
        if ((this.vercodeView.getCodeButton != null) && (this.vercodeView.getCodeButton.isEnabled()))
        {
          // Disabled and shown pressed while the countdown runs; resetGetCodeButton undoes both.
          this.vercodeView.getCodeButton.setEnabled(false);
          this.vercodeView.getCodeButton.setPressed(true);
        }
        // The timer is created once and reused: 60000 ms total with a 1000 ms interval gives about
        // 60 ticks before it finishes.
        if (this.vercodeView.countDownTimer == null)
          this.vercodeView.countDownTimer = new PayCheckVercodeView$2(this.vercodeView, 60000L, 1000L);
        this.vercodeView.countDownTimer.start();
        // The request runs through ThreadUtil with a PayCheckVercodeView$4 task, and its messages
        // are handled in handleMessage.
        ThreadUtil.run(new PayCheckVercodeView$4(this.vercodeView));
      }
    }
}
