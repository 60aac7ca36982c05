/*
 * Pairs a query parameter name with a value that may be null.
 */
package life.lifeos.core.network

data class URLQueryItem(val name: String, val value: String?)
