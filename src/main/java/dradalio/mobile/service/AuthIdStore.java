/*
 * Returns a device authentication ID that survives restarts: if registoa.aa exists it is read
 * back, otherwise an ID from generateAuthId joined to a random UUID by a separator character is
 * written and returned. The file is first looked for in /sdcard/leading/files/ when external
 * storage is mounted, else in the app files folder; when it is not found there,
 * StoragePaths.getAttachmentsDir is used for both the second existence check and the write.
 */
package dradalio.mobile.service;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.UUID;

import dradalio.mobile.main.R;
import dradalio.mobile.util.StoragePaths;

public class AuthIdStore {
	private Context context;
	public AuthIdStore(Context context) {
		this.context=context;
	}
	
	public String loadOrCreateAuthId()
	{
		String path="";
		File file=null;
		// reg becomes 1 only when registoa.aa already exists at this first path; any exception
		// here leaves it 0.
		int reg=0;	
		try{
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){//判断sd卡是否存在
		path="/sdcard/leading/files/";
		}
		else
		{
			path=context.getFilesDir().toString()+"/";    
		}
		String filePath=path+"registoa.aa";
		file=new File(filePath);
		if(file.exists()==true){
			reg=1;
		}
		}
		catch(Exception e){}
		if(reg==0)
		{
			path=StoragePaths.getAttachmentsDir(context);
		}
			//定义文件保存的路径
		File authIdDir = new File(path);  
		//认证ID文件
		path=path+"registoa.aa"; 
		File authIdFile = new File(path);
		StringBuilder result = new StringBuilder();
		String authId="";
		if(authIdFile.exists()){
			FileInputStream in;
			BufferedReader reader=null;
			try {
				in = new FileInputStream(authIdFile);
			
			if(in!=null)
			{
				InputStreamReader isr=new InputStreamReader(in);
				reader=new BufferedReader(isr);
			}
			String line=null;
            while((line=reader.readLine())!=null){
            	result.append(result.length()==0?line:"\n"+line);
            }
            //关闭InputStream流
        	in.close();
        	authId=result.toString();
        	} catch (Exception e) {
        			// On a read error, the lines read so far are still returned.
        			authId=result.toString();
        			Toast.makeText(context, "认证ID读取失败", Toast.LENGTH_LONG).show();
        	}
		}
		else
		{
			String id=generateAuthId();
			//随机UUID
			String ran = UUID.randomUUID().toString().trim();
			authId=id+"〨"+ran;	
			try{
			//如果文件夹不存在，创建文件夹
			if(!authIdDir.exists()){
				authIdDir.mkdirs();
			}
			FileOutputStream out=new FileOutputStream(path); 
    		out.write(authId.getBytes());
    		out.close();
			}
			catch (Exception e)
			{
				
				// If saving fails, the new ID is still returned but not stored, so the next call
				// generates a different one.
				Toast.makeText(context, "认证ID保存失败", Toast.LENGTH_LONG).show();
			}
		}
		
		return authId;
	}

	/**
	 * 生成设备认证ID
	 */
	public String generateAuthId() {
		String id = context.getString(R.string.app_id);
		String model = Build.MODEL.replaceAll("\\s*", "");
		model = model.equals("")?"Android":model;
		
		// num is 0 to 999999; values below 100000 get 1000000 added, e.g. 42 becomes 1000042, so
		// numStr always has six or seven digits.
		int num =   (int) (1000000 * Math.random());  
		if(num < 100000) {
			num +=1000000;
		}  
		String numStr = String.valueOf(num);

		return new StringBuilder(id).append("_").append(model).append("_").append(numStr).toString(); 
	}
}
