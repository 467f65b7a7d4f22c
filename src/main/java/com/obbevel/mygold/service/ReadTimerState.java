package com.obbevel.mygold.service;

/**
 * The read timer's state as the server sends it.
 */
public class ReadTimerState {
    // 0 stop and clear, 1 running (a round was credited), 2 a reward waits to be claimed
    public int status;
    public int ver;
    // cycle length in ms; pos < 0 starts the cycle from its beginning
    public int cycle;
    public int pos;
    // coins credited now
    public int amount;
    public String balance;
    public String note;
    public String message;
    public boolean showEgg;
    public int eggDur;
    public long eggDelay;
    // reward-ad mode and ad code of the reward dialog
    public int adMode;
    public String adCode;
}
