/*
 * Shows the signed-in driver's name, phone and driver ID read from AccessClass. Only drivers whose
 * stored type equals "自有司机" get a working button that opens LeaveActivity. Both the action-bar
 * home item and the back button close the screen.
 */
package com.example.user.tms1.UI;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.user.tms1.R;
import com.example.user.tms1.cas.LeaveActivity;
import com.example.user.tms1.utils.AccessClass;

public class InformaticaActivity extends AppCompatActivity {
	public AccessClass aClass=new AccessClass(this);
	TextView userName,userPhone,userId;
	Button ifbtnQJ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.informatica_view);
		init();
	}
	private void init() {
		ifbtnQJ=(Button) findViewById(R.id.ifbtnQJ);
		// The type must match exactly; any other value hides the button and attaches no listener.
		if(aClass.getDriverType().equals("自有司机")){
			//点击事件监听
			ifbtnQJ.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					//跳转到View
					Intent intent = new Intent(InformaticaActivity.this, LeaveActivity.class);
					startActivity(intent);
				}
			});
		}else {
			// INVISIBLE, unlike GONE, keeps the button's space in the layout.
			ifbtnQJ.setVisibility(View.INVISIBLE);
		}
		userName=(TextView)findViewById(R.id.information_name);
		userPhone=(TextView)findViewById(R.id.information_phone);
		userId=(TextView)findViewById(R.id.information_Id);
		userName.setText("用户名："+aClass.getUserName());
		userPhone.setText("手机号："+aClass.getUserAccount());
		userId.setText("司机ID："+aClass.getDriverId());
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		((Button) findViewById(R.id.btn_Back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CloseView();
			}
		});

	}
	private void CloseView(){
		finish();
	};
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow handled here is the one enabled in init.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
