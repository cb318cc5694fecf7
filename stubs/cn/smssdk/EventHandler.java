// Stand-in for Mob SMSSDK (cn.smssdk): EventHandler, told the result of each SMSSDK call.
package cn.smssdk;

public class EventHandler {

    /**
     * event: SMSSDK.EVENT_*; result: SMSSDK.RESULT_COMPLETE or SMSSDK.RESULT_ERROR;
     * data: a Throwable on error, else null
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
