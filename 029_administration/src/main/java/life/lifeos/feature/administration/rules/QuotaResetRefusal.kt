package life.lifeos.feature.administration.rules

/** Why a quota reset was refused, read from the refusal code. */
internal enum class QuotaResetRefusal {
    Stale,
    Conflict,
    Other,
    ;

    companion object {
        /**
         * Null or unknown codes become Other, which leaves the pending intent in place.
         */
        fun of(code: String?): QuotaResetRefusal = when (code) {
            "quota_preview_stale" -> Stale
            "request_conflict" -> Conflict
            else -> Other
        }
    }
}
