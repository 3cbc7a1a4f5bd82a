package org.valmelor;

/**
 * Event class that encapsulates what the user did.
 */
class UIEvent {
    /**
     * Click event.
     */
    public static final int CLICK = 0;
    
    /**
     * Key event.
     */
    public static final int KEY = 1;
    
    /**
     * Expected to be CLICK or KEY, the only codes defined here.
     */
    public int type;
}
