/*
 * Serializes the status as its bare raw token, decoding through of.
 */
package life.lifeos.core.contracts

object RuntimeAllocationStatusStateSerializer : OpenEnumSerializer<RuntimeAllocationStatusState>(
    "RuntimeAllocationStatusState",
    RuntimeAllocationStatusState.Companion::of,
    { it.raw }
)
