/*
 * Themed about screen that shows this app's version name with a fixed suffix. The background,
 * title bar and back button drawables come from the theme reader, and the back button just
 * performs the default back action.
 */
package dradalio.mobile.main;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dradalio.mobile.service.SoftParameterReader;

public class SoftAboutActivity extends BaseActivity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.softabout);
			RelativeLayout bgLayout = (RelativeLayout) findViewById(R.id.soft_about_layout);
			bgLayout.setBackgroundDrawable(getResources().getDrawable(
					SoftParameterReader.getThemeParameter("login_bg", SoftAboutActivity.this)));
			ImageView titlebar = (ImageView) findViewById(R.id.paraset_title_bg);
			titlebar.setBackgroundDrawable(getResources().getDrawable(
					SoftParameterReader.getThemeParameter("title_bg", SoftAboutActivity.this)));
			Button backBtn = (Button) findViewById(R.id.btn_paraset_back);
			backBtn.setBackgroundDrawable(getResources().getDrawable(
					SoftParameterReader.getThemeParameter("btn_back", SoftAboutActivity.this)));
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			TextView versionTv = (TextView) findViewById(R.id.soft_version);
			String vname = "";
			
			PackageInfo pInfo;
			try {
				// The package is looked up by the name in the app_identifier string resource. If
				// that lookup fails, the error is logged and the version label stays empty.
				String packageName = SoftAboutActivity.this.getString(R.string.app_identifier);
				pInfo = SoftAboutActivity.this.getPackageManager().getPackageInfo(packageName, 0);
				// The fixed suffix is appended directly after versionName, with no separator.
				vname = pInfo.versionName + "版";
			} catch (PackageManager.NameNotFoundException ex) {
				Log.e("SoftAboutActivity", ex.getMessage());
			}
			versionTv.setText(vname);
		}

		public void onBackPressed(){
			super.onBackPressed();
		}
}
