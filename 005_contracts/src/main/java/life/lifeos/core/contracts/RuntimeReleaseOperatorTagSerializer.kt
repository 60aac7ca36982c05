/*
 * Gives OpenEnumSerializer the type name, the of lookup from string to tag, and raw for the tag's
 * string.
 */
package life.lifeos.core.contracts

public object RuntimeReleaseOperatorTagSerializer : OpenEnumSerializer<RuntimeReleaseOperatorTag>(
    "RuntimeReleaseOperatorTag",
    RuntimeReleaseOperatorTag.Companion::of,
    { it.raw },
)
