/*
 * Keeps a filtered and sorted list of folios for display, and rebuilds it when the library
 * changes. When the model's current state-changing operation is a library update, sign-in or
 * sign-out, it listens once for that operation's work-done signal and, if there was no error,
 * queues a rebuild on the background executor. A rebuild copies the model's folios, drops those
 * that may not be shown or don't match the filter constraint, and sorts the rest. It replaces the
 * list and dispatches the changed signal only when the result differs. The filter constraint goes
 * through synchronized accessors because callers set it while rebuilds may run on the executor
 * thread.
 */
package ua.raldaria.isadandroid.library.model;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.library.operation.FolioArchive;
import ua.raldaria.isadandroid.library.operation.FolioDownload;
import ua.raldaria.isadandroid.library.operation.FolioDownloadProgress;
import ua.raldaria.isadandroid.library.operation.LibraryUpdate;
import ua.raldaria.isadandroid.library.operation.Operation;
import ua.raldaria.isadandroid.library.operation.OperationManager;
import ua.raldaria.isadandroid.library.operation.SignIn;
import ua.raldaria.isadandroid.library.operation.SignOut;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.model.PropertyChange;
import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.RenditionUtils;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;

@Singleton
public class LibraryViewModel
{
    @Inject BackgroundExecutor _executor;
    @Inject LibraryModel _libraryModel;
    @Inject OperationManager _operationManager;
    @Inject RenditionUtils _renditionUtils;
    @Inject SettingsService _settingsService;

    /**
     * Dispatched with a null payload each time _displayableFolios is replaced by a different list.
     */
    private final SignalFactory.SignalImpl<Void> _changedSignal;
    /**
     * Stays null until the first rebuild, so getDisplayableFolios can return null.
     */
    private List<Folio> _displayableFolios = null;
    /**
     * A null or empty constraint matches every folio.
     */
    private String _filterConstraint = null;

    @Inject
    public LibraryViewModel(SignalFactory signalFactory, LibraryModel libraryModel)
    {
        // Must come first, because the next line reads the injected _operationManager, which is
        // null until the graph fills it; the handler fields are already set, since instance
        // initializers run before the constructor body.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _operationManager.getCurrentOperations().getAddSignal().add(_operationAddedHandler);
        _changedSignal = signalFactory.createSignal();
        // Subscribes through the constructor argument, while the handler itself reads the
        // field-injected _libraryModel.
        libraryModel.getChangedSignal().add(_changeHandler);

    }

    public SignalFactory.SignalImpl<Void> getChangedSignal()
    {
        return _changedSignal;
    }

    /**
     * Looks only at changes named "currentStateChangingOperation" and reads the operation afresh
     * from the model rather than from the change object.
     */
    private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>()
    {
        @Override
        public void onDispatch(List<PropertyChange<LibraryModel>> values)
        {
            for (PropertyChange<LibraryModel> change : values)
            {
                if (change.getPropertyName().equals("currentStateChangingOperation"))
                {
                    // May be null when the operation is cleared; instanceof is false for null, so
                    // no handler is attached in that case.
                    final Operation operation = _libraryModel.getCurrentStateChangingOperation();

                    // Only library updates, sign-ins and sign-outs trigger a refresh; other
                    // state-changing operations are ignored.
                    if (operation instanceof LibraryUpdate
							|| operation instanceof SignIn
							|| operation instanceof SignOut)
                    {
                        final Signal<Operation<Void>> workDoneSignal = operation.getWorkDoneSignal();
                        // addOnce means the handler fires for this operation's completion only;
                        // the next qualifying operation registers it again.
                        workDoneSignal.addOnce(_updateDoneHandler);
                    }
                }
            }
        }
    };

    /**
     * Runs on whatever thread dispatches work-done; the rebuild itself is handed off to the
     * executor.
     */
    private final Signal.Handler<Operation<Void>> _updateDoneHandler = new Signal.Handler<Operation<Void>>()
    {
        public void onDispatch(Operation<Void> operation)
        {
            // A failed update, sign-in or sign-out leaves the displayed list unchanged.
            if (operation.getThrowable() == null)
                updateDisplayableFoliosAsync();
        }
    };

    private final Signal.Handler<Operation<FolioDownloadProgress>> _folioDownloadDoneHandler = new Signal.Handler<Operation<FolioDownloadProgress>>()
    {
        @Override
        public void onDispatch(Operation<FolioDownloadProgress> value)
        {
        }
    };

    private final Signal.Handler<Operation<Void>> _folioArchiveDoneHandler = new Signal.Handler<Operation<Void>>()
    {
        @Override
        public void onDispatch(Operation<Void> value)
        {
        }
    };

    private final Signal.Handler<java.util.List<Operation<?>>> _operationAddedHandler = new Signal.Handler<List<Operation<?>>>()
    {
        @Override
        public void onDispatch(List<Operation<?>> operations)
        {
            // Only the first operation in the dispatched list is examined.
            Operation<?> operation = operations.get(0);

            if (operation != null)
            {
                if (operation instanceof FolioDownload)
                {
                    ((FolioDownload)operation).getRemovedSignal().add(_folioDownloadDoneHandler);
                }

                else if (operation instanceof FolioArchive)
                {
                    ((FolioArchive)operation).getRemovedSignal().add(_folioArchiveDoneHandler);
                }
            }
        }
    };


    /**
     * Returns at once; the rebuild, and any changed-signal dispatch it makes, happen on the
     * executor's thread.
     */
    public void updateDisplayableFoliosAsync()
    {
        _executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                updateDisplayableFolios();
            }
        });
    }

    /**
     * Can also be called directly on the caller's thread; the method itself isn't synchronized,
     * only the filter read is.
     */
    public void updateDisplayableFolios()
    {
        // Reads the constraint once, so every folio in this pass is tested against the same value
        // even if setFilterConstraint runs meanwhile.
        final CharSequence folioFilterConstraint = getFilterConstraint();
        // Copies the model's values so that removing entries through the iterator never changes
        // the model's map.
        final List<Folio> newList = new ArrayList<>(_libraryModel.getFolios().values());

        Iterator<Folio> it = newList.iterator();

        // Keep only folios that can be shown and match the filter
        while (it.hasNext())
        {
            final Folio folio = it.next();
            // The keep rule depends on this setting, and it is read again for each folio.
            if (_settingsService.isAdobeContentViewer())
            {
                // In this mode a folio stays only if it is free or viewable and also matches the
                // filter; for example, a free folio whose title doesn't contain the constraint is
                // removed.
                if (!(folio.isFree() || folio.isViewable()) || !folioMatchesConstraint(folio, folioFilterConstraint))
                {
                    it.remove();
                }
            }
            else
            {
                // Since && binds tighter than ||, a folio is removed when it is not viewable, has
                // no running operation, is not free and has no entitlement type and no price, or
                // else when it fails the filter; a non-viewable folio with a price is kept if it
                // matches.
                if (!folio.isViewable() && folio.getCurrentStateChangingOperation() == null && !folio.isFree() && Strings.isNullOrEmpty(folio.getEntitlementType())
                    && Strings.isNullOrEmpty(folio.getPrice()) || !folioMatchesConstraint(folio, folioFilterConstraint))
                {
                    it.remove();
                }
            }
        }

        // Sorting before the comparison below makes the equality check depend on order as well as
        // on content.
        Collections.sort(newList, _folioComparator);

        // Only dispatch a change if the displayable folio list changed
        if (!newList.equals(_displayableFolios))
        {
            // Swaps in a new list instead of changing the old one, so earlier readers keep a list
            // that does not change under them.
            _displayableFolios = newList;
            _changedSignal.dispatch(null);
        }
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<Folio> getDisplayableFolios()
    {
        return _displayableFolios;
    }

    /**
     * Does a case-insensitive substring match against title, folio number or product id, and a
     * null field never matches; for example, the constraint "news" becomes "NEWS" and matches the
     * title "Weekly News".
     */
    private boolean folioMatchesConstraint(Folio folio, CharSequence constraint)
    {
        boolean matches = true;

        if (constraint != null && constraint.length() != 0)
        {
            // Upper-cases with the default locale, on both the constraint and the fields.
            final String upperConstraint = constraint.toString().toUpperCase();

            matches = (folio.getMagazineTitle() != null && folio.getMagazineTitle().toUpperCase().contains(upperConstraint)) ||
                      (folio.getFolioNumber() != null && folio.getFolioNumber().toUpperCase().contains(upperConstraint)) ||
                      (folio.getProductId() != null && folio.getProductId().toUpperCase().contains(upperConstraint));
        }

        return matches;
    }

    /**
     * Does not start a rebuild; callers must call updateDisplayableFolios or its async form for
     * the new constraint to take effect.
     */
    public synchronized void setFilterConstraint(String filterConstraint)
    {
        _filterConstraint = filterConstraint;
    }

    public synchronized String getFilterConstraint()
    {
        return _filterConstraint;
    }

    /**
     * Orders folios by date (newest first), then by magazine title, then by folio number (both
     * compared ignoring case), and finally puts stage folios first; at each step a null value
     * sorts ahead of a non-null one.
     */
    public final Comparator<Folio> _folioComparator = new Comparator<Folio>()
    {
        @Override
        public int compare(Folio lhs, Folio rhs)
        {
            // Sort on date
            Date lhsDate = lhs.getDate();
            Date rhsDate = rhs.getDate();
            int result;
            if (lhsDate == null && rhsDate == null)
            {
                result = 0;
            }
            else if (lhsDate == null)
            {
                // A folio with no date sorts before every dated folio.
                result = -1;
            }
            else if (rhsDate == null)
            {
                result = 1;
            }
            else
            {
                // Reverse order - more recent folios end up at the beginning of the list
                result = -(lhsDate.compareTo(rhsDate));
            }
            // Further sort on magazine title
            if (result == 0)
            {
                String lhsMagazineTitle = lhs.getMagazineTitle();
                String rhsMagazineTitle = rhs.getMagazineTitle();
                if (lhsMagazineTitle == null && rhsMagazineTitle == null)
                {
                    result = 0;
                }
                else if (lhsMagazineTitle == null)
                {
                    result = -1;
                }
                else if (rhsMagazineTitle == null)
                {
                    result = 1;
                }
                else
                {
                    // Title comparison ignores case, so titles "abc" and "ABC" tie and fall
                    // through to folio number.
                    result = lhsMagazineTitle.compareToIgnoreCase(rhsMagazineTitle);
                }
                // Further sort on folio number
                if (result == 0)
                {
                    String lhsFolioNumber = lhs.getFolioNumber();
                    String rhsFolioNumber = rhs.getFolioNumber();
                    if (lhsFolioNumber == null && rhsFolioNumber == null)
                    {
                        result = 0;
                    }
                    else if (lhsFolioNumber == null)
                    {
                        result = -1;
                    }
                    else if (rhsFolioNumber == null)
                    {
                        result = 1;
                    }
                    else
                    {
                        result = lhsFolioNumber.compareToIgnoreCase(rhsFolioNumber);
                    }
                }
                // Stage folios come first
                if (result == 0)
                {
                    Boolean lhsIsStage = lhs.isStage();
                    Boolean rhsIsStage = rhs.isStage();
                    // The order is swapped on purpose: since true compares above false, a stage
                    // lhs against a non-stage rhs gives false.compareTo(true) = -1, so the stage
                    // folio sorts first.
                    result = rhsIsStage.compareTo(lhsIsStage);
                }
            }

            return result;
        }
    };
}
