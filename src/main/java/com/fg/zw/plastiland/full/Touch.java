/*
 * Holds one queued touch as four public ints, each copied unchanged from the constructor's
 * arguments.
 */
package com.fg.zw.plastiland.full;

/**
 * One touch queued for the native side: pointer id, position in whole pixels and state
 * (0 down, 1 up, 2 move, 4 back).
 */
class Touch {
	public int id, x, y, state;

	public Touch(int id, int x, int y, int state) {
		this.id = id;
		this.x = x;
		this.y = y;
		this.state = state;
	}
}
