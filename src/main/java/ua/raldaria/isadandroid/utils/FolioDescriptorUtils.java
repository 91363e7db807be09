/*
 * Derives facts about a folio from its descriptor. These are the orientation support shared by all
 * of its articles, whether the library holds a viewable folio with the same id, and whether the
 * descriptor has a non-empty subpath.
 */
package ua.raldaria.isadandroid.utils;

import com.google.common.base.Strings;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.foliomodel.SupportedOrientations;
import ua.raldaria.isadandroid.library.model.LibraryModel;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.model.vo.ArticleDescriptor;
import ua.raldaria.isadandroid.model.vo.FolioDescriptor;

@Singleton
public class FolioDescriptorUtils {

	@Inject
	LibraryModel _libraryModel;

	@Inject
	public FolioDescriptorUtils() {
	}

	/**
	 * Starts from the first article's orientations and narrows them with each non-null entry. The
	 * first article is combined with itself, and the loop stops once the result is NONE. With no
	 * articles, the result is null.
	 */
	public SupportedOrientations evaluateSupportedOrientations(final FolioDescriptor folioDescriptor) {
		SupportedOrientations lowestSupportedOrientation = null;

		if (!folioDescriptor.articleDescriptors.isEmpty()) {
			lowestSupportedOrientation = folioDescriptor.articleDescriptors.get(0).orientations;

			for (final ArticleDescriptor descriptor : folioDescriptor.articleDescriptors) {
				if (descriptor.orientations != null) {
					lowestSupportedOrientation = SupportedOrientations.lowestCommonSupportedOrientation(lowestSupportedOrientation, descriptor.orientations);
					if (lowestSupportedOrientation == SupportedOrientations.NONE) {
						break;
					}
				}
			}
		}

		return lowestSupportedOrientation;
	}

	public boolean isViewable(final FolioDescriptor folioDescriptor) {
		// If the library has no folio under this id, the result is false.
		final Folio folio = _libraryModel.getFolios().get(folioDescriptor.id);
		return folio != null && folio.isViewable();
	}

	public boolean isStage(final FolioDescriptor folioDescriptor) {
		return !Strings.isNullOrEmpty(folioDescriptor.subpath);
	}
}
