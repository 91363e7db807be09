/*
 * Generates an ORMLite table configuration file for the listed entity classes, meant to be run as
 * a standalone program at build time rather than inside the app; main passes the class list to the
 * inherited writeConfigFile.
 */
import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import ua.raldaria.isadandroid.library.operation.FolioArchive;
import ua.raldaria.isadandroid.library.operation.FolioDownload;
import ua.raldaria.isadandroid.library.operation.FolioUpdate;
import ua.raldaria.isadandroid.library.operation.SectionDownload;
import ua.raldaria.isadandroid.library.operation.SectionUpdate;
import ua.raldaria.isadandroid.library.preview.FolioPreviewRecord;
import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.model.OtherFolioPart;
import ua.raldaria.isadandroid.model.Section;
import ua.raldaria.isadandroid.model.Subscription;

public class ViewerDatabaseConfigUtil extends OrmLiteConfigUtil {

	/**
	 * Each entity persisted through ORMLite must appear here; a class left out gets no entry in
	 * the generated file.
	 */
	private static final Class<?>[] CLASSES = new Class[] {
		FolioPreviewRecord.class,
		Folio.class,
		Article.class,
		Section.class,
		OtherFolioPart.class,
		
		SectionDownload.class,
		FolioDownload.class,
		FolioUpdate.class,
		FolioArchive.class,
		SectionUpdate.class,
		
		Subscription.class,
	};
	
    public static void main(String[] args) throws Exception {
        // Given only a file name, the library looks for a res/raw directory to write into, so the
        // working directory matters.
        writeConfigFile("ormlite_config.txt", CLASSES);
    }
}
