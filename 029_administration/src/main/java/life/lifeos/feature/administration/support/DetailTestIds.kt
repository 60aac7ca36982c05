package life.lifeos.feature.administration.support

/**
 * The stable test-tag names shared by Administration's split detail cards. Each tag derives from
 * one caller-supplied area, suffixed with the owner when one is given.
 */
internal data class DetailTestIds(val area: String, val owner: String? = null) {
    val root: String
        get() = tagged(area)

    fun part(name: String): String = tagged(area + "-" + name)

    /**
     * The owner goes last: area "card" with owner "a1" gives part("x") = "card-x-a1".
     */
    private fun tagged(base: String): String = if (owner == null) base else "$base-$owner"
}
