/*
 * Wires RuntimeStartupCoverage.of and raw into OpenEnumSerializer, so coverage is carried by its
 * raw string.
 */
package life.lifeos.core.contracts

object RuntimeStartupCoverageSerializer : OpenEnumSerializer<RuntimeStartupCoverage>(
    "RuntimeStartupCoverage",
    RuntimeStartupCoverage::of,
    { it.raw },
)
