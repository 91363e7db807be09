/*
 * Makes sure the library preview image for one folio and orientation is on disk and records its
 * path. The constructor stores the folio and orientation, injection then supplies the services,
 * and postConstruct registers the operation with its manager and with the folio as its owner. When
 * Operation.run calls doWork on the executor thread, the preview URL is looked up in the image
 * loader's disk cache. The image is downloaded synchronously only if no file exists there, and a
 * failed download throws, which run turns into the FAILED state.
 */
package ua.raldaria.isadandroid.library.operation;

import android.graphics.Bitmap;
import android.os.Process;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;

import javax.inject.Inject;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.distribution.DistributionService;
import ua.raldaria.isadandroid.folioview.controller.FolioViewUtils;
import ua.raldaria.isadandroid.library.model.LibraryModel;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.model.Orientation;

public class LoadPreview extends Operation<Void>{
	@Inject
    DistributionService _distributionService;
	@Inject
	LibraryModel _libraryModel;
	@Inject
	FolioViewUtils _folioViewUtils;
    @Inject
    ImageLoader _imageLoader;
	private String _previewImagePath;
	private Folio _folio;
	private Orientation _orientation;
	
	protected LoadPreview(final Folio folio, final Orientation orientation,
			final int maxWidth, final int maxHeight) {
		super(false);
		this._folio = folio;
		this._orientation = orientation;

		_imageLoader = ImageLoader.getInstance();
	}

	@Override
	public void postConstruct() {
		super.postConstruct();
		// setOwner ignores a null folio, which leaves the operation without an owner.
		this.setOwner(this._folio);
	}
	
	@Override
	protected void doWork() throws Throwable {
		String url = _distributionService.getLibraryPreviewURL(_folio, _orientation);
		File f = _imageLoader.getDiscCache().get(url);
		
		if (!f.exists()) {
			DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Load Preview Operation] [%s] Starting download.",
					Process.myTid(), this._folio.getId());

			Bitmap bitmap = _imageLoader.loadImageSync(url);
			if (bitmap == null) {
				DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Load Preview Operation] [%s] download failed.",
						Process.myTid(), this._folio.getId());

				// run stores this as the throwable and sets FAILED; because failure is terminal by
				// default, run also calls cleanUp.
				throw new FileNotFoundException(this._folio.getId()+ " download failed.");
			}

			DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Load Preview Operation] [%s] download success.",
					Process.myTid(), this._folio.getId());
		}

		// Reached only if the file already existed or the download returned a bitmap; until then
		// getPreviewImagePath returns null.
		_previewImagePath = f.getAbsolutePath();
	}

	public String getPreviewImagePath() {
		return _previewImagePath;
	}
}
