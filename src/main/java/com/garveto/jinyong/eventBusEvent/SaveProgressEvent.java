/*
 * Immutable, with its number fixed at construction and no getter.
 */
package com.garveto.jinyong.eventBusEvent;

/**
 * EventBus event; the number tells its sender's case.
 */
public class SaveProgressEvent {

    private final int number;

    public SaveProgressEvent(int number) {
        this.number = number;
    }
}
