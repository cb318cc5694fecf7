/*
 * Worker started by reportSync that builds a crash record, then either submits it through the
 * owner or only saves it locally, depending on the app's report policy. Either way, the owner's
 * reported flag ends up true, which releases the waiting caller.
 */
package com.testin.agent.crash;

import com.testin.agent.data.CrashRecord;
import com.testin.agent.util.AppUtils;
import com.testin.agent.util.RecordUtils;

class ReportThread extends Thread{
	
	final CrashHandler owner;
	final int errorType;
	final String message;
	final String detail;
	
	ReportThread(CrashHandler owner, int errorType, String message, String detail){
		super();
		
		this.owner = owner;
		this.errorType = errorType;
		this.message = message;
		this.detail = detail;
	}
	
	@Override
	public void run() {
    	CrashRecord record = RecordUtils.createRecord(owner.context, errorType, 10, "", message, detail);
        // Policy 0 sends now and policy 1 only stores. For any other policy, neither branch sets
        // reported.
        switch(AppUtils.getReportPolicy(owner.context)){
        case 0:
        	owner.submitRecord(record);
            break;
        case 1:
        	try{
        		RecordUtils.saveRecord(owner.context, record);
        	}catch(Exception e){
        		CrashHandler.reportException(e);
        	}finally{
        		// Set even when saving fails, so that reportSync's wait loop can end.
        		owner.reported = true;
        	}
            break;
        }
		super.run();
	}

}
