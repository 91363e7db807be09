/*
 * Singleton that builds a PreviewCachingStrategy for a given CoverGridView and gives each one the
 * same injected FolioPreviewProvider, so all grids share that provider.
 */
package ua.raldaria.isadandroid.library;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.library.preview.FolioPreviewProvider;

/**
 * create PreviewCachingStrategy instances
 */
@Singleton
public class PreviewCachingStrategyFactory {

    @Inject
    public PreviewCachingStrategyFactory() { }

    @Inject FolioPreviewProvider _folioPreviewProvider;


    public PreviewCachingStrategy create(CoverGridView view)
    {
        return new PreviewCachingStrategy(view, _folioPreviewProvider);
    }
}
