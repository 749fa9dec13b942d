/*
 * Declares one no-argument method, dispose, that implementers must provide.
 */
package com.vellaria.transflodocscan.ui.widgets.photo;

public interface IDisposable {

	void dispose();
}
