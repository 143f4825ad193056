/*
 * Shows a popup dialog whose text, extra lines and button labels come from optional Intent extras,
 * then starts the popup view inherited from PopupActivty. onCreate reads the extras once, applies
 * only those that are present, and leaves the layout's own text in place for any that are missing.
 * The buttons close the activity, and only the OK handler reports RESULT_OK to the caller.
 */
package com.garneren.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garneren.android.R;

public class DialogActivity extends PopupActivty {
    /**
     * Intent extra keys: CONTENT and the two button keys hold single strings, and STRINGS holds a
     * String array.
     */
    public static final String CONTENT="content";
    public static final String STRINGS="strings";
    public static final String OK="ok";
    public static final String CANCEL="cancel";
    TextView contentText;
    LinearLayout strings;
    Button okButton;
    Button cancelButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        // popupView is the inherited field and is assigned before startPopupView runs at the end
        // of onCreate.
        popupView=findViewById(R.id.dialog_view);
        contentText=(TextView)findViewById(R.id.dialog_content);
        strings=(LinearLayout) findViewById(R.id.dialog_strings);
        okButton=(Button)findViewById(R.id.dialog_ok);
        cancelButton=(Button)findViewById(R.id.dialog_cancel);
        
        Intent intent=getIntent();
        String content=intent.getStringExtra(CONTENT);
        String[] Strings=intent.getStringArrayExtra(STRINGS);
        String ok=intent.getStringExtra(OK);
        String cancel=intent.getStringExtra(CANCEL);
        if(content!=null){
            contentText.setText(content);
        }
        // A null or empty array adds nothing, so the strings container keeps whatever the layout
        // defines.
        if(Strings!=null&&Strings.length>0){
            setContentText(Strings);
        }
        if(ok!=null){
            okButton.setText(ok);
        }
        if(cancel!=null){
        	cancelButton.setText(cancel);
        }
        startPopupView();
    }
    
    
    /**
     * Appends one padded TextView per argument to the strings container, so calling it twice adds
     * both sets. For example, {"a","b"} adds two rows.
     */
    public void setContentText(String ... content){
        // The dimension resource is converted to whole pixels, and the fraction is dropped.
        int padding=(int)getResources().getDimension(R.dimen.dialogtextpadding);
        for (int i = 0; i <content.length; i++) {
            TextView textView=new TextView(this);
            textView.setText(content[i]);
            textView.setPadding(padding, padding, padding, padding);
            strings.addView(textView);
		}
    }

    public void okOnclick(View v){
        setResult(RESULT_OK);
        finish();
    }
    
    /**
     * No result is set here, so the caller sees the activity's default result rather than
     * RESULT_OK.
     */
    public void cancelOnClick(View v){
        finish();
    }
    public void exitlOnClick(View v){
        finish();
    }
}
