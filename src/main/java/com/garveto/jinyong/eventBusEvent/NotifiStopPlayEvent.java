/*
 * Carries one immutable int with no getter; receivers can react only to its arrival.
 */
package com.garveto.jinyong.eventBusEvent;

/**
 * EventBus event; the number tells its sender's case.
 */
public class NotifiStopPlayEvent {

    private final int number;

    public NotifiStopPlayEvent(int number) {
        this.number = number;
    }
}
