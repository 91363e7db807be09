package ua.raldaria.isadandroid.jsapi;

import android.webkit.WebView;

import javax.inject.Inject;

/**
 * Mediator that installs the reading API into the JS application of a trusted web view.
 */
public class ReadingApiMediator
    extends JsApiMediator
{
    /** Reading API module. */
    @Inject ReadingApi _readingApi;


    public ReadingApiMediator(WebView webView)
    {
        super(webView);

        // _readingApi must already be injected here. It is registered under its JS name,
        // "destination" in actions.
        _services.put(_readingApi.getName(), _readingApi);
    }

    @Override
    protected String getJsApiReadyEventType()
    {
        // The DOM event types this mediator uses for the reading API.
        return "ReadingAPIReady";
    }

    @Override
    protected String getJsApiActionsEventType()
    {
        return "ReadingAPIActions";
    }
}
