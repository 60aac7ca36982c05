/*
 * Holds the fields for connecting a hosted repository reader app, as one variant of
 * ConnectRepositoryReaderApp.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The generated serializer rejects input missing clientRequestId, installationId,
 * nativeRepositoryIds or organizationId, since these have no default; the other fields become null
 * when absent.
 */
@Serializable
data class ConnectRepositoryReaderAppHosted(
    @SerialName("appId")
    val appId: String? = null,
    @SerialName("authorizationAccountId")
    val authorizationAccountId: String? = null,
    @SerialName("authorizationAttemptId")
    val authorizationAttemptId: String? = null,
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("expectedGeneration")
    val expectedGeneration: Long? = null,
    @SerialName("installationId")
    val installationId: String,
    @SerialName("nativeRepositoryIds")
    val nativeRepositoryIds: List<String>,
    @SerialName("organizationId")
    val organizationId: String,
) : ConnectRepositoryReaderApp
