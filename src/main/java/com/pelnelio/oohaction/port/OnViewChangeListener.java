/*
 * Receives the index of the page a pager is moving to.
 */
package com.pelnelio.oohaction.port;

public interface OnViewChangeListener {
	void OnViewChange(int index);
}
