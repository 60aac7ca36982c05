/*
 * Gives OpenEnumSerializer the source's of lookup and its raw string, so values map to and from
 * their raw text.
 */
package life.lifeos.core.contracts

object RuntimeScopeViewOperatorSummaryImageModelSourceSerializer : OpenEnumSerializer<RuntimeScopeViewOperatorSummaryImageModelSource>(
    "RuntimeScopeViewOperatorSummaryImageModelSource",
    RuntimeScopeViewOperatorSummaryImageModelSource.Companion::of,
    { it.raw },
)
