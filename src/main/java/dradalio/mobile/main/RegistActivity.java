/*
 * Shows the user's login display id and offers to register or bind this device with the server, or
 * to unbind it. The tip text and button state come from the "checkresult" and "mode" extras. A
 * press sends the request through DateService.submitDeviceInfo, with unbind asking for
 * confirmation first, and a result of "true" counts as success. After an unbind is acknowledged,
 * the user is marked logged out, the start action is broadcast, the settings and main tab screens
 * are finished, and the login screen opens in reload mode.
 */
package dradalio.mobile.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dradalio.mobile.main.common.LZApplication;
import dradalio.mobile.service.DateService;
import dradalio.mobile.service.SoftParameterReader;
import dradalio.mobile.util.SpUtil;

public class RegistActivity extends BaseActivity {
	
	private String appId, userId, loginId, loginDisplayId;
	private String deviceType, bindMode;
	private TextView idValueLabel, tipValueLabel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.registview);
		Intent intent = getIntent();
		appId = intent.getStringExtra("appid");
		userId = intent.getStringExtra("userid");
		loginDisplayId = intent.getStringExtra("logindisplayid");
		loginId = intent.getStringExtra("loginid");
		// A missing extra counts as 2, the register case.
		int checkresult = intent.getIntExtra("checkresult", 2);
		deviceType = intent.getStringExtra("devicetype");
		bindMode = intent.getStringExtra("mode");
		Button backBtn = (Button) findViewById(R.id.btn_regist_back);
		backBtn.setBackgroundDrawable(getResources().getDrawable(
				SoftParameterReader.getThemeParameter("btn_back", RegistActivity.this)));
		final Button registBtn = (Button) findViewById(R.id.btn_regist);
		ImageView titlebar = (ImageView) findViewById(R.id.regist_title_bg);
		titlebar.setBackgroundDrawable(getResources().getDrawable(
				SoftParameterReader.getThemeParameter("title_bg", RegistActivity.this)));
		idValueLabel = (TextView) findViewById(R.id.regist_idvalue_lable);
		tipValueLabel = (TextView) findViewById(R.id.regist_tipvalue_lable);
		idValueLabel.setText(loginDisplayId);
		// 2 shows the register tip. 3 means already bound, so the button is hidden. Any other
		// value keeps the layout's default tip.
		if (checkresult == 2) {
			tipValueLabel.setText(R.string.regist_tip_regist);
		} else if(checkresult == 3){
			tipValueLabel.setText(R.string.regist_tip_bind);
			registBtn.setVisibility(View.GONE);
		}
		// Unbind mode overrides the checkresult handling and shows the button again, even when
		// checkresult was 3.
		if (bindMode.equals("unbind")){
			registBtn.setText("解绑");
			tipValueLabel.setText(R.string.regist_tip_unbind);
			registBtn.setVisibility(View.VISIBLE);
		}			
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		registBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bindMode.equals("unbind")){
					AlertDialog.Builder dialog = new AlertDialog.Builder(RegistActivity.this);
					dialog.setTitle(R.string.alert_title);
					dialog.setMessage(R.string.unbind_sure_continue);
					dialog.setPositiveButton(R.string.alert_sure, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog , int which) {
							sendBindRequest();
							dialog.dismiss();
						}
					});
					dialog.setNegativeButton(R.string.alert_cancle,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog , int which) {
							dialog.dismiss();
						}
					});
					dialog.setCancelable(false);
					dialog.create();
					dialog.show();	
				} else {
					sendBindRequest();			
				}	
			}

			private void sendBindRequest() {
				// The endpoint is built from DateService's stored base URL, not from SpUtil's
				// server URL.
				String bindUrl = DateService.baseUrl + getString(R.string.url_service);
				bindUrl += "?handlertype=date_registloginid";
				String result = "";
				try{
					SpUtil sputil = LZApplication.getInstance().getSpUtil();
					String registerId = sputil.getPushRegisterId();
					// The auto-login flag is sent to the server as "1" or "0".
					String processed = sputil.isAutoLogin()?"1":"0";
					DateService webService = new DateService();
					result = webService.submitDeviceInfo(bindUrl, userId, appId, registerId, processed, loginId, 
							loginDisplayId, bindMode, deviceType, null);				
				}catch (Throwable ex){
					Toast.makeText(RegistActivity.this, "向服务器注册ID失败", Toast.LENGTH_LONG).show();
					result = "";
				}
				String message = "";
				if (bindMode.equals("unbind")){
					message = result.equals("true")?getString(R.string.unbind_tip_alert_success):
							getString(R.string.unbind_tip_alert_fail);
				} else{
					// On success the screen switches to the bound state: bind tip shown, button
					// hidden.
					if (result.equals("true")) {
						tipValueLabel.setText(R.string.regist_tip_bind);
						message = getString(R.string.regist_tip_alert_success);
						registBtn.setVisibility(View.GONE);
					} else {
						message = getString(R.string.regist_tip_alert_fail);				
					}
				}
				AlertDialog.Builder dialog = new AlertDialog.Builder(RegistActivity.this);
				dialog.setTitle(R.string.alert_title);
				dialog.setMessage(message);
				dialog.setPositiveButton(R.string.alert_sure, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog , int which) {
						if (bindMode.equals("unbind")){
							// Marking the user logged out means NotificationService's alarm
							// branch, which requires isLoggedIn, cancels polling on its next
							// non-getmsg start.
							LZApplication.getInstance().getSpUtil().setLoggedIn(false);
							Intent restartBroadCast = new Intent();
							restartBroadCast.setAction("custom.dradalio.oa.notifcation.start");
							sendBroadcast(restartBroadCast);
							
							// Both screens are closed through their static instances, and this
							// screen is finished, before the login screen opens in reload mode.
							SoftParameterSetActivity._Instance.finish();
							MainTabActivity._Instance.finish(); 
							finish();													
							Intent loginIntent = new Intent(RegistActivity.this, LoginActivity.class);
							loginIntent.putExtra("mode", "reload");
							startActivity(loginIntent);
						}
						dialog.dismiss();
					}
				});
				dialog.setCancelable(false);
				dialog.create();
				dialog.show();	
			}
		});
	}

	/**
	 * Adds nothing to the default back behaviour.
	 */
	public void onBackPressed(){
		super.onBackPressed();
	}
}
