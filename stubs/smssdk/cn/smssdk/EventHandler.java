// Stand-in for Mob SMSSDK's EventHandler (cn.smssdk), which can't be had here: receives every
// SMSSDK event, on a worker thread (the app's handlers re-post to their own Handler).
package cn.smssdk;

public abstract class EventHandler {
    public abstract void afterEvent(int event, int result, Object data);
}
