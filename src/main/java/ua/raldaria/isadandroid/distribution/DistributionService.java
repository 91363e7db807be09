/*
 * Fetches folio lists, folio manifests, part downloads and cover preview URLs from the
 * distribution server, and turns its JSON into FolioDescriptor, SectionDescriptor and
 * ArticleDescriptor objects. getUrl builds each URL from the FulfillmentOrigin setting.
 * addDefaultParams appends the account, the device and, while EntitlementService holds one, the
 * ticket to the query parameters. The list path returns null when the server cannot be reached,
 * and a response with null descriptors for a failing status or unreadable JSON. The manifest path
 * turns every failure into a ViewerException subtype. The list and manifest connections are
 * disconnected in finally blocks, while the part connection is handed to the caller.
 */
package ua.raldaria.isadandroid.distribution;

import com.google.common.base.Charsets;
import com.google.common.base.Strings;
import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ua.raldaria.isadandroid.ViewerException;
import ua.raldaria.isadandroid.ViewerExceptionCode;
import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.entitlement.EntitlementService;
import ua.raldaria.isadandroid.image.BitmapFactory;
import ua.raldaria.isadandroid.library.operation.exceptions.FolioDownloadException;
import ua.raldaria.isadandroid.library.operation.exceptions.ManifestRetrievalFailedException;
import ua.raldaria.isadandroid.library.operation.exceptions.NetworkUnavailableException;
import ua.raldaria.isadandroid.logging.LoggingService;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.model.FolioPart;
import ua.raldaria.isadandroid.model.Orientation;
import ua.raldaria.isadandroid.model.vo.ArticleDescriptor;
import ua.raldaria.isadandroid.model.vo.DownloadPriority;
import ua.raldaria.isadandroid.model.vo.FolioDescriptor;
import ua.raldaria.isadandroid.model.vo.SectionDescriptor;
import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.DeviceUtils;
import ua.raldaria.isadandroid.utils.HttpUtils;
import ua.raldaria.isadandroid.utils.SharedPreferencesFactory;
import ua.raldaria.isadandroid.utils.TimeUtils;
import ua.raldaria.isadandroid.utils.UriUtils;

/**
 * Client of the distribution server (setting Endpoints/FulfillmentOrigin), which answers in JSON:
 * <ul>
 * <li>GET distribution/folios[?productId=] gives {"folios": [folio, ...]}, honouring
 * If-Modified-Since (304) and sending Last-Modified;</li>
 * <li>GET distribution/folios/{id}/manifest gives the folio with its "sections" and "articles"
 * (the parts: id, serverVersion, downloadSize, uncompressedSize, md5, section, ...);</li>
 * <li>GET distribution/folios/{id}/parts/{partId} gives the part as a zip (Range honoured);</li>
 * <li>GET distribution/folios/{id}/preview/{portrait|landscape} gives the cover preview image.</li>
 * </ul>
 * Every request carries accountId, deviceId and, when signed in, the entitlement ticket; a
 * priced folio's manifest and parts are refused (403) without an entitlement, an unknown ticket
 * with 401.
 */
@Singleton
public class DistributionService {

	/**
	 * Supplies both the server origin (Endpoints/FulfillmentOrigin) and the AccountId sent with
	 * each request.
	 */
	@Inject SettingsService _settingsService;
	@Inject BitmapFactory _bitmapFactory;
	@Inject DeviceUtils _deviceUtils;
	@Inject HttpUtils _httpUtils;
	/**
	 * Source of the ticket that addDefaultParams attaches to every request while the reader is
	 * signed in.
	 */
	@Inject EntitlementService _entitlementService;
	@Inject SharedPreferencesFactory _sharedPreferencesFactory;
	@Inject TimeUtils _timeUtils;
	@Inject LoggingService _loggingService;

	/**
	 * The answer to a folio list request. descriptors is null when the request failed or the list
	 * has not changed (304).
	 */
	public static class GetFoliosResponse {
		/**
		 * HTTP status from the server; descriptors are only filled when HttpUtils.isHttpSuccessful
		 * accepts it.
		 */
		public int responseCode = 0;
		public List<FolioDescriptor> descriptors = null;
		/**
		 * True only for a 401 answer; every other status leaves it false.
		 */
		public boolean ticketIsExpired = false;
		/**
		 * Last-Modified header of a successful answer, suited to be passed back as ifModifiedSince
		 * on the next getFolios call.
		 */
		public String lastModified = null;

		@Override
		public String toString() {
			// Prints the folio count instead of the list, or null when descriptors is null.
			return "GetFoliosResponse [responseCode=" + responseCode + ", folios="
					+ (descriptors != null ? descriptors.size() : null) + ", ticketIsExpired=" + ticketIsExpired + "]";
		}
	}

	/**
	 * The constructor form the graph's adapter uses; nothing here dispatches signals.
	 */
	@Inject
	public DistributionService(SignalFactory signalFactory) {
	}

	/**
	 * The whole library. Returns null when the server cannot be reached.
	 */
	public GetFoliosResponse getFolios(String ifModifiedSince) {
		// A fresh mutable list is needed because addDefaultParams appends to the list it is given.
		return requestFolios(new ArrayList<NameValuePair>(), ifModifiedSince);
	}

	/**
	 * The folios (renditions) of one product. Returns null when the server cannot be reached.
	 */
	public GetFoliosResponse getFolio(String productId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The product filter travels as a query parameter, and no If-Modified-Since header is sent
		// for a single product.
		params.add(new BasicNameValuePair("productId", productId));
		return requestFolios(params, null);
	}

	/**
	 * Shared by getFolios and getFolio. It returns null when no connection is made or an
	 * IOException occurs; otherwise it returns a response whose descriptors hold the parsed list
	 * only for a successful status and readable JSON.
	 */
	private GetFoliosResponse requestFolios(List<NameValuePair> params, String ifModifiedSince) {
		final String url = getUrl("distribution/folios");
		HttpURLConnection connection = null;
		try {
			connection = _httpUtils.createConnection(url, addDefaultParams(params));
			// Null here is reported to callers the same way as a network failure.
			if (connection == null) {
				return null;
			}
			// Must run before getResponseCode, which sends the request, because HttpURLConnection
			// rejects request properties once connected; a null or empty value leaves the request
			// unconditional.
			if (!Strings.isNullOrEmpty(ifModifiedSince)) {
				connection.setRequestProperty("If-Modified-Since", ifModifiedSince);
			}

			final GetFoliosResponse response = new GetFoliosResponse();
			response.responseCode = connection.getResponseCode();
			// Computed from the status alone, so it is set even though no body is read for a 401.
			response.ticketIsExpired = response.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED;
			if (HttpUtils.isHttpSuccessful(response.responseCode)) {
				response.lastModified = connection.getHeaderField("Last-Modified");
				final String body = readBody(connection);
				try {
					// The list is filled one folio at a time; if any folio fails to parse, the
					// whole list is dropped below rather than kept partial.
					response.descriptors = new ArrayList<FolioDescriptor>();
					// A missing "folios" key or an element that is not an object throws
					// JSONException, as does a folio without "id" in parseFolio.
					final JSONArray folios = new JSONObject(body).getJSONArray("folios");
					for (int i = 0; i < folios.length(); i++) {
						response.descriptors.add(parseFolio(folios.getJSONObject(i)));
					}
				} catch (JSONException e) {
					DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Unreadable folio list from %s", url);
					// The issue id is null because the failure concerns the whole list, not one
					// folio.
					logParseError(null, LoggingService.ClientEvent.VIEWER_ISSUELIST_ERROR);
					response.descriptors = null;
				}
			}
			// Returned for failing statuses too, so callers can still inspect responseCode and
			// ticketIsExpired.
			return response;
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Folio list request failed: %s", url);
			return null;
		} finally {
			if (connection != null) {
				// Runs on every path, including the early null return above, which is why the
				// connection is checked for null.
				connection.disconnect();
			}
		}
	}

	/**
	 * The folio's manifest: the folio with its sectionDescriptors and articleDescriptors (one per
	 * downloadable part).
	 */
	public FolioDescriptor getFolioManifest(Folio folio) throws ViewerException {
		final String url = getUrl("distribution/folios/" + folio.getId() + "/manifest");
		HttpURLConnection connection = null;
		try {
			connection = _httpUtils.createConnection(url, addDefaultParams(new ArrayList<NameValuePair>()));
			// Turning a null connection into an IOException sends it down the same path as a
			// network failure, ending in NetworkUnavailableException.
			if (connection == null) {
				throw new IOException("No connection to " + url);
			}
			final int code = connection.getResponseCode();
			// 401 (unknown ticket) and 403 (priced folio without entitlement) both become
			// ENTITLEMENT_VERIFICATION_FAILED rather than a manifest error.
			if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
				throw new FolioDownloadException(ViewerExceptionCode.ENTITLEMENT_VERIFICATION_FAILED,
						"Manifest of " + folio.getId() + " refused (" + code + ")");
			} else if (code == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new ManifestRetrievalFailedException(ViewerExceptionCode.NOT_FOUND);
			} else if (!HttpUtils.isHttpSuccessful(code)) {
				throw new ManifestRetrievalFailedException(ViewerExceptionCode.BAD_RESPONSE);
			}

			final JSONObject json = new JSONObject(readBody(connection));
			final FolioDescriptor descriptor = parseFolio(json);
			// Sections are optional, so a folio without them gets no section descriptors;
			// "articles" below is required, and its absence fails the manifest with PARSE_ERROR.
			final JSONArray sections = json.optJSONArray("sections");
			for (int i = 0; sections != null && i < sections.length(); i++) {
				final JSONObject section = sections.getJSONObject(i);
				final SectionDescriptor sectionDescriptor = new SectionDescriptor();
				sectionDescriptor.name = section.getString("name");
				// Absent or JSON null gives a null Integer.
				sectionDescriptor.serverVersion = optInteger(section, "serverVersion");
				descriptor.sectionDescriptors.add(sectionDescriptor);
			}
			final JSONArray articles = json.getJSONArray("articles");
			for (int i = 0; i < articles.length(); i++) {
				// The position in the array becomes the article's index, so manifest order is
				// kept.
				descriptor.articleDescriptors.add(parseArticle(articles.getJSONObject(i), i));
			}
			return descriptor;
		} catch (JSONException e) {
			DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Unreadable manifest from %s", url);
			logParseError(folio.getId(), LoggingService.ClientEvent.VIEWER_MANIFEST_ERROR);
			throw new ManifestRetrievalFailedException(ViewerExceptionCode.PARSE_ERROR);
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Manifest request failed: %s", url);
			// Both a null connection and an I/O error while reading end up here.
			throw new NetworkUnavailableException();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * An unconnected GET of the part's zip that asks for the bytes from offset on (206 when the
	 * server resumes, 200 when it sends the whole part). Null when no connection can be made.
	 */
	public HttpURLConnection createPartConnection(FolioPart<?> part, long offset) {
		// The returned connection belongs to the caller; nothing in this class disconnects it.
		final String url = getUrl("distribution/folios/" + part.getFolio().getId() + "/parts/" + part.getId());
		return _httpUtils.createConnection(url, addDefaultParams(new ArrayList<NameValuePair>()), offset);
	}

	public String getLibraryPreviewURL(Folio folio, Orientation orientation) {
		// Only builds the URL, without making a request; any orientation other than LANDSCAPE,
		// null included, maps to portrait.
		return getUrl("distribution/folios/" + folio.getId() + "/preview/"
				+ (orientation == Orientation.LANDSCAPE ? "landscape" : "portrait"));
	}

	private String getUrl(String path) {
		// Joins the origin setting with the relative path through combinePathParts.
		return UriUtils.combinePathParts(_settingsService.getString("Endpoints/FulfillmentOrigin"), path);
	}

	/**
	 * Appends to and returns the same list, so callers must pass a mutable list; signed-out
	 * requests carry no ticket parameter.
	 */
	private List<NameValuePair> addDefaultParams(List<NameValuePair> params) {
		params.add(new BasicNameValuePair("accountId", _settingsService.getString("AccountId")));
		params.add(new BasicNameValuePair("deviceId", _deviceUtils.getDeviceId()));
		final String ticket = _entitlementService.getToken();
		if (ticket != null) {
			params.add(new BasicNameValuePair("ticket", ticket));
		}
		return params;
	}

	private static String readBody(HttpURLConnection connection) throws IOException {
		// Decodes as UTF-8 whatever charset the server declares.
		return CharStreams.toString(new InputStreamReader(connection.getInputStream(), Charsets.UTF_8));
	}

	private void logParseError(String issueId, LoggingService.ClientEvent event) {
		// Reports the failure to the logging service as a JSON_PARSE error with
		// CANNOT_PARSE_RESPONSE as its reason.
		_loggingService.createLogBuilder()
				.setIssueId(issueId)
				.setClientEvent(event)
				.setClientEventErrorType(LoggingService.ClientEventErrorType.JSON_PARSE)
				.setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.CANNOT_PARSE_RESPONSE).send();
	}

	/**
	 * Only "id" is required; other fields stay null when absent. A present isFree, hasSections,
	 * isRightBinding or downloadSize of the wrong type, JSON null included, throws and fails the
	 * folio.
	 */
	private static FolioDescriptor parseFolio(JSONObject json) throws JSONException {
		final FolioDescriptor descriptor = new FolioDescriptor();
		descriptor.id = json.getString("id");
		descriptor.issueId = optString(json, "issueId");
		descriptor.productId = optString(json, "productId");
		descriptor.magazineTitle = optString(json, "magazineTitle");
		descriptor.folioNumber = optString(json, "folioNumber");
		descriptor.description = optString(json, "description");
		descriptor.date = optDate(json, "date");
		descriptor.serverVersion = optInteger(json, "serverVersion");
		// Boxed Boolean, so a missing key stays null, distinct from false.
		descriptor.isFree = json.has("isFree") ? json.getBoolean("isFree") : null;
		descriptor.hasSections = json.has("hasSections") ? json.getBoolean("hasSections") : null;
		descriptor.isRightBinding = json.has("isRightBinding") ? json.getBoolean("isRightBinding") : null;
		descriptor.downloadSize = json.has("downloadSize") ? json.getLong("downloadSize") : null;
		return descriptor;
	}

	/**
	 * id and downloadSize are required, and a missing one throws.
	 */
	private static ArticleDescriptor parseArticle(JSONObject json, int index) throws JSONException {
		final ArticleDescriptor descriptor = new ArticleDescriptor();
		descriptor.index = index;
		descriptor.id = json.getString("id");
		descriptor.serverVersion = optInteger(json, "serverVersion");
		descriptor.downloadSize = json.getLong("downloadSize");
		descriptor.uncompressedSize = json.has("uncompressedSize") ? json.getLong("uncompressedSize") : null;
		descriptor.md5 = optString(json, "md5");
		descriptor.section = optString(json, "section");
		// fromString receives null when downloadPriority is absent.
		descriptor.downloadPriority = DownloadPriority.fromString(optString(json, "downloadPriority"));
		descriptor.title = optString(json, "title");
		descriptor.description = optString(json, "description");
		descriptor.author = optString(json, "author");
		descriptor.kicker = optString(json, "kicker");
		return descriptor;
	}

	private static String optString(JSONObject json, String name) {
		// Both a missing key and JSON null give null; any other value is returned as a string,
		// e.g. a number 5 becomes "5".
		return json.isNull(name) ? null : json.optString(name);
	}

	private static Integer optInteger(JSONObject json, String name) throws JSONException {
		// Missing or null gives null, while a present non-numeric value throws JSONException.
		return json.isNull(name) ? null : json.getInt(name);
	}

	/**
	 * Dates travel as yyyy-MM-dd (UTC); an unreadable date is left out.
	 */
	private static Date optDate(JSONObject json, String name) {
		final String value = optString(json, name);
		if (value != null) {
			// A new format on each call, because a SimpleDateFormat cannot be shared between
			// threads.
			final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				// Parsing starts at the beginning of the text and ignores anything after the date,
				// so a longer timestamp still yields its day at midnight UTC.
				return format.parse(value);
			} catch (ParseException e) {
				// Only a warning, so one bad date leaves the date null without failing the folio.
				DpsLog.w(DpsLogCategory.DISTRIBUTION, e, "Unreadable date %s", value);
			}
		}
		return null;
	}
}
