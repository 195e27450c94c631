/*
 * Stand-in for the Fabric SDK (io.fabric.sdk.android), not the real library. Written from the
 * app's calls in com.velrivia.s10.utils.CrashReporter only, so that the code compiles and runs.
 * Nothing is reported anywhere: every call is a no-op.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    /**
     * Does nothing and returns the given instance.
     */
    public static Fabric with(Fabric fabric) {
        return fabric;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder kits(Kit... kits) {
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            return this;
        }

        public Fabric build() {
            return new Fabric();
        }
    }
}
