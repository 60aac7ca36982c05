/*
 * Plugs the fault type into OpenEnumSerializer, decoding through ExternalAgentCeilingFault.of and
 * encoding each value's raw string.
 */
package life.lifeos.core.contracts

public object ExternalAgentCeilingFaultSerializer :
    OpenEnumSerializer<ExternalAgentCeilingFault>(
        serialName = "ExternalAgentCeilingFault",
        decode = ExternalAgentCeilingFault::of,
        rawOf = ExternalAgentCeilingFault::raw,
    )
