package ua.raldaria.isadandroid.configuration;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.utils.HttpUtils;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;

/**
 * SettingsService takes the endpoints that the configuration service answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigServiceEndpointsTest
{
    private static final String RESPONSE = "<?xml version=\"1.0\"?>\n<result>\n"
            + "  <endpoints>\n    <FulfillmentOrigin>http://127.0.0.1:1/fulfillment</FulfillmentOrigin>\n"
            + "  </endpoints>\n"
            + "  <apis>\n    <api version=\"1\"><serviceAuthURL>http://127.0.0.1:1/v1</serviceAuthURL></api>\n"
            + "    <api version=\"2\"><serviceHost>http://127.0.0.1:1</serviceHost><servicePath>/auth</servicePath></api>\n"
            + "    <api version=\"3\"><serviceAuthURL>http://127.0.0.1:1/v3</serviceAuthURL></api>\n  </apis>\n"
            + "</result>\n";

    private HttpServer _server;
    private String _query;

    @After
    public void tearDown()
    {
        _server.stop(0);
    }

    @Test
    public void endpointsOfTheServiceReplaceTheFileValues() throws IOException
    {
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        _server.createContext("/1/accounts/stubaccount", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                _query = exchange.getRequestURI().getQuery();
                byte[] body = RESPONSE.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        _server.start();
        final String serverUrl = "http://127.0.0.1:" + _server.getAddress().getPort();

        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        LocalSettingsReader reader = new LocalSettingsReader(app)
        {
            @Override
            public Map<String, Object> getSettings()
            {
                Map<String, Object> settings = super.getSettings();
                settings.put("Endpoints/ConfigService", serverUrl);
                return settings;
            }
        };
        ConfigService configService = new ConfigService(new ConfigXmlParser(),
                app.getApplicationGraph().get(HttpUtils.class));
        SettingsService settings = new SettingsService(reader, configService, new BackgroundExecutor()
        {
            @Override
            public void execute(Runnable command)
            {
                command.run();
            }
        });

        assertEquals("role=viewer", _query);
        assertEquals("http://127.0.0.1:1/fulfillment", settings.getString("Endpoints/FulfillmentOrigin"));
        assertEquals("http://127.0.0.1:1/auth", settings.getString("Endpoints/external_signin"));
        assertEquals("2", settings.getString("Endpoints/external_signin_version"));
        assertEquals("http://127.0.0.1:8731", settings.getString("Endpoints/LoggingService"));
    }
}
