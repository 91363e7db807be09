/*
 * Singleton, built by injection, that returns a new InAppBrowserClient on each call.
 */
package ua.raldaria.isadandroid.webview;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class WebViewClientFactory {
	@Inject
	public WebViewClientFactory() {
	}

	public InAppBrowserClient createInAppBrowserClient() {
		return new InAppBrowserClient();
	}
}
