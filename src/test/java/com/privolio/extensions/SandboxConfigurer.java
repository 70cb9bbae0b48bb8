package com.privolio.extensions;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Robolectric plugin (META-INF/services/org.robolectric.config.AndroidConfigurer): android-all holds a
 * few org.apache.http classes of its own (conn.ssl, conn.scheme, params) that the sandbox would prefer
 * over httpclient 4.5's, breaking signpost's DefaultHttpClient (IncompatibleClassChangeError). The
 * package is loaded from the class path instead, where httpclient must come before android-all.
 * ElteNix's DeviceUtils is instrumented, so that its clock is Robolectric's, which tests move. One
 * configuration for every test keeps one sandbox, the only class loader that may load the native
 * libraries.
 */
public class SandboxConfigurer extends AndroidConfigurer {
    public SandboxConfigurer(ShadowProviders providers) {
        super(providers);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        super.configure(builder, interceptors);
        builder.doNotAcquirePackage("org.apache.http.");
        builder.addInstrumentedPackage("com.eltenix.core.utils");
    }
}
