/*
 * Tells which kind of site write, publish or withdraw, a refused command was.
 */
package life.lifeos.core.artifacts

enum class SiteCommandKind { Publish, Withdraw }
