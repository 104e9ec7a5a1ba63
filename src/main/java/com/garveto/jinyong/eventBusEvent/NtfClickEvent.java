/*
 * Immutable: the button code is set once in the constructor and read through getIntExtra.
 */
package com.garveto.jinyong.eventBusEvent;

/**
 * A tap on a notification button: 1 previous, 2 play/pause, 3 next, 4 close.
 */
public class NtfClickEvent {

    private final int intExtra;

    public NtfClickEvent(int intExtra) {
        this.intExtra = intExtra;
    }

    public int getIntExtra() {
        return intExtra;
    }
}
