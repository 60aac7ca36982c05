/*
 * Hands OpenEnumSerializer the serial name, the of lookup and the raw getter.
 */
package life.lifeos.core.contracts

object RuntimeReleaseChangelogPageScopeSerializer : OpenEnumSerializer<RuntimeReleaseChangelogPageScope>(
    "RuntimeReleaseChangelogPageScope",
    RuntimeReleaseChangelogPageScope.Companion::of,
    { it.raw },
)
