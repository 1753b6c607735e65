/*
 * Immutable record: the final fields are set once in the constructor and only read afterwards.
 */
package com.welberex;

/**
 * A key event queued on the UI thread for the engine's next frame.
 */
public class KeyEventData {
	public final int mAction;
	public final int mKeyCode;
	public final int mUnicodeChar;

	public KeyEventData(int action, int keyCode, int unicodeChar) {
		mAction = action;
		mKeyCode = keyCode;
		mUnicodeChar = unicodeChar;
	}
}
