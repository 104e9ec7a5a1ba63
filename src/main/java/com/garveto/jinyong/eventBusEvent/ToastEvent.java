/*
 * Receivers match on the class; the stored number has no accessor.
 */
package com.garveto.jinyong.eventBusEvent;

/**
 * EventBus event; the number tells its sender's case.
 */
public class ToastEvent {

    private final int number;

    public ToastEvent(int number) {
        this.number = number;
    }
}
