/*
 * Builds the Google Analytics script for pages. The companion apply decides enablement from the
 * environment and an opt-out cookie, and html renders the mustache template with the AnalyticsView
 * itself as context.
 */
package insight.cloud

import insight.mustache.Template

import akka.http.scaladsl.model.DateTime
import akka.http.scaladsl.model.headers.HttpCookie
import akka.http.scaladsl.server.RequestContext

object CloudAnalytics {
	/**
	 * Only this cookie's name matters to disabled; the cookie never expires and covers the whole
	 * domain.
	 */
	val DisableCookie = HttpCookie("DisableAnalytis", "1",
		expires = Some(DateTime.MaxValue),
		domain = Some(".portal-one.example"),
		path = Some("/"))

	def disabled(ctx : RequestContext) =
		ctx.request.cookies.exists { _.name == DisableCookie.name }

	object AnalyticsView {
		def apply(ctx : RequestContext, trackPage : Boolean, env : Environment) =
			// A non-Local environment without the cookie gives enable true; Local, or the cookie
			// being present, gives false.
			new AnalyticsView((env != Environment.Local) && !disabled(ctx), trackPage)
	}

	case class AnalyticsView(enable : Boolean, trackPage : Boolean) {
		/**
		 * The template needs this negated field for its section; when true the tracker is still
		 * created but sendHitTask is nulled, so no hits are sent.
		 */
		val disable = !enable
		val propertyId = PropertyId
		lazy val html = Html.render(this)
	}

	val PropertyId = "UA-00000000-0"

	val Html = Template.inline("""
      |<script>
      |  (function(i,s,o,g,r,a,m){i['GoogleAnalyticsObject']=r;i[r]=i[r]||function(){
      |  (i[r].q=i[r].q||[]).push(arguments)},i[r].l=1*new Date();a=s.createElement(o),
      |  m=s.getElementsByTagName(o)[0];a.async=1;a.src=g;m.parentNode.insertBefore(a,m)
      |  })(window,document,'script','https://www.google-analytics.com/analytics.js','ga');
      |
      |  ga('create', '{{propertyId}}', 'auto');
      |
      |  {{#disable}}
      |  ga('set', 'sendHitTask', null);
      |  {{/disable}}
      |
      |  {{#trackPage}}
      |  ga('send', 'pageview');
      |  {{/trackPage}}
      |</script>
      |""".stripMargin)
}
