package insight.cloud

import akka.http.scaladsl.model.StatusCodes.Found
import akka.http.scaladsl.server.Directives.{extractUri, headerValueByName, redirect, reject}
import akka.http.scaladsl.server.Route

object SslRedirect {

  val ProtoHeader = "X-Forwarded-Proto"
  val Https       = "https"

  /** Redirect HTTP request to HTTPS.
    * HTTPS is detected by the value of the ProtoHeader.
    * In local mode, we don't redirect.
    */
  def redirectInsecure(env: Environment): Route = {
    env match {
      case Environment.Local => reject
      case _ =>
        // A missing header also rejects, so those requests are never redirected; rejection passes
        // them on to the next route.
        headerValueByName(ProtoHeader) { proto =>
          if (proto == Https) reject
          else
            extractUri { uri =>
              redirect(uri.withScheme(Https), Found)
            }
        }
    }
  }
}
