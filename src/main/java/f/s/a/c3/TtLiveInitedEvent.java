package f.s.a.c3;

/**
 * The live-streaming SDK has been initialised.
 */
public class TtLiveInitedEvent {
}
