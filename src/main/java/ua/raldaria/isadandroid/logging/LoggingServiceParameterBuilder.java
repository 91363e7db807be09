/*
 * Collects event fields through chained setters and then passes them to one of LoggingService's
 * logClientEvent overloads. Every setter returns the builder, and fields keep their values across
 * sends, so one builder can send the same event again.
 */
package ua.raldaria.isadandroid.logging;

public class LoggingServiceParameterBuilder {

    private String _issueId = null;
    private LoggingService.ClientEvent _event = null;
    /**
     * Starts as "" rather than null, so unless it is reset to null, "externalErrorCode=" is always
     * included in the description.
     */
    private String _externalErrorCode = "";
    private LoggingService.ClientEventErrorType _errorType = null;
    private String _integratorId = null;
    private String _articleId = null;
    private String _responseSizeExpected = null;
    private String _responseSizeActual = null;
    private LoggingService.ClientEventUnderlyingReason _reason = null;
    private LoggingService.ClientEventPayload _payload = null;

    private LoggingService _service;

    public LoggingServiceParameterBuilder(LoggingService service)
    {
        _service = service;
    }

    public LoggingServiceParameterBuilder setIssueId(String issueId)
    {
        _issueId = issueId;
        return this;
    }

    public LoggingServiceParameterBuilder setClientEvent(LoggingService.ClientEvent event)
    {
        _event = event;
        return this;
    }

    public LoggingServiceParameterBuilder setExternalErrorCode(String externalErrorCode)
    {
        _externalErrorCode = externalErrorCode;
        return this;
    }

    public LoggingServiceParameterBuilder setClientEventErrorType(LoggingService.ClientEventErrorType errorType)
    {
        _errorType = errorType;
        return this;
    }

    public LoggingServiceParameterBuilder setArticleId(String articleId)
    {
        _articleId = articleId;
        return this;
    }

    public LoggingServiceParameterBuilder setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason reason)
    {
        _reason = reason;
        return this;
    }

    public LoggingServiceParameterBuilder setPayload(LoggingService.ClientEventPayload payload)
    {
        _payload = payload;
        return this;
    }

    /**
     * Sends every field, and the reason, article id and payload are folded into the "data"
     * parameter.
     */
    public void send()
    {
        _service.logClientEvent(_issueId, _event, _externalErrorCode, _errorType, _integratorId,
                _articleId, _responseSizeExpected, _responseSizeActual, _reason, _payload);
    }

    /**
     * The given string becomes the "data" parameter as is. The reason, article id and payload set
     * here are ignored.
     */
    public void send(String queryData)
    {
        _service.logClientEvent(_issueId, _event, _externalErrorCode, _errorType, queryData);
    }
}
