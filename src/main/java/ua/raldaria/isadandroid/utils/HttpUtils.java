package ua.raldaria.isadandroid.utils;

import com.google.common.base.Strings;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.net.HttpUrlConnectionFactory;

@Singleton
public class HttpUtils {
	@Inject
	HttpUrlConnectionFactory _httpFactory;

    @Inject
    public HttpUtils(){}

	/**
	 * Tells you if an HTTP status code represents a successful request.
	 * 
	 * Excerpt from JavaDoc of {@link HttpURLConnection}:
	 * 
	 * Response codes are identified by fixed numbers, and consist of three digits:
     *
     * <p>The first digit defines the class of response:
     * <dl compact>
     * <dt>{@code 1xx}</dt><dd>Reserved for future use.</dd>
     * <dt>{@code 2xx}</dt><dd>Indicates success of the request.</dd>
     * <dt>{@code 3xx}</dt><dd>Indicates the client must take additional action to complete the request.</dd>
     * <dt>{@code 4xx}</dt><dd>Indicates the client sent an invalid request.</dd>
     * <dt>{@code 5xx}</dt><dd>Indicates the server did not complete a seemingly valid request.</dd>
     *
	 *
	 * @param httpStatusCode
	 * @return {@code true} if the HTTP response indicated success, {@code false} otherwise.
	 */
	public static boolean isHttpSuccessful(final int httpStatusCode) {
		// Only 2xx counts as success, so 3xx is neither success nor error.
		return httpStatusCode >= 200 && httpStatusCode < 300;
	}

	/**
	 * Tells you if an HTTP status code represents any error.
	 * 
	 * Excerpt from JavaDoc of {@link HttpURLConnection}:
	 * 
	 * Response codes are identified by fixed numbers, and consist of three digits:
     *
     * <p>The first digit defines the class of response:
     * <dl compact>
     * <dt>{@code 1xx}</dt><dd>Reserved for future use.</dd>
     * <dt>{@code 2xx}</dt><dd>Indicates success of the request.</dd>
     * <dt>{@code 3xx}</dt><dd>Indicates the client must take additional action to complete the request.</dd>
     * <dt>{@code 4xx}</dt><dd>Indicates the client sent an invalid request.</dd>
     * <dt>{@code 5xx}</dt><dd>Indicates the server did not complete a seemingly valid request.</dd>
	 * 
	 *
	 *
	 * @param httpStatusCode
	 * @return {@code true} if the HTTP response indicated an error, {@code false} otherwise.
	 */
	public static boolean isHttpError(final int httpStatusCode) {
		// Only 4xx and 5xx count as errors.
		return httpStatusCode >= 400 && httpStatusCode < 600;
	}

	public static boolean canSupportRange(final int httpStatusCode) {
		// Only 206 Partial Content shows that the server honored a Range request.
		return httpStatusCode == HttpURLConnection.HTTP_PARTIAL;
	}

	public HttpURLConnection createConnection(String urlStr, List<NameValuePair> params, long fileCurrentLength) {
		// This overload always sends a Range header, even when the offset is 0.
		return createConnection(urlStr, params, null, null, null, "GET", fileCurrentLength, true);
	}

	public HttpURLConnection createConnection(String urlStr, List<NameValuePair> params) {
		return createConnection(urlStr, null, params, "GET");
	}

	public HttpURLConnection createConnection(String urlStr, List<NameValuePair> getParams, List<NameValuePair> postParams, List<Header> headers, String method) {
		final long fileCurrentLength = 0;
		return createConnection(urlStr, getParams, postParams, headers, method, fileCurrentLength);
	}

	public HttpURLConnection createConnection(String urlStr, List<NameValuePair> getParams, List<NameValuePair> postParams, String method, long fileCurrentLength) {
		return createConnection(urlStr, getParams, postParams, null, method, fileCurrentLength);
	}

	public HttpURLConnection createConnection(String urlStr, List<NameValuePair> getParams, List<NameValuePair> postParams, String method) {
		final long fileCurrentLength = 0;
		return createConnection(urlStr, getParams, postParams, method, fileCurrentLength);
	}

	public HttpURLConnection createConnection(String urlStr, List<NameValuePair> getParams, List<NameValuePair> postParams, List<Header> headers, String method, long fileCurrentLength) {
		HttpURLConnection connection;

		// The POST path also handles an empty parameter list, which encodes to an empty body.
		if (method.equals("POST") || postParams == null || postParams.isEmpty()) {
			String queryString = encodeUrlParameters(postParams);
			connection = createConnection(urlStr, getParams, queryString, headers, URLEncodedUtils.CONTENT_TYPE, method, fileCurrentLength);
		} else {
			// For non-POST requests the post parameters are sent in the query string.
			List<NameValuePair> allGetParams = new ArrayList<NameValuePair>();
			allGetParams.addAll(postParams);
			if (getParams != null) {
				allGetParams.addAll(getParams);
			}
			// An empty body string means no output stream is opened and no body is written.
			connection = createConnection(urlStr, allGetParams, "", headers, URLEncodedUtils.CONTENT_TYPE, method, fileCurrentLength);
		}

		return connection;
	}

	public HttpURLConnection createConnection(String urlStr, List<NameValuePair> getParams, String postParams, List<Header> headers, String method, long fileCurrentLength) {
		return createConnection(urlStr, getParams, postParams, headers, URLEncodedUtils.CONTENT_TYPE, method, fileCurrentLength);
	}

	public HttpURLConnection createConnection(String websiteUrl, List<NameValuePair> getParams, String postParams, List<Header> headers, String dataType, String method, long fileCurrentLength) {
		return createConnection(websiteUrl, getParams, postParams, headers, dataType, method, fileCurrentLength, false);
	}

	private HttpURLConnection createConnection(String websiteUrl, List<NameValuePair> getParams, String postParams, List<Header> headers, String contentType, String method, long fileCurrentLength, boolean addRangeHeader) {
		DpsLog.v(DpsLogCategory.NETWORK, "URL connect: %s", websiteUrl);

		String queryString = encodeUrlParameters(getParams);
		// The "?" is added only when there are parameters, so the URL stays unchanged otherwise.
		if (queryString != null && !queryString.isEmpty()) {
			queryString = "?" + queryString;
		}

		final String url = websiteUrl + queryString;
		HttpURLConnection connection = _httpFactory.createConnection(url);
		OutputStream out = null;
		if (connection != null) {
			try {
				// Connect timeout is 10 s and read timeout is 60 s, both in milliseconds.
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(60000);
				connection.setRequestMethod(method);

				// Range starts at the current file length so a download can resume. Example: 1000
				// gives "bytes=1000-".
				if (fileCurrentLength > 0 || addRangeHeader) {
					connection.addRequestProperty("Range", "bytes=" + fileCurrentLength + "-");
				}
				if (headers != null) {
					for (Header header : headers) {
						connection.addRequestProperty(header.getName(), header.getValue());
					}
				}

				if (!Strings.isNullOrEmpty(postParams)) {

					final String postDataType;
					if (Strings.isNullOrEmpty(contentType)) {
						postDataType = URLEncodedUtils.CONTENT_TYPE;
					} else {
						postDataType = contentType;
					}

					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", postDataType);
					// Content-Length counts bytes from getBytes() with the platform charset, so it
					// matches the bytes written below.
					connection.setRequestProperty("Content-Length", Integer.toString(postParams.getBytes().length));

					out = connection.getOutputStream();
					out.write(postParams.getBytes());
					out.flush();
					out.close();
				}

			} catch (final IOException e) {
				DpsLog.e(DpsLogCategory.DISTRIBUTION, e);
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e1) {
					DpsLog.e(DpsLogCategory.DISTRIBUTION, e);
				}
				// Callers take null as no connection, so a half-prepared request is not sent.
				connection.disconnect();
				connection = null;
			}
		}
		return connection;
	}
	
	/**
	 * Null gives an empty string; parameters are encoded as UTF-8 form data.
	 */
	public String encodeUrlParameters(List<NameValuePair> urlParameters) {
		String encodedString = "";
		if (urlParameters != null) {
			encodedString = URLEncodedUtils.format(urlParameters, "utf-8");
		}
		
		return encodedString;
	}
}
