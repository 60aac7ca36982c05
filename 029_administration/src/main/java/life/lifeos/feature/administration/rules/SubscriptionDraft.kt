package life.lifeos.feature.administration.rules

import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

import life.lifeos.core.contracts.SubscriptionPlan
import life.lifeos.core.contracts.TenantSubscription
import life.lifeos.core.contracts.TenantSubscriptionStatus

/**
 * One operator's in-progress edit of a tenant's assignment.
 *
 * An untouched expiry re-sends the original wire value; an edited one sends the minute-floored
 * date, or null for an open-ended term. A [subscription] whose expiry could not be parsed blocks
 * [canSave] ([unreadableExpiry]) until the expiry is edited.
 */
data class SubscriptionDraft(
    /** The assignment as it stood. */
    val subscription: TenantSubscription,
    /** The chosen plan's id. */
    val planId: String,
    /** The chosen status. */
    val status: TenantSubscriptionStatus,
    /** The parsed or edited end of the term; null when open-ended or unparseable. */
    val expires: Instant?,
    /** Whether this draft asserts the expiry; otherwise the original term is preserved. */
    val expiryEdited: Boolean = false,
) {
    /**
     * The raw original expiry when it is present but could not be parsed and was not edited;
     * null otherwise.
     */
    val unreadableExpiry: String? get() = if (expires == null && !expiryEdited) subscription.expiresAt else null

    /** True unless an unreadable original expiry would be re-sent. */
    val canSave: Boolean get() = unreadableExpiry == null

    /** The replacement assignment to send. Callers gate on [canSave]. */
    val assignment: SubscriptionAssignment
        get() = SubscriptionAssignment(expiresAt = expiresStamp, planId = planId, status = status.raw)

    /** The expiry stamp the request should send, or null for an open-ended term. */
    private val expiresStamp: String?
        get() = when {
            // An untouched expiry goes back as the original string, unparsed and unformatted. An
            // unreadable one only gets this far when a caller ignores canSave.
            !expiryEdited -> subscription.expiresAt
            // Only an edited null means open-ended. An unedited null is handled above.
            expires == null -> null
            else -> stamp(expires)
        }

    /** An open-ended term. */
    fun unlimited(): SubscriptionDraft = copy(expires = null, expiryEdited = true)

    /** A date edit, floored to the minute on the way in so the draft equals what it will send. */
    fun expiring(date: Instant): SubscriptionDraft =
        copy(expires = minute(date), expiryEdited = true)

    /** A term ending [DEFAULT_TERM_DAYS] days after [now]. */
    fun expiringAfterDefaultTerm(now: Instant): SubscriptionDraft =
        expiring(now.plus(DEFAULT_TERM_DAYS, ChronoUnit.DAYS))

    companion object {
        // Instant.plus adds exact 24-hour days. Starting from 10:15:42, the edit ends 30 days
        // later at 10:15:00 once floored.
        const val DEFAULT_TERM_DAYS: Long = 30L

        /** The statuses this client knows. */
        val statuses: List<TenantSubscriptionStatus> = TenantSubscriptionStatus.known

        /** ISO-8601 in UTC with milliseconds. */
        private val stampFormat: DateTimeFormatter =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)

        // The draft starts unedited. An absent expiry stays open-ended and saveable. A present one
        // that parse rejects leaves expires null, so canSave is false until the expiry is edited.
        fun of(subscription: TenantSubscription, parse: (String) -> Instant?): SubscriptionDraft =
            SubscriptionDraft(
                subscription = subscription,
                planId = subscription.plan.id,
                status = subscription.status,
                expires = subscription.expiresAt?.let(parse),
            )

        /**
         * The plans to offer, in [plans] order: the enabled ones plus the [current] plan even when
         * disabled. A [current] missing from [plans] is put first.
         */
        fun options(plans: List<SubscriptionPlan>, current: SubscriptionPlan): List<SubscriptionPlan> {
            // The current plan is kept even when disabled, so an existing assignment is never
            // dropped from the choices.
            val listed = plans.filter { selectable(it) || it.id == current.id }
            // If plans are [A enabled, B disabled] and current is C, not listed, the result is [C,
            // A].
            return if (listed.any { it.id == current.id }) listed else listOf(current) + listed
        }

        /** A plan is selectable when enabled. */
        fun selectable(plan: SubscriptionPlan): Boolean = plan.enabled

        /** Floors [date] to the minute. */
        fun minute(date: Instant): Instant = date.truncatedTo(ChronoUnit.MINUTES)

        /** Renders [date] in the wire layout, milliseconds included. */
        fun stamp(date: Instant): String = stampFormat.format(date)
    }
}
