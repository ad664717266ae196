/*
 * Stand-in for the platform's event bus (ProductEventManager): it keeps and logs each event.
 */
package com.pb.spectrum.stubs;

import com.pb.spectrum.api.event.ProductEventManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RecordingProductEventManager implements ProductEventManager {
    private final Log log = LogFactory.getLog(this.getClass());
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @Override
    public void dispatch(Object event) {
        log.info("Event: " + event);
        events.add(event);
    }

    public List<Object> getEvents() {
        return events;
    }
}
