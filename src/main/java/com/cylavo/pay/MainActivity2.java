/*
 * Shows two subscription buttons placed in proportion to the screen height and answers each tap
 * with a toast.
 */
package com.cylavo.pay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cylavo.pay.util.IdentifierUtil;

public class MainActivity2 extends Activity implements View.OnClickListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(IdentifierUtil.getInstance().getLayout(this, "activity_main_activity2"));
     
        int buttion1=IdentifierUtil.getInstance().getID(this, "bt1");
        int buttion2=IdentifierUtil.getInstance().getID(this, "bt2");
       
        findViewById(buttion1).setOnClickListener(this);
        findViewById(buttion2).setOnClickListener(this);
        
        // Top margins scale positions from a 1136-pixel-tall design. On a 1920-pixel screen, bt1
        // gets 545*1920/1136 = 921 and bt2 gets 690*1920/1136 = 1166. Multiplying before the
        // integer division keeps the precision until the final truncation.
        int height=getWindowManager().getDefaultDisplay().getHeight();
        
        int bt1=(545*height/1136);
        // The cast requires each button's layout params to be FrameLayout.LayoutParams; otherwise
        // it throws ClassCastException.
        FrameLayout.LayoutParams  updateParams1 =(FrameLayout.LayoutParams)findViewById(buttion1).getLayoutParams();
        updateParams1.setMargins(10,bt1,10,0);
        
        int bt2=(690*height/1136);
        FrameLayout.LayoutParams  updateParams2 =(FrameLayout.LayoutParams)findViewById(buttion2).getLayoutParams();
        updateParams2.setMargins(10,bt2,10,0);
        
        int bt3=(995*height/1136);
    }
	@Override
	public void onClick(View v) {
		int buttion1=IdentifierUtil.getInstance().getID(this, "bt1");
		// Only bt1 and bt2 are registered, so any click that is not bt1 comes from bt2. bt1 shows
		// the one-month success toast and bt2 the half-year one.
		if(v.getId()==buttion1){
			Toast.makeText(this, "开通一个月成功", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(this, "开通半年成功", Toast.LENGTH_SHORT).show();
		}
	}
}
