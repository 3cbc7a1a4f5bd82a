package org.valmelor;

/**
 * Key-press event; type is always 1 for this class.
 */
class KeyEvent extends UIEvent {

	public int keyCode;

	public KeyEvent(final int keyCode) {
		type = 1;
		this.keyCode = keyCode;
	}

	@Override
	public String toString() {
		return "(" + keyCode + ")";
	}

}
