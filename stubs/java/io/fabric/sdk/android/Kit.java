// Stand-in for Crashlytics and Fabric, which are not served: nothing is reported or sent.
package io.fabric.sdk.android;

/**
 * A part that Fabric starts.
 */
public abstract class Kit {
}
