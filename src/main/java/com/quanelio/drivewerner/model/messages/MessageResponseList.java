/*
 * Parses one page of thread results from JSON. pageSize and skipCount are copied as they are, and
 * each entry in threads becomes a MessageThread. Once parsing ends, the list is sorted so the
 * largest date string comes first.
 */
package com.quanelio.drivewerner.model.messages;

import com.quanelio.drivewerner.helper.WLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageResponseList {
    public static final String TAG = WLog.makeLogTag(MessageResponseList.class);

    private int pageSize;
    private int skipCount;
    private List<MessageThread> threads = new ArrayList<>();

    public MessageResponseList(JSONObject list) {
        pageSize = list.optInt("pageSize");
        skipCount = list.optInt("skipCount");

        if(list.has("threads")) {
            try {
                JSONArray arr = list.getJSONArray("threads");
                for(int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    MessageThread thread = new MessageThread(obj);
                    threads.add(thread);
                }
                // reverseOrder flips MessageThread.compareTo, so a thread with a greater updated
                // or created date string comes first. The sort sits inside the try, so if a
                // JSONException stops the loop, the threads parsed so far keep their JSON order.
                Collections.sort(threads, Collections.reverseOrder());
            } catch(JSONException e) {
                WLog.e(TAG, "Error parsing JSON", e);
            }
        }
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getSkipCount() {
        return skipCount;
    }

    public List<MessageThread> getThreads() {
        return threads;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setSkipCount(int skipCount) {
        this.skipCount = skipCount;
    }

    public void setThreads(List<MessageThread> threads) {
        this.threads = threads;
    }
}
