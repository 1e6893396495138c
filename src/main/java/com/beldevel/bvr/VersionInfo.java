/*
 * Reports the implementation version of this class's package, which comes from the jar manifest,
 * and falls back to a fixed string when there is none.
 */
package com.beldevel.bvr;

/**
 * Reports the version of the rule engine.
 */
public final class VersionInfo
{
    /** Version reported when the jar manifest gives none. */
    private static final String DEFAULT_VERSION = "1.0";

    private VersionInfo() { }

    /**
     * Returns the implementation version from the jar manifest, or a
     * fixed default when there is none.
     * @return Version string
     */
    public static String getVersion()
    {
        Package p = VersionInfo.class.getPackage();
        // The package itself can be null when the class loader defines no package information.
        String v = (p == null) ? null : p.getImplementationVersion();
        return (v == null) ? DEFAULT_VERSION : v;
    }
}
