// Stand-in for Appsee, which is not served: no session is recorded, so its listeners are never
// called.
package com.appsee;

public interface AppseeListener {

    void onAppseeSessionStarted(AppseeSessionStartInfo sessionStartInfo);

    void onAppseeScreenDetected(AppseeScreenInfo screenInfo);

    void onAppseeSessionEnded(AppseeSessionEndInfo sessionEndInfo);
}
