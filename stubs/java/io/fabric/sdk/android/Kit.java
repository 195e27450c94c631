/*
 * Stand-in for the Fabric SDK (io.fabric.sdk.android), not the real library. Written from the
 * app's calls in com.velrivia.s10.utils.CrashReporter only, so that the code compiles and runs.
 */
package io.fabric.sdk.android;

/**
 * A kit handed to Fabric.Builder.kits. The stand-in kit carries nothing.
 */
public abstract class Kit {
}
