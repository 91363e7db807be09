/*
 * Binds one folio to a grid cover and keeps the cover in step with it. setFolio and setCoverWidth
 * choose what is shown and each calls requestPreview, which asks the preview provider for a
 * portrait bitmap at the cover width. setFolio also calls syncWithFolio, which attaches to the
 * folio's current state-changing operation and picks the progress bar and the single action button
 * for the folio's state. Folio and operation signals post _syncRunnable and the preview handler
 * posts its result, so their view changes run on the UI thread. Button clicks lead to open,
 * download, update, purchase or cancel through the injected services.
 */
package ua.raldaria.isadandroid.library;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.common.base.Strings;

import java.util.List;

import javax.inject.Inject;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.content.MediaPlaybackManager;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.foliomodel.Dimension;
import ua.raldaria.isadandroid.image.RefCountedBitmap;
import ua.raldaria.isadandroid.library.operation.BaseFolioDownload;
import ua.raldaria.isadandroid.library.operation.DownloadManager;
import ua.raldaria.isadandroid.library.operation.DownloadProgress;
import ua.raldaria.isadandroid.library.operation.Operation;
import ua.raldaria.isadandroid.library.preview.FolioPreviewProvider;
import ua.raldaria.isadandroid.library.preview.PreviewDescriptor;
import ua.raldaria.isadandroid.library.preview.PreviewLoadPriority;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.model.Orientation;
import ua.raldaria.isadandroid.model.PropertyChange;
import ua.raldaria.isadandroid.purchasing.PurchasingActivity;
import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.utils.AlertUtils;
import ua.raldaria.isadandroid.utils.NetworkUtils;
import ua.raldaria.isadandroid.utils.StorageUtils;

/**
 * One cover of the library grid (layout cover_view): the folio's portrait preview, its title and
 * number, the progress of its running operation and one action for its state: cancel, view,
 * update, download, or buy at its price; an installed folio can also be archived.
 */
public class CoverView extends LinearLayout
{
    @Inject FolioPreviewProvider _folioPreviewProvider;
    @Inject NetworkUtils _networkUtils;
    @Inject FolioOpenController _folioOpenController;
    @Inject AlertUtils _alertUtils;
    @Inject StorageUtils _storageUtils;
    @Inject SettingsService _settingsService;
    @Inject DownloadManager _downloadManager;
    @Inject MediaPlaybackManager _mediaPlaybackManager;

    private Folio _folio = null;
    /**
     * Stays 0 until the grid sets a width; no preview is requested while it is 0.
     */
    private int _coverWidth = 0;
    private PreviewLoadPriority.PreviewLoadPriorityGenerator _loadPriorityGenerator;

    /**
     * Request state: the descriptor last asked for, its pending future (null once delivered or
     * replaced) and the bitmap shown, whose one reference this cover holds until showPreview
     * releases it.
     */
    private PreviewDescriptor _previewDescriptor = null;
    private FolioPreviewProvider.RequestFuture _previewFuture = null;
    private RefCountedBitmap _previewBitmap = null;

    /**
     * The operation whose progress and state signals are attached to this cover; syncWithFolio
     * swaps it when the folio's state-changing operation changes.
     */
    @SuppressWarnings("rawtypes")
    private Operation _operation = null;
    /**
     * Set when the user starts a download here, so the folio opens once it can be viewed if the
     * settings ask for that.
     */
    private boolean _autoOpenPending = false;

    private ImageView _previewView;
    private CoverTextView _titleView;
    private CoverTextView _folioNumberView;
    private ProgressBar _progressBar;
    private Button _actionButton;
    private Button _archiveButton;

    /**
     * Signals may dispatch off the UI thread, so every change is posted. A folio of a new server
     * version asks for its preview again.
     */
    private final Runnable _syncRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            syncWithFolio();
            requestPreview();
        }
    };

    private final Signal.Handler<List<PropertyChange<Folio>>> _folioChangedHandler = new Signal.Handler<List<PropertyChange<Folio>>>()
    {
        @Override
        public void onDispatch(List<PropertyChange<Folio>> changes)
        {
            // Posting moves the work to the UI thread; several changes may each post a sync.
            post(_syncRunnable);
        }
    };

    @SuppressWarnings("rawtypes")
    private final Signal.Handler _operationChangedHandler = new Signal.Handler()
    {
        @Override
        public void onDispatch(Object operation)
        {
            post(_syncRunnable);
        }
    };

    private final Signal.Handler<FolioPreviewProvider.RequestFuture> _previewDoneHandler = new Signal.Handler<FolioPreviewProvider.RequestFuture>()
    {
        @Override
        public void onDispatch(final FolioPreviewProvider.RequestFuture future)
        {
            // A future cancelled by requestPreview is dropped without reading it.
            if (future.isCancelled())
            {
                return;
            }
            final RefCountedBitmap bitmap;
            try
            {
                // A failed load is only logged, so the cover stays blank.
                bitmap = future.get();
            }
            catch (Exception e)
            {
                DpsLog.w(DpsLogCategory.PREVIEW_IMAGES, e, "Preview %s failed", future.getDescriptor());
                return;
            }
            if (bitmap == null)
            {
                return;
            }
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Only the future still current on the UI thread may show its bitmap; a stale
                    // one releases its reference at once.
                    if (future == _previewFuture)
                    {
                        // Cleared first, so a later requestPreview does not cancel a future that
                        // is already delivered.
                        _previewFuture = null;
                        showPreview(bitmap);
                    }
                    else
                    {
                        bitmap.release();
                    }
                }
            });
        }
    };

    public CoverView(Context context, AttributeSet attrs)
    {
        // The injected fields are filled right after the superclass constructor, from the
        // application's graph.
        super(context, attrs);
        ((MainApplication) context.getApplicationContext()).getApplicationGraph().inject(this);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        _previewView = (ImageView) findViewById(R.id.cover_preview);
        _titleView = (CoverTextView) findViewById(R.id.cover_title);
        _folioNumberView = (CoverTextView) findViewById(R.id.cover_folio_number);
        _folioNumberView.setDarkColor();
        _progressBar = (ProgressBar) findViewById(R.id.cover_progress);
        _actionButton = (Button) findViewById(R.id.cover_action);
        _archiveButton = (Button) findViewById(R.id.cover_archive);

        _previewView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A tap on the preview opens only a viewable folio and otherwise does nothing.
                if (_folio != null && _folio.isViewable())
                {
                    _folioOpenController.openFolio(_folio);
                }
            }
        });
        _archiveButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                _folio.archive();
            }
        });
    }

    public void setLoadPriorityGenerator(PreviewLoadPriority.PreviewLoadPriorityGenerator loadPriorityGenerator)
    {
        _loadPriorityGenerator = loadPriorityGenerator;
    }

    public void setCoverWidth(int coverWidth)
    {
        // An unchanged width does nothing; a width of 300 reserves at least 300 * 4 / 3 = 400
        // pixels of height.
        if (coverWidth != _coverWidth)
        {
            _coverWidth = coverWidth;
            // Until the preview arrives the cover keeps a portrait 3:4 place.
            _previewView.setMinimumHeight(coverWidth * 4 / 3);
            requestPreview();
        }
    }

    /**
     * A null folio leaves the slot empty (the last row of the grid may be short).
     */
    public void setFolio(Folio folio)
    {
        // Rebinding the same folio is a no-op, so its change handler is not added twice.
        if (folio == _folio)
        {
            return;
        }
        if (_folio != null)
        {
            // The change handler moves from the old folio to the new one, so the old folio no
            // longer posts syncs to this cover.
            _folio.getChangedSignal().remove(_folioChangedHandler);
        }
        _folio = folio;
        // A pending auto-open belongs to the previous folio and is dropped.
        _autoOpenPending = false;
        if (_folio != null)
        {
            _folio.getChangedSignal().add(_folioChangedHandler);
        }
        // INVISIBLE rather than GONE keeps the empty slot's space in the grid row.
        setVisibility(_folio == null ? INVISIBLE : VISIBLE);
        syncWithFolio();
        requestPreview();
    }

    private void requestPreview()
    {
        PreviewDescriptor descriptor = (_folio == null || _coverWidth <= 0) ? null
                : new PreviewDescriptor(_folio, Orientation.PORTRAIT, new Dimension(_coverWidth, 0));
        // An equal descriptor keeps the running request and the shown bitmap; a null descriptor
        // never matches, so it always clears them.
        if (descriptor != null && descriptor.equals(_previewDescriptor))
        {
            return;
        }
        _previewDescriptor = descriptor;
        if (_previewFuture != null)
        {
            // cancel(false) does not interrupt a load already running, and the done handler
            // ignores a cancelled future.
            _previewFuture.cancel(false);
            _previewFuture = null;
        }
        // The old bitmap is released and the cover stays blank until the new one arrives.
        showPreview(null);

        if (descriptor != null)
        {
            // setLoadPriorityGenerator must have been called before a preview is requested,
            // because a priority is taken from the generator on every request.
            _previewFuture = _folioPreviewProvider.getPreviewFuture(descriptor, _loadPriorityGenerator.next());
            _previewFuture.getDoneSignal().add(_previewDoneHandler);
            _folioPreviewProvider.submit(_previewFuture);
        }
    }

    /**
     * Takes over the caller's reference and lets go of the one shown before.
     */
    private void showPreview(RefCountedBitmap bitmap)
    {
        // The new bitmap is set on the view before the old reference is released, so the view
        // never holds a released bitmap.
        _previewView.setImageBitmap(bitmap == null ? null : bitmap.getBitmap());
        if (_previewBitmap != null)
        {
            _previewBitmap.release();
        }
        _previewBitmap = bitmap;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void syncWithFolio()
    {
        // The operation to track is read again on every sync; when it changes, the signals move
        // from the old operation to the new one.
        Operation operation = _folio == null ? null : _folio.getCurrentStateChangingOperation();
        if (operation != _operation)
        {
            if (_operation != null)
            {
                _operation.getProgressSignal().remove(_operationChangedHandler);
                _operation.getStateChangeSignal().remove(_operationChangedHandler);
            }
            _operation = operation;
            if (_operation != null)
            {
                _operation.getProgressSignal().add(_operationChangedHandler);
                _operation.getStateChangeSignal().add(_operationChangedHandler);
            }
        }

        // For an empty slot only the detaching above is needed.
        if (_folio == null)
        {
            return;
        }

        _titleView.setText(_folio.getMagazineTitle());
        _folioNumberView.setText(_folio.getFolioNumber());

        // The flag is cleared before opening, so one download opens the folio at most once.
        if (_autoOpenPending && _folioOpenController.canAutoOpenFolio(_folio))
        {
            _autoOpenPending = false;
            _folioOpenController.openFolio(_folio);
        }

        // Defaults for every sync; the branches below only change what differs.
        _archiveButton.setVisibility(GONE);
        _actionButton.setVisibility(VISIBLE);
        _actionButton.setEnabled(true);

        // A running operation takes precedence over the folio's state: the bar shows and the
        // action becomes cancel.
        if (operation != null && !operation.isDone())
        {
            _progressBar.setVisibility(VISIBLE);
            Object progress = operation.getProgress();
            // Determinate progress needs a known total; 5,000,000 of 20,000,000 bytes sets the bar
            // to 100 * 5000000 / 20000000 = 25, otherwise the bar spins.
            if (operation.isDeterminate() && progress instanceof DownloadProgress
                    && ((DownloadProgress) progress).getTotalBytes() > 0)
            {
                DownloadProgress downloadProgress = (DownloadProgress) progress;
                _progressBar.setIndeterminate(false);
                _progressBar.setProgress((int) (100 * downloadProgress.getBytesDownloaded() / downloadProgress.getTotalBytes()));
            }
            else
            {
                _progressBar.setIndeterminate(true);
            }
            setAction(R.string.cancel, new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    cancelOperation();
                }
            });
            // An operation that cannot be cancelled hides the button but keeps its space.
            _actionButton.setVisibility(operation.isCancelable() ? VISIBLE : INVISIBLE);
            return;
        }

        // The bar keeps its space, so the covers, aligned at the bottom, stay in place.
        _progressBar.setVisibility(INVISIBLE);
        // States are checked in order: viewable (update or view), free or entitled (download),
        // priced (buy), else no action.
        if (_folio.isViewable())
        {
            _archiveButton.setVisibility(VISIBLE);
            if (_folio.canUpdate())
            {
                setAction(R.string.cover_update, new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        download(true);
                    }
                });
            }
            else
            {
                setAction(R.string.cover_view, new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        _folioOpenController.openFolio(_folio);
                    }
                });
            }
        }
        else if (_folio.isFree() || !Strings.isNullOrEmpty(_folio.getEntitlementType()))
        {
            setAction(R.string.cover_download, new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    download(false);
                }
            });
        }
        else if (!Strings.isNullOrEmpty(_folio.getPrice()))
        {
            // Text id 0 leaves the label alone so the price can be set as text right after.
            setAction(0, new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    purchase();
                }
            });
            _actionButton.setText(_folio.getPrice());
        }
        else
        {
            _actionButton.setVisibility(INVISIBLE);
        }
    }

    private void setAction(int textId, OnClickListener listener)
    {
        if (textId != 0)
        {
            _actionButton.setText(textId);
        }
        _actionButton.setOnClickListener(listener);
    }

    /**
     * Downloads (or updates) after the metered-network warning; offline it only says so.
     */
    private void download(final boolean update)
    {
        // Offline, the user is only told and nothing is downloaded.
        if (!_networkUtils.isOnline())
        {
            alert(getResources().getString(R.string.error_network_unavailable));
            return;
        }
        // The folio is captured because the cover may be rebound before the metered-connection
        // warning runs the callback; auto-open is set only if the cover still shows that folio.
        final Folio folio = _folio;
        _alertUtils.warnUserIfMeteredConnectionBeforeDownload(new Runnable()
        {
            @Override
            public void run()
            {
                // update() or download() may return null, in which case nothing is monitored.
                BaseFolioDownload<?> download = update ? folio.update() : folio.download();
                if (download != null)
                {
                    _downloadManager.monitor(download);
                    _autoOpenPending = folio == _folio;
                }
                // A sync is posted so the cover picks up the new operation.
                post(_syncRunnable);
            }
        }, null);
    }

    private void purchase()
    {
        if (!_networkUtils.isOnline())
        {
            alert(getResources().getString(R.string.error_network_unavailable));
        }
        else if (getContext() instanceof PurchasingActivity)
        {
            // Purchasing needs the hosting context to be a PurchasingActivity; any other context
            // does nothing.
            _folio.purchase((PurchasingActivity) getContext());
        }
    }

    @SuppressWarnings("rawtypes")
    private void cancelOperation()
    {
        Operation operation = _operation;
        // Only a cancel that returns true clears the pending auto-open and tells media playback
        // about the cancelled download.
        if (operation != null && operation.cancel())
        {
            _autoOpenPending = false;
            _mediaPlaybackManager.informOfDownloadCancellation(_folio);
        }
    }

    private void alert(String message)
    {
        AlertDialog.Builder builder = _alertUtils.createAlertBuilder();
        // A null builder means no alert is shown.
        if (builder != null)
        {
            builder.setMessage(message).setPositiveButton(R.string.alert_option_ok, null).show();
        }
    }
}
