/*
 * Test screen that shows a layout looked up by name and wires six buttons to EGame calls. onCreate
 * initialises EGame with this activity before attaching any listener, so every click reaches EGame
 * after init.
 */
package com.branovex.sdk.uis;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.branovex.sdk.control.EGame;
import com.branovex.utils.common.L;
import com.branovex.utils.common.PackageUtil;

public class EgameTestActivity extends Activity implements View.OnClickListener{
	
	private Button mBtn1;
	private Button mBtn2;
	private Button mBtn3;
	private Button mBtn4;
	private Button mBtn5;
	private Button mBtn6;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        L.d(PackageUtil.checkApkExist(this, "com.branovex")+"");
        // The layout and the button ids are resolved by name in the running package at runtime,
        // not through a compiled R class.
        setContentView(getResources().getIdentifier("egame_test", "layout", getPackageName())); 
        EGame.init(this);
        mBtn1 = (Button) findViewById(getResources().getIdentifier("btn1", "id", getPackageName()));
        mBtn1.setOnClickListener(this);
        mBtn2 = (Button) findViewById(getResources().getIdentifier("btn2", "id", getPackageName()));
        mBtn2.setOnClickListener(this);
        mBtn3 = (Button) findViewById(getResources().getIdentifier("btn3", "id", getPackageName()));
        mBtn3.setOnClickListener(this);
        mBtn4 = (Button) findViewById(getResources().getIdentifier("btn4", "id", getPackageName()));
        mBtn4.setOnClickListener(this);
        mBtn5 = (Button) findViewById(getResources().getIdentifier("btn5", "id", getPackageName()));
        mBtn5.setOnClickListener(this);
        mBtn6 = (Button) findViewById(getResources().getIdentifier("btn6", "id", getPackageName()));
        mBtn6.setOnClickListener(this);
    }

	@Override
	public void onClick(View view) {
		// Views are matched by reference, so a view that is none of the six buttons does nothing.
		if(view == mBtn1){
			EGame.startEGame();
		}else if(view == mBtn2){
			// Random score from 0 to 5000: for example, 0.4321 gives 2160.5, which rounds to 2161
			// and passes from long to int through its string form.
			EGame.submitScore(Integer.parseInt(""+Math.round(5000*Math.random())));
		}else if(view == mBtn3){
			EGame.viewRankList();
		}else if(view == mBtn4){
			EGame.schoolPk();
		}else if(view == mBtn5){
			EGame.schoolPkDaren();
		}else if(view == mBtn6){
			EGame.provinceHot();
		}
	}
}
