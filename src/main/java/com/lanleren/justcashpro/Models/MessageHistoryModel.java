/*
 * Holds a text Status and a list of messages; each Message keeps its date, text and picture link
 * as strings from the JSON.
 */
package com.lanleren.justcashpro.Models;

import java.util.List;

/**
 * Answer of the message history request. Field names are the JSON keys.
 */
public class MessageHistoryModel {
    private String Status;
    private List<Message> Msg;

    public String getStatus() {
        return Status;
    }

    public List<Message> getMsg() {
        return Msg;
    }

    public static class Message {
        private String Msg_Date;
        /**
         * Msg appears twice, as the list on the outer class and as the text of each Message, each
         * matching its own JSON key.
         */
        private String Msg;
        private String Pic;

        public String getMsg_Date() {
            return Msg_Date;
        }

        public String getMsg() {
            return Msg;
        }

        public String getPic() {
            return Pic;
        }
    }
}
