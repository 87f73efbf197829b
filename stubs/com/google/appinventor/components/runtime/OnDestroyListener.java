/* Stand-in for App Inventor's OnDestroyListener (the host that loads these extensions); only what this project uses. */
package com.google.appinventor.components.runtime;

public interface OnDestroyListener {
    void onDestroy();
}
