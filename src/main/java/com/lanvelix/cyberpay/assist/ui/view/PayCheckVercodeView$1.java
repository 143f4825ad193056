package com.lanvelix.cyberpay.assist.ui.view;

import android.view.View;

import com.lanvelix.cbframework.R;
import com.lanvelix.cyberpay.assist.common.Parameters;
import com.lanvelix.cyberpay.assist.common.util.DialogCreater;
import com.lanvelix.cyberpay.assist.common.util.ThreadUtil;
import com.lanvelix.cyberpay.assist.common.util.Util;

class PayCheckVercodeView$1
  implements View.OnClickListener
{
  final PayCheckVercodeView vercodeView;

  PayCheckVercodeView$1(PayCheckVercodeView vercodeView)
  {
    this.vercodeView = vercodeView;
  }

  @Override
  public void onClick(View view)
  {
    if (this.vercodeView.rcvEditText != null)
    {
      // 号码被掩码时使用卡信息中的手机号
      if (this.vercodeView.rcvEditText.getText().toString().trim().indexOf("*") != -1)
        this.vercodeView.phoneNumber = this.vercodeView.cardInfo.getMOBILE();
      else
        this.vercodeView.phoneNumber = this.vercodeView.rcvEditText.getText().toString();
    }
    if (Util.isEmpty(this.vercodeView.phoneNumber))
    {
      DialogCreater.showOneBtnDialogForWranWithImg(this.vercodeView.context, this.vercodeView.inputErrorMsg);
      return;
    }
    Parameters.phoneNumber = this.vercodeView.phoneNumber;
    if (!Util.isMobile(Util.trimAll(this.vercodeView.phoneNumber)))
    {
      DialogCreater.showOneBtnDialogForWranWithImg(this.vercodeView.context, this.vercodeView.context.getString(R.string.cyberpay_pay_error_mobilefalse));
      return;
    }
    if ((this.vercodeView.getCodeButton != null) && (this.vercodeView.getCodeButton.isEnabled()))
    {
      this.vercodeView.getCodeButton.setEnabled(false);
      this.vercodeView.getCodeButton.setPressed(true);
    }
    if (this.vercodeView.countDownTimer == null)
      this.vercodeView.countDownTimer = new PayCheckVercodeView$2(this.vercodeView, 60000L, 1000L);
    this.vercodeView.countDownTimer.start();
    ThreadUtil.run(new PayCheckVercodeView$4(this.vercodeView));
  }
}
