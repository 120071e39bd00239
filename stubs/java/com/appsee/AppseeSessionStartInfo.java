// Stand-in for Appsee, which is not served: no session is recorded, so its listeners are never
// called.
package com.appsee;

/**
 * Tells of a session start; none is ever made.
 */
public final class AppseeSessionStartInfo {

    private AppseeSessionStartInfo() {
    }
}
