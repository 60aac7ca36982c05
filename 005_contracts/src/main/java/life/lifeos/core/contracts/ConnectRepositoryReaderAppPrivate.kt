/*
 * Holds the fields of the "private" profile of a repository reader app connection, serialized as
 * one ConnectRepositoryReaderApp variant.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Only expectedGeneration and webhookSecret may be omitted when decoding; both then default to
 * null.
 */
@Serializable data class ConnectRepositoryReaderAppPrivate(
    val appId: String,
    val clientRequestId: String,
    val expectedGeneration: Long? = null,
    val installationId: String,
    val nativeRepositoryIds: List<String>,
    val organizationId: String,
    val privateKey: String,
    val webhookSecret: String? = null
) : ConnectRepositoryReaderApp
