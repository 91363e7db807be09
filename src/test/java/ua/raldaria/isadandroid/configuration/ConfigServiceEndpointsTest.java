/*
 * Builds a SettingsService by hand to check that its endpoints come from the configuration
 * service's answer rather than the local file. A LocalSettingsReader subclass drops every
 * "Endpoints/" key except Endpoints/ConfigService. The ConfigService uses the app's HttpUtils to
 * reach the stub server that StubServerRule runs. The executor runs each command on the calling
 * thread, so the assertions can read the settings right after the constructor returns, without
 * waiting.
 */
package ua.raldaria.isadandroid.configuration;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.StubServerRule;
import ua.raldaria.isadandroid.utils.HttpUtils;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;

/**
 * SettingsService takes the endpoints that the configuration service answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigServiceEndpointsTest
{
    @Rule public StubServerRule stub = new StubServerRule();

    @Test
    public void endpointsOfTheServiceFillTheSettings()
    {
        // Of the file's endpoints only the configuration service is left: the others must come
        // from the stub server's answer for the file's AccountId.
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        LocalSettingsReader reader = new LocalSettingsReader(app)
        {
            @Override
            public Map<String, Object> getSettings()
            {
                Map<String, Object> settings = super.getSettings();
                // Removing through keySet removes the map's entries. Settings that are not
                // endpoints stay, and so does the service's own address.
                settings.keySet().removeIf(key -> key.startsWith("Endpoints/") && !key.equals("Endpoints/ConfigService"));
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
                // Runs the command at once on the test's thread instead of in the background.
                command.run();
            }
        });

        // Every value must match the stub server's answer, since the local file no longer holds
        // these keys; the analytics endpoint adds an /analytics path.
        assertEquals("http://127.0.0.1:8731", settings.getString("Endpoints/FulfillmentOrigin"));
        assertEquals("http://127.0.0.1:8731", settings.getString("Endpoints/EntitlementService"));
        assertEquals("http://127.0.0.1:8731", settings.getString("Endpoints/LoggingService"));
        assertEquals("http://127.0.0.1:8731/analytics", settings.getString("Endpoints/AnalyticsService"));
    }
}
