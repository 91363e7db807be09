/*
 * Opens an HttpURLConnection for a URL string from an injected singleton; failures are logged
 * rather than thrown, so callers get null and must check for it.
 */
package ua.raldaria.isadandroid.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;

@Singleton
public class HttpUrlConnectionFactory {

  @Inject
  public HttpUrlConnectionFactory() {
  }

  public HttpURLConnection createConnection(String urlString) {
    HttpURLConnection connection = null;
    try {
      URL url = new URL(urlString);
      connection = (HttpURLConnection) url.openConnection();
    } catch (MalformedURLException e) {
      DpsLog.e(DpsLogCategory.NETWORK, e);
    } catch (IOException e) {
      DpsLog.e(DpsLogCategory.NETWORK, e);
    }
    // Null after a malformed URL or a failed open; openConnection has not connected yet, so no
    // request has been sent at this point.
    return connection;
  }
}
