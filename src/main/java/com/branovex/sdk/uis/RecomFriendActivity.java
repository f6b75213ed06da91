/*
 * Lets the user edit a prefilled recommendation message and share it through the system chooser.
 * The text field gets a MyTextWatcher built with 120. It is then filled with the game name and
 * game id from EGame. The send tap refuses an empty message and otherwise sends the text as plain
 * text with ACTION_SEND.
 */
package com.branovex.sdk.uis;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.branovex.sdk.control.EGame;
import com.branovex.utils.ui.MyTextWatcher;

public class RecomFriendActivity extends Activity implements View.OnClickListener{

	private TextView mBack;
	private EditText mRecomContent;
	private TextView mRecom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.norrivik.engine.R.layout.com_facebook_picker_search_box);
		initControlView();
	}

	private void initControlView() {
		mBack = (TextView) findViewById(com.norrivik.engine.R.id.com_facebook_tooltip_bubble_view_text_body);
		mBack.setOnClickListener(this);

		mRecomContent = (EditText) findViewById(com.norrivik.engine.R.id.com_facebook_tooltip_bubble_view_bottom_pointer);
        mRecomContent.addTextChangedListener(new MyTextWatcher(this,120,mRecomContent));
		// The text is set after the watcher is attached, so the watcher also sees this prefilled
		// message.
		mRecomContent.setText("Hi，我发现一款超好玩的游戏《" + EGame.getGameName()
				+ "》，一起来玩吧！http://game.189.cn/game/"
				+ EGame.getGameId() + "/38.html");
		mRecomContent.requestFocus();

		mRecom = (TextView) findViewById(com.norrivik.engine.R.id.com_facebook_tooltip_bubble_view_top_pointer);
		mRecom.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mBack) {
			finish();
		} else if (v == mRecom) {
			// Only an exactly empty string is refused; text made only of spaces is still shared.
			if("".equals(mRecomContent.getText().toString())){
				Toast.makeText(this, "请输入您推荐的内容!", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "分享爱游戏");
			intent.putExtra(Intent.EXTRA_TEXT, mRecomContent.getText().toString());
			startActivity(Intent.createChooser(intent, "请选择分享方式"));
		}
	}

}
