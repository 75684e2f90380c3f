/*
 * Parses one JSON object into a holder whose fields are set only by parse; the getters simply read
 * them back.
 */
package com.sollenia.android.Minesweeper.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The STARTUP_MESSAGE config value: {"id", "title", "message", "link", "button", "blocking",
 * "delay"}, of which id and message are required and delay is in seconds.
 */
public class StartupMessage
{
    private String id;
    private String title;
    private String message;
    private String link;
    private String buttonLabel;
    private boolean blocking;
    private long delay;

    public static StartupMessage parse(String json) throws JSONException
    {
        JSONObject obj = new JSONObject(json);
        StartupMessage m = new StartupMessage();
        // getString throws JSONException when id or message is missing, so such a message is
        // rejected as a whole.
        m.id = obj.getString("id");
        // optString with a null fallback leaves a missing optional string null rather than empty,
        // so callers can test whether it is present.
        m.title = obj.optString("title", null);
        m.message = obj.getString("message");
        m.link = obj.optString("link", null);
        m.buttonLabel = obj.optString("button", null);
        m.blocking = obj.optBoolean("blocking", false);
        // A missing or non-numeric delay gives 0 seconds, and a missing blocking flag gives false.
        m.delay = obj.optLong("delay", 0);
        return m;
    }

    public String getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }

    public String getMessage()
    {
        return message;
    }

    public String getLink()
    {
        return link;
    }

    public String getButtonLabel()
    {
        return buttonLabel;
    }

    public boolean isBlocking()
    {
        return blocking;
    }

    public long getDelay()
    {
        return delay;
    }
}
