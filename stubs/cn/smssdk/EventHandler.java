// Stand-in for the Mob SMS SDK's event handler, which no registry serves.
package cn.smssdk;

public class EventHandler
{
    /** Called with each SMSSDK event's outcome; the data is the event's result or a Throwable. */
    public void afterEvent(int event, int result, Object data) {
    }
}
