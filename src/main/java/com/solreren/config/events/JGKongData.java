/*
 * Event carrying a name and an untyped optional payload; subscribers match on the name and check
 * the payload's type themselves.
 */
package com.solreren.config.events;

public class JGKongData {
    private String eventName;
    private Object data;

    public JGKongData(String eventName) {
        this.eventName = eventName;
    }

    public JGKongData(String eventName, Object data) {
        this.eventName = eventName;
        this.data = data;
    }

    public String getEventName() {
        return eventName;
    }

    public Object getData() {
        return data;
    }
}
