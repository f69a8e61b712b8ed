/*
 * Provides a directive that adds one fixed raw header, carrying a script-src policy, to each
 * response of the wrapped route.
 */
package insight.cloud

import akka.http.scaladsl.server._

object CloudCsp {
	val HeaderName = "Content-Security-Policy-DISABLED"
	val HeaderValue = "script-src 'unsafe-inline' 'self' *.assets-host.example"

	def withHeaders : Directive0 = {
		import akka.http.scaladsl.server.Directives._
		import akka.http.scaladsl.model.headers.RawHeader

		respondWithHeader(RawHeader(HeaderName, HeaderValue))
	}
}
