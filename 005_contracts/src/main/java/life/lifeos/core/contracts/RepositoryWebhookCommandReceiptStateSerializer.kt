/*
 * Binds the state's raw string and its of() lookup to the shared open-enum serializer.
 */
package life.lifeos.core.contracts

object RepositoryWebhookCommandReceiptStateSerializer :
    OpenEnumSerializer<RepositoryWebhookCommandReceiptState>(
        serialName = "RepositoryWebhookCommandReceiptState",
        decode = RepositoryWebhookCommandReceiptState::of,
        rawOf = { it.raw },
    )
