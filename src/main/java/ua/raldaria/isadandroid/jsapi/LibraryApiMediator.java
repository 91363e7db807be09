package ua.raldaria.isadandroid.jsapi;

import android.webkit.WebView;

import javax.inject.Inject;

/**
 * Mediator used to install JS providers into JS application.
 */
public class LibraryApiMediator
    extends JsApiMediator
{
    /** Authentication API module. */
    @Inject AuthenticationApi _authenticationApi;

    /** Library API module. */
    @Inject LibraryApi _libraryApi;

    /** Transactions API module. */
    @Inject TransactionApi _transactionApi;

    /** Dialog API module. */
    @Inject DialogApi _dialogApi;

    /** Device API module. */
    @Inject DeviceApi _deviceApi;

    /** Settings API module. */
    @Inject SettingsApi _settingsApi;

    /** Configuration API module. */
    @Inject ConfigurationApi _configurationApi;

    /**  Analytics API module. */
    @Inject AnalyticsApi _analyticsApi;


    /**
     * Constructor.
     */
    public LibraryApiMediator(WebView webView)
    {
        // super(webView) performs injection; the service fields used below are set only because of
        // it.
        super(webView);

        // Registering services.
        _services.put(_authenticationApi.getName(), _authenticationApi);
        // Insertion order is the activation order and the "_initialize" array order. Keys come
        // from getName, so a duplicate name would replace the earlier service, and actions are
        // routed by these names.
        _services.put(_libraryApi.getName(), _libraryApi);
        _services.put(_transactionApi.getName(), _transactionApi);
        _services.put(_dialogApi.getName(), _dialogApi);
        _services.put(_deviceApi.getName(), _deviceApi);
        _services.put(_configurationApi.getName(), _configurationApi);
        _services.put(_analyticsApi.getName(), _analyticsApi);
        _services.put(_settingsApi.getName(), _settingsApi);
    }


    ////////////////////////////////////////////////////////////////////////
    //                        Protected methods                           //
    ////////////////////////////////////////////////////////////////////////

    @Override
    protected String getJsApiReadyEventType()
    {
        // Must match the event type sent by the JS application exactly, or the ready event is
        // ignored.
        return "LibraryAPIReady";
    }

    @Override
    protected String getJsApiActionsEventType()
    {
        return "LibraryAPIActions";
    }
}
