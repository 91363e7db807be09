/*
 * Checks that the table config shipped in res/raw still matches what OrmLiteConfigUtil writes
 * today from the CLASSES list that ViewerDatabaseConfigUtil holds. The two texts are compared
 * after both have lost their "generated on" line.
 */
package ua.raldaria.isadandroid.persistence;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

/**
 * The shipped table config, which ApplicationOpenHelper loads, is what ViewerDatabaseConfigUtil
 * writes from the entity classes now (README, command 3, regenerates it).
 */
@RunWith(RobolectricTestRunner.class)
public class OrmliteConfigTest
{
    @Test
    public void shippedConfigMatchesTheEntities() throws Exception
    {
        // ViewerDatabaseConfigUtil is in the default package, which a named package cannot import,
        // so the class is found by name and its static CLASSES field is read by reflection.
        Class<?>[] classes = ReflectionHelpers.getStaticField(Class.forName("ViewerDatabaseConfigUtil"), "CLASSES");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        OrmLiteConfigUtil.writeConfigFile(written, classes);

        String shipped = new String(Files.readAllBytes(Paths.get("src/main/res/raw/ormlite_config.txt")), StandardCharsets.UTF_8);
        assertEquals(withoutDate(shipped), withoutDate(written.toString("UTF-8")));
    }

    private static String withoutDate(String config)
    {
        // The generation line changes every time the config is written, so both texts drop it
        // before they are compared; replaceFirst removes only the first such line.
        return config.replaceFirst("# generated on [^\n]*\n", "");
    }
}
