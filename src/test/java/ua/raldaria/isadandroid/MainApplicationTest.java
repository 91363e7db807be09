package ua.raldaria.isadandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.adobe.reader.ARApp;

import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.foliomodel.TargetDimension;
import ua.raldaria.isadandroid.library.model.Marketplace;

/**
 * The application as Robolectric creates it from the manifest, and the settings it ships.
 */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest
{
    @Test
    public void startsWithItsGraphStaticsAndUpgrade()
    {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MainApplication.getApplication());
        SettingsService settings = app.getApplicationGraph().get(SettingsService.class);
        assertSame(settings, app.getApplicationGraph().get(SettingsService.class));
        assertNotNull(ARApp.getDeviceScreenDimension());
        assertEquals("32.5.6", app.getSharedPreferences("upgrade", Context.MODE_PRIVATE)
                .getString("viewerVersion", null));
    }

    @Test
    public void settingsServiceAnswersTheShippedSettings()
    {
        SettingsService settings = ((MainApplication) RuntimeEnvironment.getApplication())
                .getApplicationGraph().get(SettingsService.class);

        assertEquals("http://127.0.0.1:8731", settings.getString("Endpoints/FulfillmentOrigin"));
        assertEquals("http://127.0.0.1:8731/forgotpassword.html",
                settings.getString("SignInUi/ForgotPasswordUrl"));
        assertEquals(Boolean.TRUE, settings.getBoolean("Analytics/ShowOptInDialog"));
        assertEquals(Boolean.FALSE, settings.getBoolean("AutoOpenFolioAfterDownload"));
        assertNull(settings.getBoolean("NoSuchSetting"));
        assertNull(settings.getString("Endpoints"));
        assertEquals(Marketplace.GOOGLE, settings.getMarketplace());

        List<String> renditions = new ArrayList<String>();
        for (TargetDimension dimension : settings.getSupportedRenditions())
        {
            renditions.add(dimension.wideDimension + "x" + dimension.narrowDimension);
        }
        assertEquals("[1024x768, 1280x800]", renditions.toString());
    }
}
