/*
 * Wires the provider state into the open enum serializer by passing a descriptor name, the
 * string-to-state factory and the raw-string accessor.
 */
package life.lifeos.core.contracts

object RepositoryReaderAuthorizationProviderStateSerializer :
    OpenEnumSerializer<RepositoryReaderAuthorizationProviderState>(
        "RepositoryReaderAuthorizationProviderState",
        RepositoryReaderAuthorizationProviderState.Companion::of,
        RepositoryReaderAuthorizationProviderState::raw,
    )
