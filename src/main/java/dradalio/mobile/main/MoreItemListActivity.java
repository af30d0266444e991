/*
 * Builds and drives the list of extra menu entries shown inside the More tab's activity group.
 * loadMenuItems reads server menus from index 4 upward, attaches unread counts fetched as JSON,
 * then appends fixed entries for settings, personal info, cache clearing, update check and about.
 * A SimpleAdapter with a custom binder renders these entries, followed by a footer. Each row map
 * carries an ItemType that the click listener switches on to open a page inside the group, another
 * app, another activity or a dialog. Pages and dialogs go through MoreGroupActivity.group and the
 * parent activity, so this activity only works when hosted in that group.
 */
package dradalio.mobile.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import dradalio.mobile.report.AppStateReporter;
import dradalio.mobile.service.DateService;
import dradalio.mobile.service.MenuLoader;
import dradalio.mobile.service.SoftParameterReader;
import dradalio.mobile.service.UpdateService;
import dradalio.mobile.util.FileSizeFormatter;
import dradalio.mobile.util.NetUtil;
import dradalio.mobile.util.StoragePaths;
import dradalio.mobile.main.common.LZApplication;

/**
 * Activity<br/>
 * 功能：其他菜单列表显示视图
 */
public class MoreItemListActivity extends BaseActivity{
	
	private Button logoutButton = null;	
	private TextView titleView = null;
	private ListView listView = null;
	/**
	 * Row maps in display order; each key matches an adapter column or a value the click listener
	 * reads back.
	 */
	ArrayList<HashMap<String, Object>> items;
	/**
	 * Formatted size of cacheDir, recomputed by every loadMenuItems call and shown on the cache
	 * row.
	 */
	String cacheSize;
	String cacheDir;
	/**
	 * Reference image whose intrinsic width and height set the size of every downloaded bitmap
	 * icon in the list.
	 */
	private ImageView referImage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_listview);
		cacheDir = StoragePaths.getAppDir(this);
		referImage=(ImageView)this.findViewById(R.id.img_refer);
		listView = (ListView)this.findViewById(R.id.listview);
		items = new ArrayList<HashMap<String, Object>>();
		// 加载菜单项
		loadMenuItems();
		// 列表适配
        SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.more_listitem,
                new String[]{"ItemImage", "ItemTitle", "ItemCount","ItemSize"},
                new int[]{R.id.listimg, R.id.listtitle, R.id.list_tabtip_text,R.id.listdetail});
        // 对每个控件进行数据绑定
        adapter.setViewBinder(new SimpleAdapter.ViewBinder(){
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				boolean bind = false;
				// Only downloaded Bitmaps are scaled here; the fixed rows' icons are resource ids,
				// so the binder returns false for them and SimpleAdapter's default binding sets
				// the image resource.
				if((view instanceof ImageView) && (data instanceof Bitmap)) {  
                    ImageView imageView = (ImageView) view;  
                    // 让图片显示缩放比例固定
                    imageView.setImageBitmap(Bitmap.createScaledBitmap((Bitmap) data, referImage.getDrawable().getIntrinsicWidth(), referImage.getDrawable().getIntrinsicHeight(), true));  
                    bind = true;  
                }
				else if((view instanceof TextView) && (view.getParent().getParent() instanceof RelativeLayout))
				{
					// Reached for TextViews whose grandparent is a RelativeLayout, which the casts
					// below expect to be the count text inside the tip layout; other text views
					// return false and get SimpleAdapter's plain text binding.
					TextView listtxt = (TextView) view;
					LinearLayout listtip = (LinearLayout)listtxt.getParent();
					LinearLayout listitem = (LinearLayout)listtip.getParent().getParent();
					TextView listdetail = (TextView)listitem.findViewById(R.id.listdetail);
					// A null or "0" count hides the badge and shows the detail text, which only
					// the cache row fills with its size; for example ItemCount "3" shows a badge
					// reading 3 and hides the detail.
					if(data==null || data.toString().equals("0"))
					{
						listtip.setVisibility(View.GONE);
						listdetail.setVisibility(View.VISIBLE);
					}
					else
					{
						listtip.setVisibility(View.VISIBLE);
						listtxt.setText(data.toString());
						listdetail.setVisibility(View.GONE);
					}
					bind=true;
				}
				return bind;
			}	
        });
        // The footer is added before setAdapter because older platform versions only show footers
        // added in that order.
        View footerView = View.inflate(this, R.layout.more_listview_footer, null);
        listView.addFooterView(footerView);
		listView.setAdapter(adapter);
        // 监听ListView单击事件
        listView.setOnItemClickListener(new ItemClickListener());
        // 如果ListView不为空
        if(listView.getAdapter() != null){
        	logoutButton = (Button)this.findViewById(R.id.btn_more_logout);
	        // 注销按钮
	        logoutButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Built on the parent activity, as every dialog in this class is, since this
					// activity is embedded in an activity group.
					AlertDialog.Builder builder = new AlertDialog.Builder(MoreItemListActivity.this.getParent());
					builder.setTitle(R.string.alert_title);
					builder.setMessage(R.string.logout_confirm);
					builder.setPositiveButton(R.string.alert_sure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 保存登录信息
							
							LZApplication.getInstance().getSpUtil().setLoggedIn(false);
							// 登出服务器
							new DateService().logout(MoreItemListActivity.this);
			    			// 发送通知广播
			    			Intent intent = new Intent();
			    			// NotificationBroadcast starts NotificationService for any action
			    			// other than its cancel and receive-message ones, so this action falls
			    			// into that branch there.
			    			intent.setAction("custom.dradalio.oa.notifcation.start");
			    			MoreItemListActivity.this.sendBroadcast(intent); 
							// 转至登录页面
							Intent loginIntent = new Intent(MoreItemListActivity.this, LoginActivity.class);
							loginIntent.putExtra("mode", "reload");
							MoreItemListActivity.this.startActivity(loginIntent);
							MoreItemListActivity.this.finish();
						}
					});
					builder.setNegativeButton(R.string.alert_cancle, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setCancelable(false);
					builder.create();
					builder.show();
				}
	        });
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The title bar and its buttons belong to the grandparent: this activity sits in
		// MoreGroupActivity, whose own parent holds the title view, as that class's getParent
		// lookup shows.
		titleView = (TextView)this.getParent().getParent().findViewById(R.id.title_text);
		titleView.setText("更多");
		Button btnRefresh = (Button)this.getParent().getParent().findViewById(R.id.btn_refresh);
		btnRefresh.setVisibility(View.GONE);
		Button logoutbtn = (Button)this.getParent().getParent().findViewById(R.id.btn_logout);
		// getThemeParameter yields a drawable resource id here; the same call supplies the fixed
		// rows' icons.
		logoutbtn.setBackgroundDrawable(getResources().getDrawable(SoftParameterReader.getThemeParameter("btn_back", this)));
		logoutbtn.setVisibility(View.GONE);
		try 
		{
			// Refreshes the app badge with the undone count; any Throwable, including network
			// failures, is only logged, so resuming never fails on it.
			AppStateReporter.setBadgeCount(this, new DateService().getUndoCount(this));
		} catch (Throwable e) 
		{
			Log.e("MoreItemListActivity", String.valueOf(e.getMessage()));
		}
	
	}
	
	@Override
	public void onBackPressed() {
	super.onBackPressed();
	};
	
	private final class  ItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,long l){
        	HashMap<String, Object> map = (HashMap<String, Object>)((ListView)parent).getItemAtPosition(position);
        	// ItemType is stored as an Integer but read back through its string form.
        	int itemType = Integer.parseInt(map.get("ItemType").toString());
        	String menuName = map.get("ItemMenuName").toString();
        	String itemUrl = map.get("ItemUrl").toString();
        	String siteUrl = map.get("ItemSiteUrl").toString();
        	//对于点击后依然还有菜单的未读数量，应该减少提醒数
        	//取出对应的角标提醒
        	v.findViewById(R.id.list_tabtip_linear).setVisibility(View.GONE);
        	// Recording the clicked index in MainTabActivity.listTip keeps its badge hidden later,
        	// because loadMenuItems skips count matching for listed indexes. Fixed rows have an
        	// empty index, so "" is added once on the first such click.
        	String index = map.get("ItemIndex").toString();
        	if(!MainTabActivity.listTip.contains(index))
        		MainTabActivity.listTip.add(index);
        	// Types as assigned in loadMenuItems: 1 update check, 2 server menu, 3 about, 4
        	// settings, 5 clear cache, 6 personal info.
        	switch(itemType){
        	case 1:
        		checkForUpdate();
        		break;
        	case 2:
        		titleView.setText(menuName);
        		try{
        			//用外部浏览器打开
	    			if(siteUrl.trim().toLowerCase().indexOf("openurl:")==0)
	    			{
	    				// The prefix test is case-insensitive and must match at position 0. For
	    				// "OpenUrl:mailto:..." the 8-character prefix is cut from the trimmed
	    				// original, leaving "mailto:..." with its case kept.
	    				String openUrl = siteUrl.trim().substring("openurl:".length());
	    				// A "mailto:" anywhere in the rest goes to a chooser of mail apps;
	    				// anything else is opened in the stock browser, named by explicit class.
	    				if(openUrl.toLowerCase().indexOf("mailto:")>=0)//邮件
	    				{
	    					Uri uri = Uri.parse(openUrl);
	    					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
	    					MoreItemListActivity.this.startActivity(Intent.createChooser(it, "请选择邮件类应用"));
	    				}
	    				else {
	    					String action = "android.intent.action.VIEW";  
	    					Intent intent = new Intent(action, Uri.parse(openUrl));
	    					intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");	
	    					MoreItemListActivity.this.startActivity(intent);
	    				}
	    				
	    				// Returns so no in-group page opens; if launching throws, the empty catch
	    				// lets the item fall through to the in-group web view below.
	    				return;
	    			}
	    		} catch(Exception e) {}
        		// ItemUrl holds the menu's ID code rather than an address, and it goes out as
        		// htmlUrl alongside the menu's Url as siteUrl.
        		Intent intent = new Intent(MoreItemListActivity.this, WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		intent.putExtra("htmlUrl", itemUrl);
        		intent.putExtra("siteUrl", siteUrl);
    			intent.putExtra("couldLogOut", "0");
    			//由MoreGroupActivity过来
    			intent.putExtra("fromactivitygroup","1");
    			// Replaces the group's content with the web view's window, so the page appears
    			// inside the More tab and not as a separate screen.
    			Window window = MoreGroupActivity.group.getLocalActivityManager().startActivity("SecondActivity", intent);
    			View view = window.getDecorView();
    			MoreGroupActivity.group.setContentView(view);
        		break;
        	case 3:
        		titleView.setText(menuName);
        		Intent aboutIntent = new Intent(MoreItemListActivity.this, SoftAboutActivity.class);
                MoreItemListActivity.this.startActivity(aboutIntent);
        		break;
        	case 4:
        		Intent paramIntent = new Intent(MoreItemListActivity.this, SoftParameterSetActivity.class);
                MoreItemListActivity.this.startActivity(paramIntent);
        		break;
        	case 5:
        		AlertDialog.Builder cleanbuilder = new AlertDialog.Builder(MoreItemListActivity.this.getParent());
				cleanbuilder.setTitle(R.string.alert_title);
				cleanbuilder.setMessage(R.string.clean_cache);
				cleanbuilder.setPositiveButton(R.string.alert_sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//删除文件
						System.out.println("文件路径："+cacheDir);
						try {
							//删除缓存文件
							NetUtil.clearWebCache(MoreItemListActivity.this);
							// Clears the WebView cache, then recursively removes the contents of
							// cacheDir and, once it is empty, the folder itself. An IOException
							// skips the rebuild and success dialog and is only logged.
							deleteFolderFile(cacheDir, true);
							cacheSize="0B";
							// Runs onCreate again to rebuild items and the adapter; loadMenuItems
							// then recomputes cacheSize from the cleared folder, replacing the
							// "0B" set above.
							MoreItemListActivity.this.onCreate(null);
							AlertDialog.Builder builder = new AlertDialog.Builder(MoreItemListActivity.this.getParent());
							builder.setTitle(MoreItemListActivity.this.getString(R.string.alert_title));
							builder.setMessage(MoreItemListActivity.this.getString(R.string.clean_OK));
							builder.setPositiveButton(MoreItemListActivity.this.getString(R.string.alert_sure), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.setCancelable(false);
							builder.create();
							builder.show();
						} catch (IOException e) {
							e.printStackTrace();
							Log.e("MoreItemListActivity", e.getMessage());
							System.out.println("清除缓存失败");
						}
						
						
					}
				});
				cleanbuilder.setNegativeButton(R.string.alert_cancle, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				cleanbuilder.setCancelable(false);
				cleanbuilder.create();
				cleanbuilder.show();
        		break;
        	case 6:

        		// Same in-group page launch as type 2, but without the external-link check, and
        		// with fromActivityName set to "openwebview". The placeholders in its siteUrl are
        		// passed exactly as written.
        		Intent intentperson = new Intent(MoreItemListActivity.this, WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		intentperson.putExtra("htmlUrl", itemUrl);
        		intentperson.putExtra("siteUrl", siteUrl);
        		intentperson.putExtra("couldLogOut", "0");
        		//由MoreGroupActivity过来
        		intentperson.putExtra("fromactivitygroup","1");
        		intentperson.putExtra("fromActivityName","openwebview");
        		
        		
        		Window windowperson= MoreGroupActivity.group.getLocalActivityManager().startActivity("SecondActivity", intentperson);
        		View viewperson = windowperson.getDecorView();
        		MoreGroupActivity.group.setContentView(viewperson);
        		
            		break;
        	}
        }
	}
	
	/**
	 * 删除文件夹
	 * @param filePathAndName String、文件夹路径及名称
	 * @param isdeleteFolder boolean 是否删除文件夹
	 * @throws IOException 
	 */
	public void deleteFolderFile(String filePathAndName,boolean isdeleteFolder) throws IOException{
		// Children are visited first with deletion on, so files go and subfolders are removed once
		// emptied. A folder that still holds something, for example a file that could not be
		// deleted, stays. An empty or null path does nothing.
		Boolean isEmptyFolder=false;
		if(!TextUtils.isEmpty(filePathAndName)){
			File file=new File(filePathAndName);
			File[] filelist;
			if(file.isDirectory()){
				filelist=file.listFiles();
				for(int i=0;i<filelist.length;++i){
					deleteFolderFile(filelist[i].getAbsolutePath(), true);
				}
			}

			// With isdeleteFolder false, only the contents are processed and the starting path
			// itself is kept.
			if(isdeleteFolder){
				if(!file.isDirectory()){
					file.delete();
				}else{
					// Listed again after the recursive pass, so the folder is deleted only if that
					// pass left it empty.
					isEmptyFolder=file.listFiles().length==0;
				}
				//删除空文件夹
				if(isEmptyFolder){
					file.delete();
				}
			}
		}
	}
	
	/**
	 * 检查更新
	 */
	private void checkForUpdate(){
		// If checkUpdate reports a newer version the user is prompted; otherwise a dialog says the
		// app is current. Any Throwable is logged and shows no dialog.
		UpdateService updateService = new UpdateService(this,this.getParent());
		try{
			if(updateService.checkUpdate()){
				updateService.promptUpdate();
	        }
			else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
				builder.setTitle(this.getString(R.string.update_msg_title));
				builder.setMessage(this.getString(R.string.update_msg_isnewest));
				builder.setPositiveButton(this.getString(R.string.alert_sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setCancelable(false);
				builder.create();
				builder.show();
			}
		} catch (Throwable e)
		{
			Log.e("MoreItemListActivity", e.getMessage());
		}
	}
	
	private void loadMenuItems() {
		MenuLoader loader = new MenuLoader(this);
		// 加载菜单
		HashMap<String, Object> menus = null;
		// If the fetch fails, menus stays null, the loop below stops at once, and only the fixed
		// rows are added.
		try {
			menus = loader.getOtherMenus();
		} catch (Throwable e) {
			Log.e("MoreItemListActivity", e.getMessage());
		}
		// 获取待办、通知等信息
		String loginId = LoginActivity.LoginUser.getLoginId();
		// Falls back to the login id saved at registration when the current user has none.
		if(TextUtils.isEmpty(loginId))
		{
			SharedPreferences spf = getSharedPreferences("custom_regist_info", MODE_PRIVATE);
	        loginId = spf.getString(LZApplication.SP_QRCODE_LOGINID, "");
		}
        // The user id and login id go in the query string; the reply is parsed as a JSON map of
        // per-menu counts.
        String url = DateService.baseUrl + getString(R.string.url_service) + "?handlertype=date_notify&requesttype=badgesql&userid=" + LoginActivity.LoginUser.getUserId() + "&tokenid=" + loginId;
        
        HashMap<String, Object> tipCounts = null;
    	try {
    		tipCounts = new DateService().fetchJson(url);
    	} catch (Throwable e) {
    		Log.e("MoreItemListActivity", String.valueOf(e.getMessage()));
			e.printStackTrace();
    	}
		//从第5个开始向下加载
		int i = 4;
		// Server menus are keyed by their index as a string, starting at "4". The loop stops at
		// the first missing key, so keys "4", "5" and "7" add two rows and "7" is never read.
		while(true)
		{		
			if(menus != null && menus.containsKey(i+"")){
				// 菜单名称
				String name = ((HashMap<String, Object>)menus.get(i+"")).get("Name").toString();
				// 菜单标题
				String tabTitle = ((HashMap<String, Object>)menus.get(i+"")).get("TabTitle").toString();
				// 菜单图标
				String imgUrl = DateService.baseUrl + ((HashMap<String, Object>)menus.get(i+"")).get("TabIcon").toString();
				// 菜单代码
				String code = ((HashMap<String, Object>)menus.get(i+"")).get("ID").toString();
				// 加载图片
				Bitmap img = null;
				try {
					img = loader.loadBitmap(imgUrl);
				} catch (Exception e) {
					Log.e("MoreItemListActivity", String.valueOf(e.getMessage()));
				}
				
				String menuUrl = ((HashMap<String, Object>)menus.get(i+"")).get("Url").toString();
				// 生成点击项
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ItemImage", img);
				map.put("ItemMenuName", name);				
				map.put("ItemTitle", tabTitle);
				// The menu's ID code is stored under ItemUrl and its Url under ItemSiteUrl; the
				// click listener sends them as htmlUrl and siteUrl.
				map.put("ItemUrl", code);
				map.put("ItemSiteUrl", menuUrl);
				//其他菜单
				map.put("ItemType", 2);
				map.put("ItemCount", "0");
				map.put("ItemIndex", i+"");
				//判断是否数据处理出错，或者本地有缓存
				if(null!=tipCounts&&!MainTabActivity.listTip.contains(i+""))
					for(Map.Entry<String, Object> entry:tipCounts.entrySet()){
						// Counts are attached only when the fetch succeeded and the row was not
						// clicked earlier. Every entry except "Other" is compared by MenuId, and a
						// later match overwrites an earlier one.
						if(entry.getKey().equals("Other"))
							continue;
						HashMap<String, Object> tipCount = (HashMap<String, Object>)entry.getValue();
						String menuId = tipCount.get("MenuId").toString();
						String count = tipCount.get("Count").toString();
						if(code.equals(menuId))
						{
							map.put("ItemCount", count);
						}
					}
				try {
					// A Url of "hidden", in any case and with surrounding spaces, keeps the row
					// out of the list; if this check throws, the row is added anyway.
					if(!menuUrl.trim().toLowerCase().equals("hidden"))
					{
						// 将菜单项添加到列表
						items.add(map);
					}

				}catch (Exception e)
				{
					// 将菜单项添加到列表
					items.add(map);
				}
			}else{
				break;
			}
			i++;
		}
		// 生成点击项
		HashMap<String, Object> settingMap = new HashMap<String, Object>();		
		// Fixed rows follow the server menus in this order: settings, personal info, clear cache,
		// update check, about. Their icons are theme resource ids, which the default binding
		// handles.
		settingMap.put("ItemImage", SoftParameterReader.getThemeParameter("icon_set", this));
		settingMap.put("ItemMenuName", "设置");
		settingMap.put("ItemTitle", "设置");
		settingMap.put("ItemCount", "0");
		settingMap.put("ItemIndex", "");	
		settingMap.put("ItemUrl", ""); 
		settingMap.put("ItemSiteUrl", "");
		// The settings row is added only while client push is not closed.
		settingMap.put("ItemType", 4);
		// 将菜单项添加到列表
		if(!LZApplication.getInstance().getSpUtil().isCloseClientPush())
			items.add(settingMap);
				
		// 生成点击项
		HashMap<String, Object> personInfoMap = new HashMap<String, Object>();		
		personInfoMap.put("ItemImage", SoftParameterReader.getThemeParameter("icon_user", this));
		personInfoMap.put("ItemMenuName", "个人信息");
		personInfoMap.put("ItemTitle", "个人信息");
		personInfoMap.put("ItemCount", "0");
		personInfoMap.put("ItemIndex", "");	
		personInfoMap.put("ItemUrl", ""); 
		// Relative page path whose brace placeholders for device, app and user values are passed
		// unchanged as siteUrl.
		personInfoMap.put("ItemSiteUrl", "/System/Mobile/WebUI/MExpandindex.aspx?ExpandCode=Mobile_PersonalInfo&title=个人信息&appdevicecode={appdevicecode}&appdevicetype={appdevicetype}&appid={appid}&appversion={appversion}&ID={UserID}");
		personInfoMap.put("ItemType", 6);
		personInfoMap.put("ItemCount", "0");
		// 将菜单项添加到列表
		items.add(personInfoMap);
		/**-----------计算应用缓存大小-------- */
		cacheSize=FileSizeFormatter.getFormattedSize(cacheDir);
		// 生成点击项
		HashMap<String, Object> cacheMap = new HashMap<String, Object>();		
		cacheMap.put("ItemImage", SoftParameterReader.getThemeParameter("mobile_default_icon_5_n", this));
		cacheMap.put("ItemMenuName", "清理缓存");
		cacheMap.put("ItemTitle", "清理缓存");
		cacheMap.put("ItemCount", "0");
		cacheMap.put("ItemIndex", "");	
		cacheMap.put("ItemUrl", ""); 
		cacheMap.put("ItemSiteUrl", "");	
		// Only the cache row sets ItemSize; the binder shows it because this row's count is "0".
		cacheMap.put("ItemSize", cacheSize);
		cacheMap.put("ItemType", 5);
		// 将菜单项添加到列表
		items.add(cacheMap);	
		
		// 检查更新
		HashMap<String, Object> updateMap = new HashMap<String, Object>();
		updateMap.put("ItemImage", SoftParameterReader.getThemeParameter("icon_checkversion", this));
		updateMap.put("ItemMenuName", this.getString(R.string.update_list_title));
		updateMap.put("ItemTitle", this.getString(R.string.update_list_title));
		updateMap.put("ItemCount", "0");
		updateMap.put("ItemIndex", "");
		updateMap.put("ItemUrl", "");
		updateMap.put("ItemSiteUrl", "");
		updateMap.put("ItemType", 1);
		items.add(updateMap);
		// 生成点击项
		HashMap<String, Object> aboutMap = new HashMap<String, Object>();		
		aboutMap.put("ItemImage", SoftParameterReader.getThemeParameter("icon_about", this));
		aboutMap.put("ItemMenuName", "关于");
		aboutMap.put("ItemTitle", "关于");
		aboutMap.put("ItemCount", "0");
		aboutMap.put("ItemIndex", "");	
		aboutMap.put("ItemUrl", ""); 
		aboutMap.put("ItemSiteUrl", "");
		aboutMap.put("ItemType", 3);
		// 将菜单项添加到列表
		items.add(aboutMap);
	}
}
