package com.obbevel.mygold.chat;

/**
 * A push payload (Gson, field names are the JSON keys). msgType "message" is a new chat
 * message in room roomType/roomId; other types become a ChatNoticeEvent.
 */
public class ChatMessage {
    public String msgType;
    public int icon;
    public String title;
    public String desc;
    public String action;
    public String param0;
    public String param1;
    public String roomType;
    public String roomId;
}
