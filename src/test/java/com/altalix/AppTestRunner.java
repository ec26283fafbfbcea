/*
 * Runs tests under Robolectric while the classes listed in the builder are loaded by the ordinary
 * class loader rather than the sandbox, so the HTTP library and the stubs.server classes keep one
 * copy and one set of static state across every test class.
 */
package com.altalix;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with httpclient 4.5 (not android-all's old org.apache.http classes) and the server
 * stand-in loaded outside the sandbox, so one server serves every test class.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Builds on the default configuration and only adds the exclusions, so all other
        // instrumentation stays as Robolectric sets it.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass("org.apache.http.params.HttpParams")
                .doNotAcquirePackage("stubs.server.")
                .build();
    }
}
