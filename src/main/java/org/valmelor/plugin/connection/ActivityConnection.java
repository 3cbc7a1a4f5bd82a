/*
 * Defines a service connection that can also launch an activity for a result.
 */
package org.valmelor.plugin.connection;

import android.app.Activity;
import android.content.ServiceConnection;

public interface ActivityConnection extends ServiceConnection {
	public void startActivityForResult(Activity caller);
}
