package com.ixsalia.version.model.reply;

/** The server's answer to a reply: msg_no and its message. */
public class ReplyResponse {
    public int msg_no;
    public String message;
}
