@file:JvmName("AppVersionKt")

package life.lifeos.core.network

/**
 * Whether this client is older than [threshold].
 *
 * A malformed reported version answers false rather than true: an unparseable client
 * is let through. The build ordinal is only consulted when the version itself ties.
 */
fun ClientIdentity.isBelow(threshold: AppVersion): Boolean {
    val installed = AppVersion.numbers(version) ?: return false
    val order = compareParts(installed, threshold.parts)
    if (order != 0) return order < 0
    val floor = threshold.build ?: return false
    // A client with no build number counts as build 0, so "1.0.3" is below "1.0.3 (7)".
    return (buildNumber ?: 0) < floor
}

/** Numeric, part by part, with the shorter version's missing parts counted as zero. */
private fun compareParts(
    left: List<Int>,
    right: List<Int>,
): Int {
    for (i in 0 until maxOf(left.size, right.size)) {
        // Missing parts count as zero, so "1.2" ties with "1.2.0".
        val order = (left.getOrNull(i) ?: 0).compareTo(right.getOrNull(i) ?: 0)
        if (order != 0) return order
    }
    return 0
}
