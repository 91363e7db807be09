/*
 * Builds client-event reports and sends them to a logging endpoint over HTTP. The logClientEvent
 * overloads flatten their fields into a space-separated key=value string and queue the request on
 * the background executor. The sending step adds device and account defaults plus any non-empty
 * event fields as query parameters, then opens a connection. Nothing is returned to the caller;
 * failures end up only in the debug log.
 */
package ua.raldaria.isadandroid.logging;

import android.os.Build;

import com.google.common.base.Strings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.utils.DeviceUtils;
import ua.raldaria.isadandroid.utils.HttpUtils;
import ua.raldaria.isadandroid.utils.UriUtils;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;

@Singleton
public class LoggingService {

    @Inject
    SettingsService _settingsService;
    @Inject
    DeviceUtils _deviceUtils;
    @Inject
    HttpUtils _httpUtils;
    @Inject
    BackgroundExecutor _backgroundExecutor;

    @Inject
    public LoggingService()
    {

    }

    /**
     * The event string becomes the "code" parameter and the flattened error fields become
     * "description". Example: code "E1" with XML_PARSE gives "externalErrorCode=E1
     * errorType=xmlParse"; the order of the pairs follows HashMap iteration.
     */
    public void logClientEvent(String issueId, ClientEvent clientEvent, String externalErrorCode,
                               ClientEventErrorType errorType, String postInfo) {

        String eventValue = clientEvent == null ? null : clientEvent.toString();

        Map<String, String> values = new HashMap<String, String>();
        values.put("externalErrorCode", externalErrorCode);
        String errorTypeValue = errorType != null ? errorType.toString() : null;
        values.put("errorType", errorTypeValue);

        String queryData = getKeyValuePairsString(values);
        sendClientEventInBackground(issueId, eventValue, queryData, postInfo);
    }

    /**
     * Builds a second key=value string and passes it through the shorter overload as postInfo,
     * where it ends up as the "data" parameter.
     */
    public void logClientEvent(String issueId, ClientEvent clientEvent, String externalErrorCode,
                               ClientEventErrorType errorType, String integratorId, String articleId,
                               String responseSizeExpected, String responseSizeActual,
                               ClientEventUnderlyingReason reason, ClientEventPayload payload) {


        String reasonValue = reason == null ? null : reason.toString();

        Map<String, String> values = new HashMap<String, String>();
        values.put("articleId", articleId);
        values.put("integratorId", integratorId);
        values.put("responseSizeActual", responseSizeActual);
        values.put("responseSizeExpected", responseSizeExpected);
        values.put("underlayingReason", reasonValue);

        String queryData = getKeyValuePairsString(values);
        // A payload adds its own pairs after a space. If every other value is null, the result
        // therefore starts with that space.
        if (payload != null) {
            Map<String, String> payloadData = payload.getPropertiesMap();
            String payloadQueryData = getKeyValuePairsString(payloadData);
            queryData += " " + payloadQueryData;
        }

        logClientEvent(issueId, clientEvent, externalErrorCode, errorType, queryData);
    }

    /**
     * Each call returns a new builder bound to this service.
     */
    public LoggingServiceParameterBuilder createLogBuilder()
    {
        return new LoggingServiceParameterBuilder(this);
    }

    /**
     * Returns at once. The HTTP work runs whenever the executor gets to it.
     */
    public void sendClientEventInBackground(final String issueId,
                                             final String code,
                                             final String description,
                                             final String data) {
        Runnable sendClientEvent = new Runnable() {
            public void run() {
                sendClientEvent(issueId, code, description, data);
            }
        };
        _backgroundExecutor.execute(sendClientEvent);
    }

    public void sendClientEvent(final String issueId,
                                 final String code,
                                 final String description,
                                 final String data) {
        // When no endpoint is configured, the event is silently dropped.
        final String loggingServiceAddress = getServiceUrl();
        if(!Strings.isNullOrEmpty(loggingServiceAddress))
        {
            HttpURLConnection connection = null;
            // Defaults always come first. Each optional field is added only when it is non-null
            // and non-empty.
            List<NameValuePair> queryParams = getDefaultQueryParams();
            if (!Strings.isNullOrEmpty(issueId))
            {
                queryParams.add(new BasicNameValuePair("issueId", issueId));
            }
            if (!Strings.isNullOrEmpty(code))
            {
                queryParams.add(new BasicNameValuePair("code", code));
            }
            if (!Strings.isNullOrEmpty(description))
            {
                queryParams.add(new BasicNameValuePair("description", description));
            }
            if (!Strings.isNullOrEmpty(data))
            {
                queryParams.add(new BasicNameValuePair("data", data));
            }
            try
            {
                final String loggingServiceUrl = UriUtils.combinePathParts(loggingServiceAddress, "/logClientEvent");
                connection = _httpUtils.createConnection(loggingServiceUrl, queryParams);
                // A null connection is skipped with no log entry.
                if (connection != null)
                {
                    // Waits at most 5000 ms for response data.
                    connection.setReadTimeout(5000);
                    connection.connect();
                    // getResponseCode performs the request. A success status is logged at debug
                    // level; anything else is logged as an error with the status and URL.
                    if(HttpUtils.isHttpSuccessful(connection.getResponseCode())) {
                        DpsLog.d(DpsLogCategory.LOGGING, "logClientEvent succeeded: URL=%s", connection.getURL().toString());
                    }
                    else {
                        DpsLog.e(DpsLogCategory.LOGGING, "logClientEvent failed with response code: %d for URL=%s", connection.getResponseCode(), connection.getURL().toString());
                    }
                }
            }
            catch (IOException ex)
            {
                // I/O failures are logged and swallowed, so callers never see them.
                DpsLog.e(DpsLogCategory.LOGGING, ex, "Error while logClientEvent");
            }
            finally
            {
                if (connection != null)
                {
                    // Runs on every path once a connection exists, including after an exception.
                    connection.disconnect();
                }
            }

        }
    }

    protected String getClientVersion()
    {
        return _deviceUtils.getClientVersion();
    }

    /**
     * Builds a new list on each call, so sendClientEvent can append to it freely.
     */
    protected List<NameValuePair> getDefaultQueryParams()
    {
        List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("clientId", _deviceUtils.getDeviceName()));
        queryParams.add(new BasicNameValuePair("sessionId", _deviceUtils.getDeviceId()));
        queryParams.add(new BasicNameValuePair("clientVersion", getClientVersion()));
        queryParams.add(new BasicNameValuePair("clientOs", Build.VERSION.RELEASE));
        queryParams.add(new BasicNameValuePair("accountId", _settingsService.getString("AccountId")));
        return queryParams;
    }


    /**
     * Prefers "Endpoints/LoggingService", adding a "loggingservice" path part unless the URL
     * already ends with it. If that setting is null or empty, it falls back to
     * "Endpoints/FulfillmentOrigin" unchanged.
     */
    protected String getServiceUrl()
    {
        String loggingServiceUrl = _settingsService.getString("Endpoints/LoggingService");
        if (Strings.isNullOrEmpty(loggingServiceUrl))
        {
            loggingServiceUrl = _settingsService.getString("Endpoints/FulfillmentOrigin");
        }
        else if (!loggingServiceUrl.endsWith("loggingservice"))
        {
            loggingServiceUrl = UriUtils.combinePathParts(loggingServiceUrl, "loggingservice");
        }
        return loggingServiceUrl;
    }

    /**
     * Null values are skipped; empty strings are kept. Example: {a=1, b=null, c=2} gives "a=1
     * c=2", in HashMap order. Values are not escaped, so a value containing a space cannot be told
     * apart from the separators.
     */
    protected String getKeyValuePairsString(Map<String, String> values) {
        String result = "";
        for(Map.Entry<String, String> entry : values.entrySet())
        {
            String value = entry.getValue();
            if (value != null) {
                String pairAsString = String.format("%s=%s", entry.getKey(), entry.getValue());
                result += pairAsString + " ";
            }
        }
        // Removes the trailing space added after the last pair. An empty or all-null map yields
        // "".
        if (!Strings.isNullOrEmpty(result)) {
            result = result.substring(0, result.length() - 1 );
        }
        return result;
    }

    /**
     * toString returns the name sent as the "code" parameter instead of the constant name.
     */
    public enum ClientEvent
    {
        VIEWER_ISSUELIST_ERROR ("ViewerIssueListError"),
        VIEWER_CATALOG_ERROR ("ViewerCatalogError"),
        VIEWER_MANIFEST_ERROR ("ViewerManifestError"),
        VIEWER_ARTICLE_ERROR ("ViewerArticleError"),
        VIEWER_ENTITLEMENT_REJECTION ("ViewerEntitlementRejection"),
        VIEWER_LIBRARYUPDATE_FAILED ("ViewerLibraryUpdateFailed"),
        VIEWER_FOLIOPURCHASE_ERROR ("ViewerFolioPurchaseError"),
        VIEWER_RECEIPT_ERROR ("ViewerReceiptError"),
        ISSUE_DOWNLOAD_STARTED ("IssueDownloadStarted");

        private String _event;

        ClientEvent(String event){
            _event = event;
        }

        public String toString(){
            return _event;
        }
    }

    public enum ClientEventErrorType
        {
            XML_PARSE ("xmlParse"),
            JSON_PARSE ("jsonParse"),
            INCOMPLETE_DOWNLOAD ("jsonParse"),
            ENTITLEMENT ("entitlement"),
            FAILURE_RESPONSE ("failureResponse"),
            MISSING_DATA ("missingData"),
            EXTRACTION ("extraction"),
            VALIDATE ("validate"),
            UNAVAILABLE ("unavailable"),
            UNCATELOGED ("uncateloged"),
            REGISTER_DEVICE ("registerDevice");

            private String _type;

            ClientEventErrorType(String type){
                _type = type;
            }

            public String toString(){
                return _type;
            }
        }

    public enum ClientEventUnderlyingReason
    {
        CANNOT_PARSE_RESPONSE ("CannotParseResponse"),
        REQUEST_FAILED ("RequestFailed"),
        MD5_MISMATCH ("MD5Mismatch"),
        ARTICLE_SIZE_MISMATCH ("ArticleSizeMismatch"),
        CANNOT_OPEN_ARCHIVE ("CannotOpenArchive"),
        ARCHIVE_UNPACKING_FAILED ("ArchiveUnpackingFailed"),
        FILE_SYSTEM_ERROR ("AccessFilesystemFailed"),
        ARTICLE_DOWNLOAD_FAILED ("ArticleDownloadFailed"),
        CANNOT_ADD_RECEIPT ("CannotAddReceipt"),
        PURCHASE_FAILED ("PurchaseFailed"),
        CANNOT_OPEN_PURCHASE_DIALOG ("CannotOpenPurchaseDialog"),
        MISSING_PURCHASE_INFO ("MissingPurchaseInfo"),
        WRONG_USER_SIGNED_IN ("WrongUserSignedIn"),
        USER_NOT_SIGNED_IN ("UserNotSignedIn"),
        PUBLISHER_QUOTA_EXCEEDED ("PublisherQuotaExceeded"),
        CANNOT_CONTACT_STORE ("CannotContactStore"),
        CANNOT_LOAD_ARTICLE ("CannotLoadArticle"),
        CANNOT_FIND_RECEIPT ("CannotFindReceipt"),
        BILLING_SERVICE_FAILURE ("BillingServiceFailure"),
        INVALID_BROKER ("InvalidBroker"),
        ENTITLEMENT_SERVICE_UNAVAILABLE ("EntitlementServiceUnavailable"),
        PUBLICATION_CONFIGURATION ("PublicationConfiguration"),
        UNKNOWN ("unknown"),
                INVALID_PURCHASE ("InvalidPurchase");

        private String _reason;

        ClientEventUnderlyingReason(String reason){
            _reason = reason;
        }

        public String toString(){
            return _reason;
        }
    }

    /**
     * getPropertiesMap always includes all five fields. Null ones are later dropped by
     * getKeyValuePairsString.
     */
    public static class ClientEventPayload
    {
        public String httpStatusCode;
        public String httpStatusString;
        public String message;
        public String requestUrl;
        public String entitlementTicket;

        public Map<String, String> getPropertiesMap(){
            Map<String, String> map = new HashMap<String, String>();
            map.put("httpStatusCode", httpStatusCode);
            map.put("httpStatusString", httpStatusString);
            map.put("message", message);
            map.put("requestUrl", requestUrl);
            map.put("entitlementTicket", entitlementTicket);
            return map;
        }
    }
}
