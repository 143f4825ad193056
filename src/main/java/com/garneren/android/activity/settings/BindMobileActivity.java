/*
 * Binds a mobile number to the logged-in user in two server steps. First a verification code is
 * requested for the typed number. Then the number and code are posted together with the user's
 * open id and first card. Text watchers enable the buttons by input length, and a successful code
 * request starts a 60-second countdown that runs on a Timer thread and is shown through a
 * main-thread Handler. A successful bind stores the number on the saved user entity and closes the
 * screen.
 */
package com.garneren.android.activity.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.model.UserEntity;
import com.garneren.android.request.CustomerRequest;
import com.garneren.android.view.CustormLoadingButton;
import com.garneren.library.http.listener.JsonRequestListener;
import com.garneren.library.listener.AbsTextWatcher;
import com.garneren.library.utils.PatternUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BindMobileActivity extends BaseActivity {
	private String mobile;
	private String openId;
	private String code;
	/**
	 * Seconds left in the countdown. Only the Timer task reads and changes it, and the value
	 * reaches the UI as the message argument.
	 */
	private int time;
	/**
	 * The running countdown Timer, kept so that startTimer can cancel it before starting another;
	 * null until the first code request succeeds.
	 */
	private Timer countdown;
	EditText vercodeEditText;
	EditText phoneNumEditText;
	CustormLoadingButton okBtn;
	TextView timeoutText;
	Button getVercodeBtn;
	
	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
			}

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.activity_bindmobile);
		
		initToolbar("绑定手机号", -1, MODE_BACK);

		phoneNumEditText = (EditText) findViewById(R.id.bindmobile_phonenum);
		vercodeEditText = (EditText) findViewById(R.id.bindmobile_vercode);
		getVercodeBtn = (Button) findViewById(R.id.bindmobile_vercode_btn);
		timeoutText = (TextView) findViewById(R.id.bindmobile_timeout_btn);
		okBtn = (CustormLoadingButton) findViewById(R.id.bindmobile_okbtn);
		
		// Both buttons start disabled with the pressed-look background, and only the text watchers
		// below enable them once the inputs have the right length.
		getVercodeBtn.setEnabled(false);
		okBtn.setEnabled(false);
		okBtn.setBackgroundResource(R.drawable._button_down);
		okBtn.setText("绑定");
		
		phoneNumEditText.addTextChangedListener(new AbsTextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the trimmed length is checked here, so "123 4567 8901" stays at 13
				// characters and keeps the button off; the number format is checked by
				// PatternUtil.isMobile on click. Each countdown tick disables the button again, so
				// an edit here during the countdown enables it for at most a second.
				if(s.toString().trim().length() == 11){
					getVercodeBtn.setEnabled(true);
					getVercodeBtn.setBackgroundResource(R.drawable._button);
				}else{
					getVercodeBtn.setEnabled(false);
					getVercodeBtn.setBackgroundResource(R.drawable._button_down);
				}
			}
		});
		
		vercodeEditText.addTextChangedListener(new AbsTextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.toString().trim().length() == 6){
					okBtn.setEnabled(true);
					okBtn.setBackgroundResource(R.drawable._button);
				}else{
					okBtn.setEnabled(false);
					okBtn.setBackgroundResource(R.drawable._button_down);
				}
			}
		});
		
		getVercodeBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
	
				// An invalid number only shows a toast and sends nothing. A JSONException while
				// building the request parameters is printed, and the click then does nothing
				// else.
				mobile = phoneNumEditText.getText().toString().trim();
				if(PatternUtil.isMobile(mobile)){
					try {
						sendVercode(mobile);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(BindMobileActivity.this, "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
				}
		       
		      
			}
		});
		
	}

	/**
	 * Click handler bound from the layout. It uses the first card from getCards(), or "" when the
	 * user has none.
	 */
	public void BindMobileOnclick(View view){
		// Both values are read afresh at click time, so the number bound is whatever is typed now,
		// not necessarily the one the code was sent to.
		mobile = phoneNumEditText.getText().toString().trim();
		code = vercodeEditText.getText().toString().trim() ;
		try {
			bindMobileRequest(getUserEntity().getOpenId(), getUserEntity().getFirstCard(), mobile, code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Counts down from 60 once per second on a background Timer thread; UI updates go through the
	 * handler because views may only be touched on the main thread. A countdown still running is
	 * cancelled first.
	 */
	public void startTimer() {
	    if (countdown != null) {
	        countdown.cancel();
	    }
	    time = 60;
	    Timer timer = new Timer();
	    countdown = timer;
	    TimerTask task = new TimerTask() {
	        @Override
	        public void run() {
	            // Trace: the first run happens at once with time 60, so messages with arg1 60, 59,
	            // …, 0 go out a second apart. On the next run time is -1, a what 1 message
	            // re-enables the button and the timer stops, about 61 seconds after the start.
	            if (time < 0) {
	            	Message msg = handler.obtainMessage();
              	    msg.what = 1;
              	    handler.sendMessage(msg);
	                timer.cancel();
	            } else {
	            	Message msg = handler.obtainMessage();
					msg.what = 0;
					msg.arg1 = time;
					handler.sendMessage(msg);
	            }
	            // time is a field shared with the handler messages; a second startTimer call
	            // cancels the old timer and resets it to 60.
	            time--;
	        }
	    };
	    timer.schedule(task, 0, 1000);
	}

    /**
     * A Handler built with no Looper attaches to the creating thread, here the main thread that
     * constructs the activity, so handleMessage may touch views. A what of 0 shows the seconds
     * left and keeps the code button disabled. Any other what relabels the button for a new
     * request and leaves the last seconds text as it was.
     */
    Handler  handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                getVercodeBtn.setEnabled(false);
				getVercodeBtn.setText("已 发 送");
				timeoutText.setText(msg.arg1  +  "秒");
            }else{
                getVercodeBtn.setEnabled(true);
				getVercodeBtn.setText("重 新 获 取");
            };
        }
    };



	/**
	 * 绑定手机号
	 * @throws JSONException 
	 */
	private void bindMobileRequest(final String openId,final String cardNumber,final String mobile,final String code) throws JSONException{
		// The loading dialog is dismissed on every outcome: network failure, success, error code
		// and JSON parse failure.
		showLoading("正在加载...");
		CustomerRequest re = new CustomerRequest(
				"https://api.example/customer/customer/bindmobile");
		re.setEntity(re.createChangeMobileParams(openId, cardNumber, mobile, code));
		re.setIRequestListener(new JsonRequestListener() {
			@Override
			public void onFilure(Exception e) {
				Toast.makeText(BindMobileActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_LONG).show();
				dismissLoading();
			}

			@Override
			public void onSuccess(Object o) {

				JSONObject json = (JSONObject) o;
				try {
					// "0000" in header.code is the only success value. Any other code shows the
					// server's header.desc, and a missing header or field goes to the parse-error
					// toast.
					if (json.getJSONObject("header").getString("code").equals("0000")) {
						okBtn.setBackgroundResource(R.drawable._button);
						UserEntity userEntity = getUserEntity();
						UserEntity user = getUserEntity();
						user.setMobile(mobile);
						
						userEntity.setMobile(mobile);
						saveUser(userEntity);
						
						Toast.makeText(BindMobileActivity.this, "绑定成功", Toast.LENGTH_LONG).show();
						finish();
					} else {
						Toast.makeText(BindMobileActivity.this,
								json.getJSONObject("header").getString("desc"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					Toast.makeText(BindMobileActivity.this, "参数解析异常", Toast.LENGTH_LONG).show();
				}

				dismissLoading();
			}
		});
		re.execute();
		cancelRequest(re);
	}
	
	/**
    *获取验证码
    * @param mobile
    * @throws JSONException 
    */
   private void sendVercode(String mobile) throws JSONException{
	   
	   CustomerRequest re = new CustomerRequest(
			   "https://api.example/system/system/sendcode");
	   re.setEntity(re.createGetVerCodeParams(mobile));
	   re.setOutTime(10000);
	   re.setIRequestListener(new JsonRequestListener() {
		   @Override
			  public void onFilure(Exception e) {
				  // A failed code request is only printed, with no toast and no countdown, so the
				  // code button stays enabled for another try.
				  System.out.print(e);
			  }
		   
		   @Override
		   public void onSuccess(Object o) {
			   JSONObject js = (JSONObject) o;
			   try {
				if (js.getJSONObject("header").getString("code").equals("0000")) {
					// The countdown starts only once the server answers with code 0000, not when
					// the button is pressed.
					startTimer();
				} else {
					Toast.makeText(getApplicationContext(),
							js.getJSONObject("header").getString("desc"), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		   }
	   });
	   re.execute();
	   cancelRequest(re);
   }
}
