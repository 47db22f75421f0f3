/*
 * Stand-in for the maker's core SDK class mv: the identity of an SDK (name, version, user
 * agent, package prefixes) that it hands to the log channel, the crash reporter and the upload
 * socket. Built with the nested builder mv.a.
 */
package com.amap.api.col._3nslsc;

/**
 * SDK identity.
 */
public final class mv {

    final String name;
    final String version;
    final String userAgent;
    final String coreVersion;
    final boolean flag;
    final String[] packages;

    private mv(a builder) {
        this.name = builder.name;
        this.version = builder.version;
        this.userAgent = builder.userAgent;
        this.coreVersion = builder.coreVersion;
        this.flag = builder.flag;
        this.packages = builder.packages;
    }

    /**
     * Builder of mv.
     */
    public static final class a {

        private final String name;
        private final String version;
        private final String userAgent;
        private String coreVersion;
        private boolean flag;
        private String[] packages;

        public a(String name, String version, String userAgent) {
            this.name = name;
            this.version = version;
            this.userAgent = userAgent;
        }

        /** A second version text (its meaning is not known; kept as given). */
        public final a a(String coreVersion) {
            this.coreVersion = coreVersion;
            return this;
        }

        /** A flag (its meaning is not known; kept as given). */
        public final a a(boolean flag) {
            this.flag = flag;
            return this;
        }

        /** Package prefixes of the SDK. */
        public final a a(String[] packages) {
            this.packages = packages;
            return this;
        }

        /** Builds the identity. */
        public final mv a() {
            return new mv(this);
        }
    }
}
