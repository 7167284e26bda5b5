// Stand-in for Epic Fight's TimePairList: only what this mod calls.
package yesman.epicfight.api.utils;

/** Clip-time windows [begin, end), given as begin/end pairs. */
public class TimePairList {
    private final float[] times;

    private TimePairList(float[] times) {
        this.times = times;
    }

    public static TimePairList create(float... times) {
        if (times.length % 2 != 0) throw new IllegalArgumentException("Time pairs need an even count");
        return new TimePairList(times.clone());
    }

    public boolean isTimeInPairs(float time) {
        for (int i = 0; i < times.length; i += 2) {
            if (time >= times[i] && time < times[i + 1]) return true;
        }
        return false;
    }
}
