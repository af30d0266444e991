/*
 * Hosts the More tab's screens as an activity group. Each child screen is started through the
 * group's local activity manager, and that screen's window decor view becomes the group's content.
 * onCreate publishes the instance in the static group field and raises created, so the first
 * onResume after creation can open a notification's URL in a web view. Later resumes, and
 * reloadActivityGroup, show the menu list instead. Children swap in their own screens through the
 * same static field, so it must be set before any of them run.
 */
package dradalio.mobile.main;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import dradalio.mobile.image.ImageLoader;
import dradalio.mobile.service.NetworkService;

/**
 * ActivityGroup<br/>
 * 功能：其他菜单分组Activity
 */
public class MoreGroupActivity extends ActivityGroup {

	public static ActivityGroup group;
	/**
	 * True only from onCreate until the end of the next networked onResume, so a NotificationUrl
	 * in the launch intent is honoured once.
	 */
	private boolean	created = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MoreGroupActivity.group = this;
		created = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		NetworkService netService = new NetworkService();
		if(!netService.isNetworkAvailable(this))
		{
			netService.showNetworkError(this);
			finish();
		}
		else
		{
			
			Intent intent = this.getIntent();
			String url =intent.getStringExtra("NotificationUrl");
			//如果在组活动里启动，就表示点击通知过来了，直接显示url
			if(created&&url!=null){
				
				String menuname = intent.getStringExtra("NotificationMenuName");
				TextView titleTxt = (TextView)getParent().findViewById(R.id.title_text);
				titleTxt.setText(menuname);
				// With clear-top, the local activity manager recreates an activity already running
				// under the same id instead of reusing it.
				Intent intentweb = new Intent(MoreGroupActivity.this, WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentweb.putExtra("htmlUrl", url);
				intentweb.putExtra("couldLogOut", "0");
				Window window = group.getLocalActivityManager().startActivity("SecondActivity", intentweb);
				View view = window.getDecorView();
				group.setContentView(view);
			}
			else
			{
				Intent intentlist = new Intent(MoreGroupActivity.this, MoreItemListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try{
					Window window = group.getLocalActivityManager().startActivity("FirstActivity", intentlist);
					View view = window.getDecorView();
					group.setContentView(view);
				}catch(Exception e)
				{
					this.onResume();
				}
			}
			created = false;
		}
	}
	
    /**
     * Replaces the group's content with a fresh menu list under the FirstActivity id; this needs
     * group to have been set by onCreate.
     */
    public static void reloadActivityGroup(Context context)
    {
    	Intent intentlist = new Intent(context, MoreItemListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window window = group.getLocalActivityManager().startActivity("FirstActivity", intentlist);
		View view = window.getDecorView();
		group.setContentView(view);
    }

    @Override
	public void onBackPressed() {
    	// While MainTabActivity.isExit is false, back only shows the exit hint, sets the flag and
    	// releases image loading. Once the flag is set, back goes to the current child.
    	if (MainTabActivity.isExit){
    		group.getLocalActivityManager().getCurrentActivity().onBackPressed();
    	}else{
			Toast.makeText(this, R.string.exit_message, Toast.LENGTH_SHORT).show();
			MainTabActivity.isExit =true;
			//清除图片加载任务
			ImageLoader.getInstance().release();
    	}
		
	}
}
