/*
 * Displays the text passed in the "result" extra on a themed screen, turns any links, numbers or
 * addresses in it into clickable links, and closes when the back button is pressed.
 */
package dradalio.mobile.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dradalio.mobile.qrcode.util.SwipeBackActivity;
import dradalio.mobile.service.SoftParameterReader;

public class QRCodeResultActivity extends SwipeBackActivity{
	private RelativeLayout titleView;
	private TextView resultText;
	private Button backButton;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_result);
		Intent intent = getIntent();
		String result = intent.getStringExtra("result");
		initViews();
		resultText.setText(result);
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {		
				finish();
			}
		});
		// Linkify scans the current text, so it must run after setText.
		Linkify.addLinks(resultText, Linkify.ALL);
	}

	private void initViews() {
		titleView = (RelativeLayout) findViewById(R.id.scan_qrcode_result_titleview);
		resultText = (TextView) findViewById(R.id.qrcode_result_text);
		backButton = (Button) findViewById(R.id.bt_qrcode_result_backbt);
		// The theme reader supplies a drawable resource id chosen by name, so the back button and
		// title bar follow the configured theme.
		backButton.setBackgroundDrawable(getResources().getDrawable(
				SoftParameterReader.getThemeParameter("btn_back", this)));
		titleView.setBackgroundDrawable(getResources().getDrawable(
				SoftParameterReader.getThemeParameter("title_bg", this)));
	}

	@Override
	protected void onDestroy() {
		// Drops the listener that refers to this activity before teardown.
		backButton.setOnClickListener(null);
		super.onDestroy();
	}
}
