package org.valmelor;

/**
 * Key-press event; type is always KEY for this class.
 */
class KeyEvent extends UIEvent {

	public int keyCode;

	public KeyEvent(final int keyCode) {
		type = KEY;
		this.keyCode = keyCode;
	}

	@Override
	public String toString() {
		return "(" + keyCode + ")";
	}

}
