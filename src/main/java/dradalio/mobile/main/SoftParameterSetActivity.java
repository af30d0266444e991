/*
 * Builds a settings screen whose list rows open dialogs that edit notification and theme
 * preferences kept in the private SharedPreferences file custom_soft_parameter. onCreate fills
 * itemList through loadItems, binds it to the ListView with a SimpleAdapter whose ViewBinder
 * adjusts each row's views, and sends row taps through ItemClickListener, which branches on the
 * row's ItemType. Each dialog reads the current value from the preferences, writes the user's
 * choice back with commit and, for the notification settings, sends the
 * custom.dradalio.oa.notifcation.start broadcast so a receiver can pick up the change. One branch
 * instead launches RegistActivity in unbind mode with data read from a second preferences file,
 * custom_regist_info.
 */
package dradalio.mobile.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import dradalio.mobile.main.common.LZApplication;
import dradalio.mobile.service.SoftParameterReader;

public class SoftParameterSetActivity extends BaseActivity{
	/**
	 * Static handle to the activity, assigned in onCreate to the most recently created instance.
	 */
	public static SoftParameterSetActivity _Instance = null;
	
	private ListView listView;
	
	/**
	 * Row data for the adapter: ItemTitle, ItemDescription, ItemImg and ItemCheckBox are bound to
	 * views, while ItemType is read only by ItemClickListener to choose the action.
	 */
	ArrayList<HashMap<String, Object>> itemList;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because the platform refuses window
		// features once content has been added, so these two calls cannot be swapped.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.softparaset);
		_Instance = this;
    	//导入本地配置参数
		ImageView img = (ImageView) findViewById(R.id.paraset_title_bg);
		// getThemeParameter returns a drawable resource id for the key, so the title background
		// follows the configured theme.
		img.setBackgroundDrawable(this.getResources()
				.getDrawable(SoftParameterReader.getThemeParameter("title_bg", this)));
    	//获取控件     	
    	Button btnBack = (Button) findViewById(R.id.btn_paraset_back);
		btnBack.setBackgroundDrawable(getResources().getDrawable(SoftParameterReader.getThemeParameter("btn_back", this)));
    	
    	//注册监听事件 
    	btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	onBackPressed();
            }
    	});
    	
    	//初始化listView
    	listView = (ListView) this.findViewById(R.id.soft_listview);
		// The list must exist and be filled before the adapter is built, because SimpleAdapter
		// reads rows from this same list object.
		itemList = new ArrayList<HashMap<String,Object>>();
		
		loadItems();
		
		// The from and to arrays pair by index, so ItemTitle goes to soft_itemtitle,
		// ItemDescription to soft_itemdescription, ItemImg to soft_itemimg and ItemCheckBox to
		// soft_checkbox; reordering one array without the other mixes up the bindings.
		SimpleAdapter adapter = new SimpleAdapter(this,itemList,
				R.layout.softparaset_listitem,
				new String[]{"ItemTitle", "ItemDescription", "ItemImg", "ItemCheckBox"},
				new int[]{R.id.soft_itemtitle, R.id.soft_itemdescription, R.id.soft_itemimg, R.id.soft_checkbox});
		adapter.setViewBinder(new SimpleAdapter.ViewBinder(){
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				// Returning true tells SimpleAdapter the view is fully bound; false lets its
				// default binding run as well, so text views still receive their text and the
				// image view its resource id.
				boolean result = false;
				// CheckBox is tested before TextView because CheckBox is a TextView subclass; with
				// the order reversed the checkbox branch could never run.
				if(view instanceof CheckBox){
					// Only a "1" or "0" value turns a row into a checkbox row: the image is
					// hidden, the checkbox shown and checked for "1". Rows from loadItems carry ""
					// here, so they keep their image and the adapter's default binding just sets
					// empty text on the checkbox.
					if(data.toString() == "1" || data.toString() == "0")
					{
						CheckBox checkBox = (CheckBox)view;
						LinearLayout layout = (LinearLayout) view.getParent();
						View img = layout.findViewById(R.id.soft_itemimg);
						img.setVisibility(View.GONE);
						view.setVisibility(View.VISIBLE);
						checkBox.setText("");
						if(data.toString() == "1")
							checkBox.setChecked(true);
						else
							checkBox.setChecked(false);					
						// A tap on the checkbox itself has already toggled it before this listener
						// runs, so it passes "checkbox" to stop onCheckBoxChanged from toggling a
						// second time.
						view.setOnClickListener(new View.OnClickListener() {							
							@Override
							public void onClick(View v) {
								onCheckBoxChanged((CheckBox)v, "checkbox");
							}
						});

						result = true;
					}
				}
				else if(view instanceof TextView){
					// An empty string hides the view so a blank title or description takes no
					// space; since result stays false, the adapter still sets the text afterwards.
					if(data.toString().equals(""))
					{
						view.setVisibility(View.GONE);
					}
					else
					{
						view.setVisibility(View.VISIBLE);
					}
				}
				
				return result;
			}
		});  
		listView.setAdapter(adapter);	
		listView.setOnItemClickListener(new ItemClickListener());
    }

	/**
	 * Builds the two rows shown: notification mode with ItemType 4 and check interval with
	 * ItemType 2; these numbers must match the cases in ItemClickListener.
	 */
	private void loadItems()
	{
		HashMap<String, Object> modeItem = new HashMap<String, Object>();
		modeItem.put("ItemTitle", getString(R.string.soft_para_setnotification_mode));
		modeItem.put("ItemDescription", getString(R.string.soft_para_setnotification_mode_des));
		modeItem.put("ItemImg", R.drawable.parameter_set);
		modeItem.put("ItemCheckBox", "");
		modeItem.put("ItemType", 4);
		itemList.add(modeItem);
		
		HashMap<String, Object> intervalItem= new HashMap<String, Object>();
		intervalItem.put("ItemTitle", getString(R.string.soft_para_setnotification_title));
		intervalItem.put("ItemDescription", getString(R.string.soft_para_setnotification_title_des));
		intervalItem.put("ItemImg", R.drawable.parameter_set);
		intervalItem.put("ItemCheckBox", "");
		intervalItem.put("ItemType", 2);
		itemList.add(intervalItem);
	}

	//返回按键事件
	@Override
	public void onBackPressed() {
		// The title bar back button also calls this, so both ways of leaving the screen behave the
		// same.
		super.onBackPressed();
	}
	
	private final class ItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id)
		{
			ListView listView = (ListView) adapterView;
			@SuppressWarnings("unchecked")
			HashMap<String, Object> map = (HashMap<String, Object>) listView
					.getItemAtPosition(position);
			// ItemType is stored as an Integer and read back through toString, so a row without a
			// numeric ItemType would throw here.
			int itemType = Integer.parseInt(map.get("ItemType").toString());
			String title = map.get("ItemTitle").toString();
			
			// Branches on the row type: 1 toggles a checkbox, 2 edits the check interval, 3 picks
			// a theme, 4 picks the notification mode, 5 opens registration, and other values do
			// nothing. For example, tapping the second row from loadItems gives type 2 and opens
			// showCheckIntervalDialog with that row's title.
			switch (itemType) {
			//checkbox
			case 1:
				// Tapping the row does not toggle its checkbox, so the handler finds the checkbox
				// in the tapped row and passes "list" to have onCheckBoxChanged toggle it.
				CheckBox checkBox = (CheckBox)view.findViewById(R.id.soft_checkbox);
				onCheckBoxChanged(checkBox,"list");
				break;
			//notification check interval
			case 2:
				showCheckIntervalDialog(title);
				break;
			//theme
			case 3:
				showThemeDialog(title);
				break;
			//notification mode
			case 4:
				showNotifyModeDialog(title);
				break;
			case 5:
				openRegistActivity();
				break;

			default:
				break;
			}
		}
		
	}
	
	/**
	 * Toggles the checkbox unless the tap came from the checkbox itself, then shows the new state
	 * in the row's description, stores it as notifyIsStart and broadcasts the change.
	 */
	private void onCheckBoxChanged(CheckBox checkBox, String touchType)
	{
		if(!touchType.equals("checkbox"))
		{
			if(checkBox.isChecked())
				checkBox.setChecked(false);
			else
				checkBox.setChecked(true);
		}
		
		// Climbs two levels from the checkbox, so the row layout must place it two levels below a
		// LinearLayout that also holds soft_itemdescription; any other nesting makes the cast or
		// the lookup fail.
		LinearLayout layout = (LinearLayout) checkBox.getParent().getParent();
		TextView textView =(TextView)layout.findViewById(R.id.soft_itemdescription);
		// The description is rebuilt from the base string plus a suffix for the new state,
		// overwriting the text the adapter set.
		textView.setText(getString(R.string.soft_para_setnotification_isuser_des) + 
				(checkBox.isChecked() ? "(已打开)" : "(已关闭)"));
		
		SharedPreferences appSharedPreferences = getSharedPreferences("custom_soft_parameter",
				MODE_PRIVATE);
		SharedPreferences.Editor appEditor = appSharedPreferences.edit();
		appEditor.putBoolean("notifyIsStart",checkBox.isChecked());
		// commit writes synchronously, so the new value is stored before the broadcast goes out
		// and a receiver reading the preferences sees it.
		appEditor.commit();
		Intent broadcast=new Intent();  
		broadcast.setAction("custom.dradalio.oa.notifcation.start");  
		sendBroadcast(broadcast);
	}
	
	private void showNotifyModeDialog(String title)
	{
		
		AlertDialog.Builder builder = new AlertDialog.Builder(SoftParameterSetActivity.this);
		builder.setTitle(title); 
		
		SharedPreferences appSharedPreferences = getSharedPreferences("custom_soft_parameter",
				MODE_PRIVATE);
		 
		 // notifyPushMode is kept as a string "0", "1" or "2" that doubles as the preselected
		 // index into items; the default resource string must also parse as an integer or parseInt
		 // throws and the dialog never opens.
		 int whichIsChecked = Integer.parseInt(appSharedPreferences
				                 .getString("notifyPushMode", getString(R.string.soft_para_setnotification_defaultMode)));
		
		// The order of these labels must match the stored codes, since index 0 is saved as "0",
		// index 1 as "1" and index 2 as "2".
		final String[] items = new String[]{"不提醒","提醒一次","持续提醒"};
		builder.setSingleChoiceItems(items, whichIsChecked, new DialogInterface.OnClickListener() {  
		    @Override  
		    public void onClick(DialogInterface dialog, int which) { 
		        
		    	SharedPreferences.Editor appEditor = getSharedPreferences("custom_soft_parameter",
		    			MODE_PRIVATE).edit();
		    	switch (which) {
				case 0:
					appEditor.putString("notifyPushMode", "0");
					break;
				case 1:
					appEditor.putString("notifyPushMode", "1");
					break;
				case 2:
					appEditor.putString("notifyPushMode", "2");
					break;

				default:
					appEditor.putString("notifyPushMode", "2");
					break;
				}
		    	
		    	// Choosing index 1 also resets a per-user key to "0"; with a user id of u1 the key
		    	// written is u1_notifyPush_time.
		    	if(which==1){
		    		//user info
			    	String userId = LZApplication.getInstance().getSpUtil().getUserId();
			    	appEditor.putString(userId + "_notifyPush_time", "0");
			    	appEditor.commit();
		    	}
		    	
				appEditor.commit();
				
				//通知服务已更改
				Intent broadcast=new Intent();  
				broadcast.setAction("custom.dradalio.oa.notifcation.start");  
				sendBroadcast(broadcast); 

		        // Tapping a single-choice item does not close the dialog by itself, so it is
		        // dismissed explicitly after saving.
		        dialog.dismiss();  
		    }  
		});  
		
		builder.setNegativeButton(getString(R.string.alert_cancle), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.create().show();
	}
	
	//弹出编辑框
	private void showCheckIntervalDialog(String title)
	{
		// Shows an interval editor with a free-text field and four presets, 5, 10, 30 and 60. A
		// stored value of "30" opens with the third radio checked, while "15" opens with every
		// radio unchecked and 15 in the field.
		AlertDialog.Builder dialog = new AlertDialog.Builder(SoftParameterSetActivity.this);
		LayoutInflater inflater = LayoutInflater.from(SoftParameterSetActivity.this);
        final View dialogView = inflater.inflate(R.layout.soft_notify_dialog, null);
        
        SharedPreferences appSharedPreferences = getSharedPreferences("custom_soft_parameter",
				MODE_PRIVATE);
		String dialogTextEdit = appSharedPreferences
				                 .getString("notifyCheckInterval", getString(R.string.soft_para_setnotification_defaultTime));
        final EditText text = (EditText)dialogView.findViewById(R.id.soft_notify_edit);
        final TextView alert = (TextView)dialogView.findViewById(R.id.soft_notify_alert);
    	text.setText(dialogTextEdit);
    	alert.setVisibility(View.GONE);
    	
        RelativeLayout select1layout = (RelativeLayout)dialogView.findViewById(R.id.soft_notify_edit_select1_relativelayout);
        final RadioButton radio1 = (RadioButton)dialogView.findViewById(R.id.radio_select1);
        RelativeLayout select2layout = (RelativeLayout)dialogView.findViewById(R.id.soft_notify_edit_select2_relativelayout);
        final RadioButton radio2 = (RadioButton)dialogView.findViewById(R.id.radio_select2);
        RelativeLayout select3layout = (RelativeLayout)dialogView.findViewById(R.id.soft_notify_edit_select3_relativelayout);
        final RadioButton radio3 = (RadioButton)dialogView.findViewById(R.id.radio_select3);
        RelativeLayout select4layout = (RelativeLayout)dialogView.findViewById(R.id.soft_notify_edit_select4_relativelayout);
        final RadioButton radio4 = (RadioButton)dialogView.findViewById(R.id.radio_select4);
        
        // All radios are cleared first so that at most one is checked, and only when the stored
        // text exactly matches a preset.
        radio1.setChecked(false);
        radio2.setChecked(false);
        radio3.setChecked(false);
        radio4.setChecked(false);
        
        if(dialogTextEdit.equals("5")) {
        	radio1.setChecked(true);
        }
        if(dialogTextEdit.equals("10")) {
        	radio2.setChecked(true);
        }
        if(dialogTextEdit.equals("30")) {
        	radio3.setChecked(true);
        }
        if(dialogTextEdit.equals("60")) {
        	radio4.setChecked(true);
        }
        
        dialog.setTitle(title); 
        dialog.setView(dialogView);
        dialog.setPositiveButton(getString(R.string.alert_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            	// 通过mShowing变量控制对话框：输入合法时设为true让对话框关闭，否则设为false保持显示
				// 判断输入框内容是否为非零数字
				Field field=null;
				try {
					// The mShowing field is looked up on the direct superclass of the dialog's
					// runtime class; if the lookup fails, field stays null and the later set calls
					// throw, which their catch blocks only log.
					field = dialog.getClass()
					        .getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
				} catch (Exception e1) {
					Log.e("SOFTPARAMETER", e1.getMessage());
				}
				final String value = ((EditText)dialogView.findViewById(R.id.soft_notify_edit)).getText().toString();
				try
				{
					// Any text that is not a number, and any value equal to zero, jumps to the
					// catch block. For example, "abc" and "0.0" show the alert and keep the dialog
					// open, while "15" or "2.5" is stored exactly as typed; negative numbers such
					// as "-5" pass because only zero is rejected.
					Double.parseDouble(value);
					if(Double.parseDouble(value) == 0)
						throw new Exception();
					SharedPreferences appSharedPreferences = getSharedPreferences("custom_soft_parameter",
							MODE_PRIVATE);
					SharedPreferences.Editor appEditor = appSharedPreferences.edit();
					appEditor.putString("notifyCheckInterval", value);
					appEditor.commit();
					//通知服务已经开启
					Intent broadcast=new Intent();  
					broadcast.setAction("custom.dradalio.oa.notifcation.start");  
					sendBroadcast(broadcast); 
					
					try
					{
						field.set(dialog, true);
					}
					catch(Exception e)
					{
						Log.e("SOFTPARAMETER", e.getMessage());
					}
				}
				catch(Exception ex)
				{
					((TextView)dialogView.findViewById(R.id.soft_notify_alert)).setVisibility(View.VISIBLE);
					try
					{
						// The alert made visible above stays visible for the rest of this dialog's
						// life, including a later valid attempt.
						field.set(dialog, false);
					}
					catch(Exception e)
					{
						Log.e("SOFTPARAMETER", e.getMessage());
					}
				}
			}
        });
        dialog.setNegativeButton(getString(R.string.alert_cancle),new DialogInterface.OnClickListener() {
			 
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
  
                try {  
                    // Cancel sets the flag back to true; without it, a rejected OK that left the
                    // flag false would also stop Cancel from closing the dialog.
                    Field field = dialog.getClass()  
                            .getSuperclass().getDeclaredField(  
                                    "mShowing");  
                    field.setAccessible(true);  
                    // 将mShowing变量设为true，使对话框可以正常关闭
                    field.set(dialog, true);  
                } catch (Exception e) {  

                	Log.e("SOFTPARAMETER", e.getMessage());
                }  
            }  
        });  
        
        // The row and radio listeners are attached after create() because each one dismisses
        // intervalDialog.
        final AlertDialog intervalDialog = dialog.create();  
        intervalDialog.show();
        
        // A tap on a preset row fills the field, checks only that row's radio, saves and
        // broadcasts the preset at once, and closes the dialog without needing OK.
        select1layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				text.setText("5");
	        	radio1.setChecked(true);
	        	radio2.setChecked(false);
	        	radio3.setChecked(false);
	        	radio4.setChecked(false);
	        	SharedPreferences appSharedPreferences = getSharedPreferences("custom_soft_parameter",
						MODE_PRIVATE);
				SharedPreferences.Editor appEditor = appSharedPreferences.edit();
				appEditor.putString("notifyCheckInterval", "5");
				appEditor.commit();
				//通知服务已经开启
				Intent broadcast=new Intent();  
				broadcast.setAction("custom.dradalio.oa.notifcation.start");  
				sendBroadcast(broadcast); 
				
	        	intervalDialog.dismiss();
			}
		});
        
        // Same flow as the first row, storing "10".
        select2layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				text.setText("10");
	        	radio1.setChecked(false);
	        	radio2.setChecked(true);
	        	radio3.setChecked(false);
	        	radio4.setChecked(false);
	        	SharedPreferences appSharedPreferences = getSharedPreferences("custom_soft_parameter",
						MODE_PRIVATE);
				SharedPreferences.Editor appEditor = appSharedPreferences.edit();
				appEditor.putString("notifyCheckInterval", "10");
				appEditor.commit();
				//通知服务已经开启
				Intent broadcast=new Intent();  
				broadcast.setAction("custom.dradalio.oa.notifcation.start");  
				sendBroadcast(broadcast); 
	        	
	        	intervalDialog.dismiss();
			}
		});
        
        // Same flow as the first row, storing "30".
        select3layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				text.setText("30");
	        	radio1.setChecked(false);
	        	radio2.setChecked(false);
	        	radio3.setChecked(true);
	        	radio4.setChecked(false);
	        	SharedPreferences appSharedPreferences = getSharedPreferences("custom_soft_parameter",
						MODE_PRIVATE);
				SharedPreferences.Editor appEditor = appSharedPreferences.edit();
				appEditor.putString("notifyCheckInterval", "30");
				appEditor.commit();
				//通知服务已经开启
				Intent broadcast=new Intent();  
				broadcast.setAction("custom.dradalio.oa.notifcation.start");  
				sendBroadcast(broadcast); 
	        	
	        	intervalDialog.dismiss();
			}
		});
        
        // Same flow as the first row, storing "60".
        select4layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				text.setText("60");
	        	radio1.setChecked(false);
	        	radio2.setChecked(false);
	        	radio3.setChecked(false);
	        	radio4.setChecked(true);
	        	SharedPreferences appSharedPreferences = getSharedPreferences("custom_soft_parameter",
						MODE_PRIVATE);
				SharedPreferences.Editor appEditor = appSharedPreferences.edit();
				appEditor.putString("notifyCheckInterval", "60");
				appEditor.commit();
				//通知服务已经开启
				Intent broadcast=new Intent();  
				broadcast.setAction("custom.dradalio.oa.notifcation.start");  
				sendBroadcast(broadcast); 
	        	
	        	intervalDialog.dismiss();
			}
		});
        
        // Radio buttons handle their own clicks instead of passing them to the row, so each radio
        // repeats its row's save, broadcast and dismiss steps.
        radio1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				text.setText("5");
	        	radio1.setChecked(true);
	        	radio2.setChecked(false);
	        	radio3.setChecked(false);
	        	radio4.setChecked(false);
	        	
	        	SharedPreferences appSharedPreferences = getSharedPreferences("custom_soft_parameter",
						MODE_PRIVATE);
				SharedPreferences.Editor appEditor = appSharedPreferences.edit();
				appEditor.putString("notifyCheckInterval", "5");
				appEditor.commit();
				//通知服务已经开启
				Intent broadcast=new Intent();  
				broadcast.setAction("custom.dradalio.oa.notifcation.start");  
				sendBroadcast(broadcast); 
				
	        	intervalDialog.dismiss();
			}
		});
        
        radio2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				text.setText("10");
	        	radio1.setChecked(false);
	        	radio2.setChecked(true);
	        	radio3.setChecked(false);
	        	radio4.setChecked(false);
	        	
	        	SharedPreferences appSharedPreferences = getSharedPreferences("custom_soft_parameter",
						MODE_PRIVATE);
				SharedPreferences.Editor appEditor = appSharedPreferences.edit();
				appEditor.putString("notifyCheckInterval", "10");
				appEditor.commit();
				//通知服务已经开启
				Intent broadcast=new Intent();  
				broadcast.setAction("custom.dradalio.oa.notifcation.start");  
				sendBroadcast(broadcast); 
				
	        	intervalDialog.dismiss();
			}
		});
        
        radio3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				text.setText("30");
	        	radio1.setChecked(false);
	        	radio2.setChecked(false);
	        	radio3.setChecked(true);
	        	radio4.setChecked(false);
	        	
	        	SharedPreferences appSharedPreferences = getSharedPreferences("custom_soft_parameter",
						MODE_PRIVATE);
				SharedPreferences.Editor appEditor = appSharedPreferences.edit();
				appEditor.putString("notifyCheckInterval", "30");
				appEditor.commit();
				//通知服务已经开启
				Intent broadcast=new Intent();  
				broadcast.setAction("custom.dradalio.oa.notifcation.start");  
				sendBroadcast(broadcast); 
				
	        	intervalDialog.dismiss();
			}
		});
        
        radio4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				text.setText("60");
	        	text.requestFocus();
	        	radio1.setChecked(false);
	        	radio2.setChecked(false);
	        	radio3.setChecked(false);
	        	radio4.setChecked(true);
	        	
	        	SharedPreferences appSharedPreferences = getSharedPreferences("custom_soft_parameter",
						MODE_PRIVATE);
				SharedPreferences.Editor appEditor = appSharedPreferences.edit();
				appEditor.putString("notifyCheckInterval", "60");
				appEditor.commit();
				//通知服务已经开启
				Intent broadcast=new Intent();  
				broadcast.setAction("custom.dradalio.oa.notifcation.start");  
				sendBroadcast(broadcast); 
				
	        	intervalDialog.dismiss();
			}
		});
        
        
	}
	
	/**
	 * items and values are parallel arrays, so the label at index which is saved as values[which].
	 * The second entry is preselected only when the stored theme equals Mobile_apple; any other
	 * stored or default value preselects the first. Unlike the notification dialogs, saving a
	 * theme sends no broadcast.
	 */
	private void showThemeDialog(String title)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(SoftParameterSetActivity.this);
		builder.setTitle(title); 
		
		SharedPreferences appSharedPreferences = getSharedPreferences("custom_soft_parameter",
				MODE_PRIVATE);
		 
		String theme = appSharedPreferences
				                 .getString("soft_theme", getString(R.string.soft_theme));
		final String[] items = new String[]{"蓝色","苹果灰"},
				       values = new String[]{"Mobile_blue","Mobile_apple"};
		
		int i = 0;
		if(theme.equals(values[1]))
			i = 1;
		
		builder.setSingleChoiceItems(items, i, new DialogInterface.OnClickListener() {  
		    @Override  
		    public void onClick(DialogInterface dialog, int which) {
		    	SharedPreferences.Editor appEditor = getSharedPreferences("custom_soft_parameter",
		    			MODE_PRIVATE).edit();
		    	appEditor.putString("soft_theme", values[which]);
				appEditor.commit();

		        dialog.dismiss();  
		    }  
		});  
		
		builder.setNegativeButton(getString(R.string.alert_cancle), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.create().show();
	}
	
	/* 以解绑模式打开设备注册界面 */
	private void openRegistActivity()
	{
		// Reads six strings from the registration preferences, with "" for any missing key, and
		// forwards them under the same key names along with mode set to unbind.
		SharedPreferences sharedPreferences = getSharedPreferences("custom_regist_info",
				MODE_PRIVATE);
		String appId = sharedPreferences.getString("appid", "");
    	String userId = sharedPreferences.getString("userid", "");
    	//登录显示账号
    	String loginDisplayId = sharedPreferences.getString("logindisplayid", "");
    	//登录账号
    	String loginId = sharedPreferences.getString("loginid", "");
    	//判断是谁的标示
    	String checkResult = sharedPreferences.getString("checkresult", "");
    	//login业务类型
    	String devicetype = sharedPreferences.getString("devicetype", "");
		
		Intent intent = new Intent(SoftParameterSetActivity.this, RegistActivity.class);
    	intent.putExtra("appid", appId);
    	intent.putExtra("userid", userId);
    	intent.putExtra("logindisplayid", loginDisplayId);
    	intent.putExtra("loginid", loginId);
    	intent.putExtra("checkresult", checkResult);
    	intent.putExtra("devicetype", devicetype);
    	intent.putExtra("mode", "unbind");
    	startActivity(intent);
	}
}
