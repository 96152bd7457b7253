package com.velverex.jkrecording.util.event;

/**
 * Posted on EventBus once the ID card record is saved; the ID card screen closes on it.
 */
public class IdentityEvent {
}
