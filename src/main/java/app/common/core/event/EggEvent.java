package app.common.core.event;

/**
 * Shows the bonus egg for eggDur seconds.
 */
public class EggEvent {
    public final long eggDur;

    public EggEvent(long eggDur) {
        this.eggDur = eggDur;
    }
}
