/* Stand-in for App Inventor's PermissionResultHandler (the host that loads these extensions); only what this project uses. */
package com.google.appinventor.components.runtime;

public interface PermissionResultHandler {
    void HandlePermissionResponse(String permission, boolean granted);
}
