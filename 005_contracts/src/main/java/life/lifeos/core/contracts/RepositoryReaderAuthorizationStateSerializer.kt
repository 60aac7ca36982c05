/*
 * Supplies the lifecycle state's descriptor name, string factory and raw accessor to the open enum
 * serializer.
 */
package life.lifeos.core.contracts

object RepositoryReaderAuthorizationStateSerializer :
    OpenEnumSerializer<RepositoryReaderAuthorizationState>(
        "RepositoryReaderAuthorizationState",
        RepositoryReaderAuthorizationState.Companion::of,
        RepositoryReaderAuthorizationState::raw,
    )
