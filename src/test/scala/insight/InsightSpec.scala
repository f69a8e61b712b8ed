/*
 * Runs the akkautils marshallers and the cloud helpers through the akka-http test kit and checks
 * status, headers and body. Most routes use extractRequestContext so that each request's host,
 * cookies and headers reach the view under test. The helpers body, analytics and assets build
 * those routes, and the checks match on the script snippets Disabled and Pageview or on exact
 * URLs.
 */
package insight

import akka.http.scaladsl.model.{ContentTypes, HttpRequest, MediaTypes, StatusCodes}
import akka.http.scaladsl.model.headers.{Accept, Cookie, Location, RawHeader}
import akka.http.scaladsl.server.Directives._
import akka.http.scaladsl.server.{RequestContext, Route}
import akka.http.scaladsl.testkit.ScalatestRouteTest
import insight.akkautils._
import insight.cloud._
import insight.mustache.Renderable
import org.scalatest.matchers.should.Matchers
import org.scalatest.wordspec.AnyWordSpec

class InsightSpec extends AnyWordSpec with Matchers with ScalatestRouteTest {
	import Environment.{Local, Production}

	/**
	 * A fixed body lets the marshaller checks compare the response text exactly.
	 */
	val page : Renderable = new Renderable { def render() = "<p>page</p>" }

	"ViewMarshaller" should {
		"send the rendered view as UTF-8 HTML" in {
			Get() ~> complete(page) ~> check {
				status shouldBe StatusCodes.OK
				contentType shouldBe ContentTypes.`text/html(UTF-8)`
				responseAs[String] shouldBe "<p>page</p>"
			}
		}
		"not answer a request that accepts only JSON" in {
			// Route.seal turns the marshaller's rejection into a response, so check sees the 406
			// status instead of a bare rejection.
			Get() ~> Accept(MediaTypes.`application/json`) ~> Route.seal(complete(page)) ~> check {
				status shouldBe StatusCodes.NotAcceptable
			}
		}
	}

	"StatusCodeWithViewMarshaller sends the view with the given status" in {
		// A status paired with a view picks the status marshaller, which keeps the view as the
		// body.
		Get() ~> complete(StatusCodes.NotFound -> page) ~> check {
			status shouldBe StatusCodes.NotFound
			responseAs[String] shouldBe "<p>page</p>"
		}
	}

	/**
	 * Fills the members CloudAssets needs from constructor arguments; staticVersion v42 shows up
	 * in versioned URLs, and the overridden trackPage is what the analyticsHtml check relies on.
	 */
	class View(val ctx : RequestContext, val environment : Environment, override val trackPage : Boolean)
		extends CloudAssets { val staticVersion = "v42" }

	/**
	 * Runs the request through the route and returns the response body as a string.
	 */
	def body(request : HttpRequest, route : Route) = request ~> route ~> check(responseAs[String])
	/**
	 * Builds AnalyticsView straight from the request context, so the cookie and environment checks
	 * skip CloudAssets.
	 */
	def analytics(env : Environment, trackPage : Boolean = true) = extractRequestContext { ctx =>
		complete(CloudAnalytics.AnalyticsView(ctx, trackPage, env).html)
	}
	def assets(env : Environment, trackPage : Boolean = true)(show : View => String) =
		extractRequestContext { ctx => complete(show(new View(ctx, env, trackPage))) }

	/**
	 * This snippet in the output marks analytics as turned off.
	 */
	val Disabled = "ga('set', 'sendHitTask', null);"
	val Pageview = "ga('send', 'pageview');"

	"CloudAnalytics" should {
		"track in Production without the opt-out cookie" in {
			body(Get(), analytics(Production)) should (include(s"ga('create', '${CloudAnalytics.PropertyId}'")
				and include(Pageview) and not include Disabled)
		}
		"be disabled in Local, and by the opt-out cookie whatever its value" in {
			body(Get(), analytics(Local)) should include(Disabled)
			// The cookie value is 0, yet analytics is still off, so only the cookie's presence
			// counts.
			body(Get() ~> Cookie(CloudAnalytics.DisableCookie.name -> "0"), analytics(Production)) should include(Disabled)
		}
		"leave out the pageview when trackPage is false" in {
			body(Get(), analytics(Production, trackPage = false)) should not include Pageview
		}
	}

	"CloudAssets" should {
		"version assets in Production only" in {
			// Production puts /v/v42/ from staticVersion before the file; Local uses another host
			// with port 8000 and no version.
			body(Get(), assets(Production)(_.versioned("app.css"))) shouldBe "//static.assets-host.example/v/v42/app.css"
			body(Get(), assets(Local)(_.versioned("app.css"))) shouldBe "//local.assets-host.example:8000/app.css"
		}
		"pick the favicon by host" in {
			// The absolute URI in Get sets the request host, which is all that changes between
			// these three calls.
			def favicon(host : String) = body(Get(s"http://$host/"), assets(Production)(_.favicon))
			favicon("brand-c.example") should endWith("/brand-c.ico")
			favicon("www.brand-b-two.example") should endWith("/favicon-classic.ico")
			favicon("other.example") should endWith("/favicon.ico")
		}
		"see an overridden trackPage in analyticsHtml" in {
			body(Get(), assets(Production, trackPage = false)(_.analyticsHtml)) should (include("ga('create'")
				and not include Pageview)
		}
	}

	"CloudCsp.withHeaders adds the header to the response" in {
		// withHeaders wraps the inner route, so the header shows up on a response that only
		// completes with ok.
		Get() ~> CloudCsp.withHeaders { complete("ok") } ~> check {
			header(CloudCsp.HeaderName).map(_.value) shouldBe Some(CloudCsp.HeaderValue)
		}
	}

	"CloudError helpers throw each error with its fields" in {
		intercept[CloudError.NotFound](CloudError.notFound())
		// intercept returns the thrown error, so case-class equality checks the optional message.
		intercept[CloudError.Forbidden](CloudError.forbidden()) shouldBe CloudError.Forbidden(None)
		intercept[CloudError.Forbidden](CloudError.forbidden("why")) shouldBe CloudError.Forbidden(Some("why"))
		intercept[CloudError.UserError](CloudError.user("Head", "msg")) shouldBe CloudError.UserError("Head", "msg")
	}

	"CloudUris.cloudUri points at the local or the production host" in {
		// CloudUris only needs environment; the path is joined after the host with a slash.
		new CloudUris { val environment = Local }.cloudUri("a") shouldBe "//local.portal.example:9000/a"
		new CloudUris { val environment = Production }.cloudUri("a") shouldBe "//portal.example/a"
	}

	"SslRedirect.redirectInsecure" should {
		// When redirectInsecure lets a request through, ~ tries complete("next"), so a body of
		// next means it did not redirect.
		def route(env : Environment) = SslRedirect.redirectInsecure(env) ~ complete("next")
		def proto(value : String) = RawHeader(SslRedirect.ProtoHeader, value)

		"redirect plain HTTP to HTTPS in Production" in {
			// Expected: 302 Found with a Location that keeps host, path and query and only changes
			// the scheme to https.
			Get("http://portal.example/page?x=1") ~> proto("http") ~> route(Production) ~> check {
				status shouldBe StatusCodes.Found
				header[Location].map(_.uri.toString) shouldBe Some("https://portal.example/page?x=1")
			}
		}
		"pass HTTPS, a missing header, and anything in Local on to the next route" in {
			body(Get() ~> proto("https"), route(Production)) shouldBe "next"
			// With no protocol header at all, the request also passes on.
			body(Get(), route(Production)) shouldBe "next"
			body(Get() ~> proto("http"), route(Local)) shouldBe "next"
		}
	}
}
