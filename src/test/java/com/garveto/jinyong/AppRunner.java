/*
 * A Robolectric runner that starts the stub backend once, in its static initializer. It also keeps
 * the stub's package out of Robolectric's instrumenting class loader. Because of that, every
 * sandbox loads the stub classes from the ordinary class loader. All sandboxes therefore see the
 * single running server, not a copy each.
 */
package com.garveto.jinyong;

import com.garveto.stubserver.StubServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the stub backend: it starts once per JVM, before any application of a test is
 * made, and every test's sandbox shares it.
 */
public class AppRunner extends RobolectricTestRunner {

    static {
        try {
            StubServer.start();
        } catch (Exception e) {
            // A failed start makes loading the runner fail, and with it every test that runs under
            // it.
            throw new ExceptionInInitializerError(e);
        }
    }

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Copies the default configuration and only adds the stub's package to the ones left
        // unacquired.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.garveto.stubserver").build();
    }
}
