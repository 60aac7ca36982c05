/*
 * Serializable repository write command holding a Long number, a remove flag and a list of
 * reviewer id strings.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each serial name equals its property name, so renaming a Kotlin property keeps the encoded keys
 * unchanged.
 */
@Serializable
public data class RepositoryWriteCommandRequestReviewers(
    @SerialName("number")
    public val number: Long,
    @SerialName("remove")
    public val remove: Boolean,
    @SerialName("reviewerIds")
    public val reviewerIds: List<String>,
) : RepositoryWriteCommand
