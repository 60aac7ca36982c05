/*
 * Runs the custom action named by NAME. run checks the account and draft parameters, sets busy to
 * the node, and launches send on services.sends, which posts to the draft send endpoint and
 * reports failures through the logger and a toast. While busy is non-null, new actions are
 * ignored.
 */
package life.lifeos.feature.emailartifact

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import life.lifeos.core.artifacts.ArtifactTemplateRun
import life.lifeos.core.artifacts.UiValue
import life.lifeos.core.contracts.MailChangeRequest
import life.lifeos.core.contracts.MailSendResult
import life.lifeos.core.contracts.UiActionCustom
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.alerts.showFailure
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody

/**
 * 本地模板：邮箱草稿发送。只接受动作参数中的账户与草稿标识；客户端按产物生成请求标识。
 */
class EmailDraftTemplateRun(
    artifactId: String,
    private val services: EmailDraftServices,
) : ArtifactTemplateRun {
    /**
     * Built only from artifactId, so every send from one artifact carries the same request
     * identifier; for artifact "a1" it is "email-draft:a1".
     */
    private val clientRequestId = "email-draft:$artifactId"
    override var busy by mutableStateOf<String?>(null)
        private set

    override fun run(node: String, action: UiActionCustom, state: Map<String, UiValue>) {
        // Other action names, and any action that arrives while a send is in flight, are dropped
        // without logging.
        if (action.name != NAME || busy != null) return
        // A missing, non-string or blank parameter logs a refusal and returns with busy still
        // null.
        val accountId = action.params?.get("accountId").text() ?: return refused("mailbox_missing")
        val draftId = action.params?.get("draftId").text() ?: return refused("draft_missing")
        busy = node
        services.sends.launch {
            // finally clears busy after success, failure or cancellation, so a later action can
            // run.
            try { send(accountId, draftId) } finally { busy = null }
        }
    }

    private suspend fun send(accountId: String, draftId: String) {
        try {
            services.api.send(
                Endpoint(
                    method = HTTPMethod.Post,
                    path = "/mail/accounts/$accountId/drafts/$draftId/send",
                    decoder = MailSendResult.serializer(),
                    body = RequestBody.Json(contractJson.encodeToString(MailChangeRequest.serializer(), MailChangeRequest(clientRequestId)).encodeToByteArray()),
                ),
            )
            services.logger.info("email_draft_template_sent")
        } catch (cause: CancellationException) {
            // Rethrown so cancellation ends the coroutine without a failure toast.
            throw cause
        } catch (cause: Exception) {
            val error = ApiError.wrap(cause)
            services.logger.warning("email_draft_send_failed", mapOf("reason" to error.logReason, "retry" to error.mayOfferRetry.toString()))
            services.toasts.showFailure(error, services.localizer.message(error))
        }
    }

    private fun refused(reason: String) = services.logger.warning("email_draft_template_refused", mapOf("reason" to reason))

    /**
     * Only a non-blank JSON string gives text; numbers, booleans, objects, null and "  " give
     * null.
     */
    private fun JsonElement?.text(): String? =
        (this as? JsonPrimitive)?.takeIf(JsonPrimitive::isString)?.content?.takeIf(String::isNotBlank)

    companion object { const val NAME = "SendEmailDraft" }
}
