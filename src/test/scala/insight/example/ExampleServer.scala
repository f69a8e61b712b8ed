/*
 * Serves a small site that joins the library's pieces: a mustache page view with asset, link and
 * analytics helpers, the exception-to-page mapping, the CSP header and the HTTPS redirect. main
 * reads the environment and port from args and builds one implicit CloudState. Each Page takes
 * that state from scope, and every route renders through it.
 */
package insight.example

import akka.actor.ActorSystem
import akka.http.scaladsl.Http
import akka.http.scaladsl.model.{StatusCode, StatusCodes}
import akka.http.scaladsl.server.Directives._
import akka.http.scaladsl.server.{ExceptionHandler, RequestContext, Route}
import insight.akkautils._
import insight.cloud._
import insight.mustache.{Renderable, Template}

/**
 * An example caller: one page served with the library's parts joined.
 */
object ExampleServer {
	/**
	 * css and home are computed once per Page, and the template's {{css}} and {{home}} tags read
	 * them.
	 */
	case class Page(ctx : RequestContext, message : String)(implicit state : CloudState[Template])
		extends Renderable with CloudAssets with CloudUris {
		def environment = state.environment
		def staticVersion = state.staticVersion
		val css = versioned("app.css")
		val home = cloudUri("home")
		def render() = state.templates.render(this)
	}

	/**
	 * Triple braces leave analyticsHtml unescaped so its script stays markup, while {{message}} is
	 * HTML-escaped.
	 */
	val PageTemplate = Template.inline("""
		|<html><head><link rel="icon" href="{{favicon}}"><link rel="stylesheet" href="{{css}}"></head>
		|<body><h1>{{message}}</h1><a href="{{home}}">Home</a>{{{analyticsHtml}}}</body></html>
		|""".stripMargin)

	def main(args : Array[String]) : Unit = {
		implicit val system = ActorSystem("example")
		// Only local or production are matched, so args(0) must be one of them.
		val env = args(0) match {
			case "local" => Environment.Local
			case "production" => Environment.Production
		}
		implicit val state = CloudState(PageTemplate, "1", env)

		def page(message : String) : Route = extractRequestContext(ctx => complete(Page(ctx, message)))
		def error(status : StatusCode, message : String) : Route = extractRequestContext { ctx =>
			complete(status -> Page(ctx, message))
		}
		val errors = ExceptionHandler {
			// Each CloudError is thrown when a request reaches its path, and this handler turns it
			// into a Page with the matching status.
			case CloudError.NotFound() => error(StatusCodes.NotFound, "Not found")
			case CloudError.Forbidden(message) => error(StatusCodes.Forbidden, message.getOrElse("Forbidden"))
			case CloudError.UserError(header, message) => error(StatusCodes.BadRequest, s"$header: $message")
		}
		// The redirect runs first, so insecure requests never get a page, and the CSP header also
		// wraps the error pages from handleExceptions.
		val route = SslRedirect.redirectInsecure(env) ~ CloudCsp.withHeaders {
			handleExceptions(errors) {
				concat(
					pathSingleSlash(page("Hello")),
					path("opt-out")(setCookie(CloudAnalytics.DisableCookie)(page("Analytics is off"))),
					path("missing")(CloudError.notFound()),
					path("private")(CloudError.forbidden("Members only")),
					path("bad")(CloudError.user("Bad request", "Try another page")))
			}
		}
		// bind does not block, so the message below can print before the port is bound.
		Http().newServerAt("127.0.0.1", args(1).toInt).bind(route)
		println(s"Serving $env on http://127.0.0.1:${args(1)}/")
	}
}
