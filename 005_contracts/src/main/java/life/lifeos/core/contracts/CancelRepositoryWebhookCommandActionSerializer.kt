/*
 * Supplies OpenEnumSerializer with the raw getter and with of, which turns any unmatched string
 * into Unknown.
 */
package life.lifeos.core.contracts

object CancelRepositoryWebhookCommandActionSerializer :
    OpenEnumSerializer<CancelRepositoryWebhookCommandAction>(
        "CancelRepositoryWebhookCommandAction",
        CancelRepositoryWebhookCommandAction::of,
        { it.raw },
    )
