/*
 * Turns an uncaught exception's stack trace into a crash record, hands it to a worker thread, and
 * blocks the crashing thread until the worker sets reported. submitRecord either posts the record,
 * together with any stored user data, as a JSON array to /cpi/crash, or saves it locally. It saves
 * locally when offline, when the Wi-Fi-only rule blocks sending, when the reply is empty or not 0,
 * and when any error occurs. After reporting, control passes to the testin handler after a
 * two-second pause, or else to the default handler captured at construction. The reported and
 * closed flags are plain fields read and written from several threads.
 */
package com.testin.agent.crash;

import android.content.Context;
import android.text.TextUtils;

import com.testin.agent.TestinUncaughtExceptionHandler;
import com.testin.agent.data.CrashManager;
import com.testin.agent.data.CrashRecord;
import com.testin.agent.model.ReportItem;
import com.testin.agent.util.AppUtils;
import com.testin.agent.util.DeviceUtils;
import com.testin.agent.util.NetUtils;
import com.testin.agent.util.RecordUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/** 异常信息捕获类
 *
 */

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
    /** 关联当前的Context对象 */
	Context context;
    /**
     * Created on first use with no locking; the context from that first call is kept, and contexts
     * passed to later calls are ignored.
     */
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;
    public static TestinUncaughtExceptionHandler testinHandler;
   
    /**
     * Set by the worker thread to release reportSync's wait loop. Nothing here resets it to false,
     * so a later uncaught exception takes the kill path.
     */
    boolean reported = false; // 报告是否已处理完成
    
    /**
     * Only reportAsync reads this; when true, it sends nothing.
     */
    boolean closed = false; // 是否关闭
    
	private CrashHandler(Context context) {
		this.context = context;
		// Captures whichever default handler exists when the singleton is first built, so that it
		// can be chained to after reporting.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

    public static CrashHandler getInstance(Context context){
        if(instance == null){
            instance = new CrashHandler(context);
        }
        return instance;
    }
	
	@Override
	public void uncaughtException(Thread t, Throwable ex) {	
		// 已经处理过报告时直接结束进程
		if(reported)
			android.os.Process.killProcess(android.os.Process.myPid());
		else
			reportSync(0, DeviceUtils.getStackTrace(ex), "");

		// The testin handler, when set, takes precedence; otherwise the original thread and
		// throwable go to the previous default handler.
		if(testinHandler != null){
			try {
				Thread.sleep(2000);
			} catch (Exception e) {
				reportException(e);
			}
			testinHandler.testinUncaughtException();
		}else if(defaultHandler != null){
			defaultHandler.uncaughtException(t, ex);
		}
	}
            
	void submitRecord(CrashRecord record){
        try{
		ReportItem data = new ReportItem();
		CrashManager crashManager = new CrashManager(context);
		ReportItem user = crashManager.getUserData();
		
		// Example: network up, not on Wi-Fi, reportOnlyWifi true gives !(false || false), which is
		// true, so the record is saved rather than sent.
		if(!NetUtils.isNetworkAvailable(context) || !(DeviceUtils.isWifi() || !AgentState.config.isReportOnlyWifi())){
			RecordUtils.saveRecord(context, record);
			reported = true;
			return;
		}
		
		// Type 10 is sent as "submit" and 11 as "exception". Any other type leaves data's type and
		// content unset, and a non-numeric type throws, so the catch block saves the record.
		switch(Integer.valueOf(record.getType())){
		case 10:
			data.setType("submit");
			data.setContent(RecordUtils.toSubmitData(record));
			break;
		case 11:
			data.setType("exception");
			data.setContent(RecordUtils.toExceptionData(record));
			break;
		}
		
        JSONArray jsonArray = new JSONArray();
        
        // The crash report comes first in the array, followed by the user data when present.
        jsonArray.put(data.toJson());

		if(user != null) {

	        jsonArray.put(user.toJson());

		}
        
        	DeviceUtils.updateTimestamp((Long)null);

			int versionCode = AppUtils.getVersionCode(context);
			String url = NetUtils.getUrl("/cpi/crash");
			String retu = HttpSender.post(url, jsonArray.toString() , "submore", versionCode);
			
			// An empty reply counts as a failure. The record is kept locally, and finally still
			// sets reported.
			if(TextUtils.isEmpty(retu)){
				RecordUtils.saveRecord(context, record);
				return;
			}
			
            JSONObject obj = new JSONObject(retu);
            
            // Only en == 0 counts as accepted. If the en key is missing, a JSONException is
            // thrown, which the catch block handles by saving the record.
            int result = obj.getInt("en");
            switch(result){
            case 0:
    			if(user != null) {
    				crashManager.markUserDataSent(-1);
    			}
    			break;
            default:
            	RecordUtils.saveRecord(context, record);
    			if(user != null) {
    				crashManager.markUserDataFailed(-1);
    			}
    			break;
            }
		}catch(Exception ex){
			RecordUtils.saveRecord(context, record);
			reportException(ex);
		}finally{
			reported = true;
		}
	}
	
	/**
	 * Posts the agent's own errors as a stack trace under key "et", tagged "sdkcatch". Sending
	 * follows the same Wi-Fi rule and needs a network, and every failure is swallowed so the
	 * method never throws.
	 */
	public static void reportException(Exception e){
		try {
			if(DeviceUtils.isWifi() || !AgentState.config.isReportOnlyWifi()){
				JSONObject obj = new JSONObject();
				
				obj.put("et", DeviceUtils.getStackTrace(e));
				String json = obj.toString();
				
				if(NetUtils.isNetworkAvailable(AgentState.context)){
					HttpSender.post(NetUtils.getUrl("/cpi/crash"), json, "sdkcatch", 30000);
				}
			}
		} catch (Exception e2) {
			// 上报自身异常失败时忽略
		}
	}
    
    /**
	 * 发送错误报告sync
	 */
    public void reportSync(int type, String msg, String cmsg){
    	// Without a context the report is dropped, and the method returns without waiting.
    	if(context == null){
    		reportException(new Exception("mContext is null"));
    		return;
    	}
    	
    	DeviceUtils.updateTimestamp((Long)null);

		Thread msgSubmit = new ReportThread(this, type, msg, cmsg);
		msgSubmit.start();
		
		// Polls every millisecond and returns only once the worker sets reported; both the saved
		// and the sent paths set it.
		while(!reported){
			try {
				Thread.sleep(1L);
			} catch (Exception e) {
				reportException(e);
			}
		}
    }
    
    /** 
	 * 发送错误报告async
	 */
    public void reportAsync(int type, String msg, String cmsg){
    	// Returns without waiting for the worker, and is skipped entirely once closed is true.
    	if(context == null || closed){
    		return;
    	}
    	
    	DeviceUtils.updateTimestamp((Long)null);
    	
    	Thread asyncSubmit = new AsyncReportThread(this, type, msg, cmsg);
    	asyncSubmit.start();
    }

}
