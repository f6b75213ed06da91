/*
 * Shows a menu of five rows, finds its layout and views by resource name at runtime, and sends
 * every row tap to one click handler. Two rows open other screens and one opens the help URL in a
 * viewer app. The last two close this screen with a result whose "type" extra tells the caller
 * what was picked.
 */
package com.branovex.sdk.uis;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.branovex.config.Urls;

/**
 * @todo 更多页面
 */
public class MoreActivity extends Activity implements View.OnClickListener{
	
	private RelativeLayout rlHideSetting;
	private RelativeLayout rlProductList;
	private RelativeLayout rlHelp;
	private RelativeLayout rlRecommend;
	private RelativeLayout rlExit;
	private View mTitle;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name through getIdentifier, and it must be set before
        // initView runs, because findViewById searches this content.
        setContentView(getResources().getIdentifier(
				"egame_tabhost_more", "layout", getPackageName()));
		
        initView() ;
        initEvent() ;
    }
	
	void initView(){
		
		mTitle = findViewById(getResources().getIdentifier(
				"top_title", "id", getPackageName()));
		mTitle.setVisibility(View.VISIBLE);
		rlHideSetting = (RelativeLayout)findViewById(getResources().getIdentifier(
				"hideSetting", "id", getPackageName()));
		rlProductList = (RelativeLayout)findViewById(getResources().getIdentifier(
				"productList", "id", getPackageName()));
		rlHelp = (RelativeLayout)findViewById(getResources().getIdentifier(
				"help", "id", getPackageName()));
		rlRecommend=(RelativeLayout)findViewById(getResources().getIdentifier(
				"recommend", "id", getPackageName()));
		rlExit = (RelativeLayout)findViewById(getResources().getIdentifier(
				"exit", "id", getPackageName()));
	}
	
	/**
	 * Must run after initView, because the row fields are null until then.
	 */
	void initEvent(){
		rlHideSetting.setOnClickListener(this);
		rlProductList.setOnClickListener(this);
		rlHelp.setOnClickListener(this);
		rlRecommend.setOnClickListener(this);
		rlExit.setOnClickListener(this);
	}

    @Override
    public void onClick(View v) {
    	Intent intent;
    	if (v == rlHideSetting) {
    		intent = new Intent(MoreActivity.this,HideSettingActivity.class);
    		startActivity(intent);
		}else if (v == rlProductList) {
			Intent i = new Intent();
			i.putExtra("type", "more");
			setResult(RESULT_OK, i);
			finish();
		} else if (v == rlHelp) {
			Uri uri = Uri.parse(Urls.getHelpURL());
			intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} else if (v == rlRecommend) {
			intent = new Intent(MoreActivity.this,RecomFriendActivity.class);
			startActivity(intent);
		} else if(v == rlExit) {
			Intent i = new Intent();
			i.putExtra("type", "exit");
			setResult(RESULT_OK, i);
			finish();
		}
    }
}
