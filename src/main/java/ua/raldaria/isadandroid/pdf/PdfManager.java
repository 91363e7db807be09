package ua.raldaria.isadandroid.pdf;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.utils.PdfUtils;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;
import ua.raldaria.isadandroid.utils.concurrent.PrioritizedTaskScheduler;

/**
 * Singleton. Chooses between the MuPDF and Tetra libraries based on PdfUtils.enableMuPDF.
 */
@Singleton
public class PdfManager {

	BackgroundExecutor _backgroundExecutor;

	PrioritizedTaskScheduler<Integer> _taskScheduler;

	/**
	 * The executor comes through the constructor, because field injection would happen only after
	 * the scheduler is created here.
	 */
	@Inject
	public PdfManager(BackgroundExecutor backgroundExecutor) {
		this._backgroundExecutor = backgroundExecutor;
		this._taskScheduler = new PrioritizedTaskScheduler<>(this._backgroundExecutor, 1);
	}

	/**
	 * Each holder class is loaded only on first access, so only the chosen library is ever built.
	 */
	public PdfLibrary getPdfLibrary() {
		return PdfUtils.enableMuPDF ? MuPdfLibraryHolder.muPdfLibraryInstance : TetraPdfLibraryHolder.tetraPdfLibraryInstance;
	}

	// Initialization-on-demand holder: the library is created on first use.
	private static class MuPdfLibraryHolder {
		public static final MuPdfLibrary muPdfLibraryInstance = new MuPdfLibrary(MainApplication.getAppContext());
	}

	private static class TetraPdfLibraryHolder {
		public static final TetraPdfLibrary tetraPdfLibraryInstance = new TetraPdfLibrary(MainApplication.getAppContext());
	}

}
