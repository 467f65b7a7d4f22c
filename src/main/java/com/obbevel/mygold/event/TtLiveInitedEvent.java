package com.obbevel.mygold.event;

/**
 * The live-streaming SDK has been initialised.
 */
public class TtLiveInitedEvent {
}
