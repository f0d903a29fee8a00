/*
 * Parses a JSON command string from the page into a command name, a content value and a flat map
 * of string params, and never throws on bad input.
 */
package com.cyvivio.app.main.web.bean;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A command that a page sends through the JS bridge:
 * {"command":"msg","content":"makeACall","params":{"tel":"..."}}.
 * Param values are kept as text; an array or object value keeps its JSON text.
 */
public class CommandBean implements Serializable {

    private String command;
    private String content;
    private HashMap<String, String> params = new HashMap<>();

    /**
     * A missing "command" or "content" key gives an empty string through optString, while text
     * that is not a JSON object leaves both null, so callers can tell the two cases apart.
     */
    public CommandBean(String data) {
        try {
            JSONObject json = new JSONObject(data);
            command = json.optString("command");
            content = json.optString("content");
            JSONObject p = json.optJSONObject("params");
            if (p != null) {
                Iterator<String> keys = p.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // A JSON null stays a Java null rather than becoming text.
                    params.put(key, p.isNull(key) ? null : p.optString(key));
                }
            }
        } catch (Exception e) {
            // Not a command: command and content stay null, and the helper passes it on unhandled.
        }
    }

    public String getCommand() {
        return command;
    }

    public String getContent() {
        return content;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public String getParamsElement(String key) {
        return params.get(key);
    }
}
