/*
 * Immutable; the number has no getter, so receivers act only on the event's type.
 */
package com.garveto.jinyong.eventBusEvent;

/**
 * EventBus event; the number tells its sender's case.
 */
public class DianMingPaySuccessEvent {

    private final int number;

    public DianMingPaySuccessEvent(int number) {
        this.number = number;
    }
}
