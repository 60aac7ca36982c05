/*
 * Plugs the state type into the shared open-enum serializer: decodes via of, encodes each value as
 * its raw string.
 */
package life.lifeos.core.contracts

public object RepositoryFormTemplateStateSerializer : OpenEnumSerializer<RepositoryFormTemplateState>(
    serialName = "RepositoryFormTemplateState",
    decode = RepositoryFormTemplateState::of,
    rawOf = { it.raw },
)
