/*
 * Supplies static-asset URLs, a favicon chosen by the request host, and analytics markup to
 * whatever mixes it in. Implementers provide the environment, static version and request context.
 * ctx is read while the trait's fields initialise, so it must already return a value by then.
 */
package insight.cloud

import akka.http.scaladsl.server.RequestContext

trait CloudAssets {
	//Providers
	def environment : Environment
	def staticVersion : String
	def ctx : RequestContext

	//Helpers
	def versioned(path : String) = if (environment == Environment.Production) {
		// In Production the static version becomes a path segment: version "42" and "app.css" give
		// "//static.assets-host.example/v/42/app.css".
		CloudAssets.VersionedAssetFormat.format(staticVersion, path)
	} else {
		// Other environments ignore staticVersion and point at the local asset server.
		CloudAssets.LocalVersionedAssetFormat.format(path)
	}

	// Favicon
	val host = ctx.request.uri.authority.host.address
	/**
	 * The address excludes any port, so lookups compare bare host names.
	 */
	val isClaimspace = CloudAssets.ClaimspaceHosts.contains(host)
	val isWhatIs = CloudAssets.WhatIsHosts.contains(host)
	/**
	 * Exact host match, so subdomains not listed get the default; WhatIs wins over Claimspace.
	 */
	val favicon = if (isWhatIs) {
		"//static.assets-host.example/icons/brand-c.ico"
	} else if (isClaimspace) {
		"//static.assets-host.example/icons/favicon-classic.ico"
	} else {
		"//static.assets-host.example/icons/favicon.ico"
	}
	val cloudFavicon = favicon

	// Google Analytics
	def trackPage = true
	/**
	 * Lazy, so an overridden trackPage is seen.
	 */
	lazy val analyticsView = CloudAnalytics.AnalyticsView(ctx, trackPage, environment)
	lazy val analyticsHtml = analyticsView.html
}

object CloudAssets {
	val VersionedAssetFormat = "//static.assets-host.example/v/%s/%s"

	val LocalVersionedAssetFormat = "//local.assets-host.example:8000/%s"

	val ClaimspaceHosts = Set(
		"brand-b-test.example",
		"local.brand-b-one.example",
		"brand-b-one.example",
		"www.brand-b-one.example",
		"local.brand-b-two.example",
		"brand-b-two.example",
		"www.brand-b-two.example",
		"local.brand-b-three.example",
		"brand-b-three.example",
		"www.brand-b-three.example")

	val WhatIsHosts = Set(
		"brand-c.example",
		"brand-c-test.example")
}
