/*
 * Posting one signals by type alone, since its number cannot be read back.
 */
package com.garveto.jinyong.eventBusEvent;

/**
 * EventBus event; the number tells its sender's case.
 */
public class OnDestroyEvent {

    private final int number;

    public OnDestroyEvent(int number) {
        this.number = number;
    }
}
