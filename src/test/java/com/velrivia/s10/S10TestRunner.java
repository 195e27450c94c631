/*
 * Gives every test the default Robolectric class loader for that method, with one change for the
 * org.apache.http package.
 */
package com.velrivia.s10;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with org.apache.http taken from httpclient 4.5 on the class path: android-all holds
 * an older SSLSocketFactory that DefaultHttpClient cannot use for https.
 */
public class S10TestRunner extends RobolectricTestRunner {

    public S10TestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // An unacquired package is loaded outside Robolectric's instrumenting loader, so the
        // httpclient jar on the class path wins over the copy in android-all.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .build();
    }
}
