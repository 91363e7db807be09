package ua.raldaria.isadandroid;

import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.util.ReflectionHelpers;

import ua.raldaria.isadandroid.library.operation.FolioArchive;
import ua.raldaria.isadandroid.library.operation.FolioDownload;
import ua.raldaria.isadandroid.library.operation.FolioUpdate;
import ua.raldaria.isadandroid.library.operation.SectionDownload;
import ua.raldaria.isadandroid.library.operation.SectionUpdate;
import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.model.OtherFolioPart;
import ua.raldaria.isadandroid.model.Section;
import ua.raldaria.isadandroid.model.Subscription;
import ua.raldaria.isadandroid.persistence.ApplicationOpenHelper;

/**
 * Robolectric uses this in place of the manifest's MainApplication (it looks for "Test" + the
 * application's name). A device starts one MainApplication per process; Robolectric starts one
 * per test in the same process, so the statics that hold the previous start's database (the
 * helper's one-instance count, the persisted classes' cached DAOs) are cleared first.
 */
public class TestMainApplication extends MainApplication
{
    @Override
    public void onCreate()
    {
        // Done before super.onCreate(), which builds the graph and with it the new database
        // helper.
        ReflectionHelpers.<AtomicInteger>getStaticField(ApplicationOpenHelper.class, "_instanceCount").set(0);
        for (Class<?> persisted : new Class<?>[] { Folio.class, Article.class, Section.class, OtherFolioPart.class,
                Subscription.class, FolioDownload.class, FolioUpdate.class, FolioArchive.class, SectionDownload.class,
                SectionUpdate.class })
        {
            // A cleared DAO is made again on the new database; a persisted class left off this
            // list would keep its DAO from the previous test.
            ReflectionHelpers.setStaticField(persisted, "_dao", null);
        }
        super.onCreate();
    }
}
