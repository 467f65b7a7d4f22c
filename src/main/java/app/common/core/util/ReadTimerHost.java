package app.common.core.util;

/**
 * The host of a read timer: TimerView passes its taps here, and the timer reports its rounds.
 */
public interface ReadTimerHost {
    void onRoundComplete();

    void onTimerStart();

    void onTimerStop();

    void onTimerPause();

    /**
     * A tap on the timer starts it.
     */
    default void onTimerClick() {
        onTimerStart();
    }
}
