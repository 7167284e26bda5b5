// Stand-in for Forge's Event: only what this mod calls.
package net.minecraftforge.eventbus.api;

/** Base of every event: a cancel flag and a tri-state result. */
public class Event {
    public enum Result { DENY, DEFAULT, ALLOW }

    private boolean canceled;
    private Result result = Result.DEFAULT;

    public Event() {}

    public boolean isCanceled() { return canceled; }

    /**
     * This works on any event, while Forge throws unless the event is cancelable.
     */
    public void setCanceled(boolean cancel) { this.canceled = cancel; }

    public Result getResult() { return result; }

    public void setResult(Result value) { this.result = value; }
}
