/*
 * Signs the user out and then brings the local library's folios in line with what the user is
 * still entitled to. doWork logs out through the authentication provider, then takes one of two
 * paths chosen by a settings-service flag. The first path cancels downloads and removes every
 * folio that is not installed. The second indexes folios by product id, cancels paid downloads,
 * and then either rewrites each folio's entitlement from the server's list or, when offline or the
 * server call fails, clears folios whose entitlement type is integrator. Folio changes go through
 * updateWith with the operation's _key, and the library is persisted only when an update reports a
 * change.
 */
package ua.raldaria.isadandroid.library.operation;

import com.google.common.base.Strings;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

import ua.raldaria.isadandroid.auth.AuthenticationProvider;
import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.entitlement.Entitlement;
import ua.raldaria.isadandroid.entitlement.EntitlementService;
import ua.raldaria.isadandroid.entitlement.exceptions.EntitlementException;
import ua.raldaria.isadandroid.library.model.LibraryModel;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.model.vo.FolioDescriptor;
import ua.raldaria.isadandroid.persistence.PersistenceManager;
import ua.raldaria.isadandroid.utils.NetworkUtils;

public class SignOut extends Operation<Void> {

    /**
     * Filled by field injection; the constructor sets none of these.
     */
    @Inject AuthenticationProvider _authenticationProvider;
    @Inject EntitlementService _entitlementService;
    @Inject LibraryModel _libraryModel;
    @Inject NetworkUtils _networkUtils;
    @Inject PersistenceManager _persistenceManager;
    @Inject SettingsService _settingsService;

    protected SignOut() {
        super(true);
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        // Makes the library model the owner of this operation once the superclass setup has run.
        setOwner(_libraryModel);
    }

    @Override
    protected void doWork() throws Throwable {

        // Records whether any folio update reported a change, so the library is persisted only
        // when something actually changed.
        boolean libraryModelDirty = false;

        // Logout happens before any folio is touched, on both paths.
        _authenticationProvider.logout();

        if (_settingsService.isAdobeContentViewer()) {
            doWorkForAdobeContentViewer();
        }
        else {
            // index folios by product id and cancel running downloads of paid, entitled folios

            Multimap<String, Folio> mapProductIdsToFolios = HashMultimap.create();

            for (Folio folio : _libraryModel.getFolios().values()) {
                String productId = folio.getProductId();
                // Folios with a null or empty product id stay out of the index, so no later step
                // on this path updates them.
                if (!Strings.isNullOrEmpty(productId)) {
                    // HashMultimap keeps every folio under its product id, so two folios that
                    // share an id both receive the matching entitlement.
                    mapProductIdsToFolios.put(productId, folio);

                    // Only paid folios that are downloading and already carry an entitlement type
                    // have their download cancelled; free folios keep downloading.
                    if (!folio.isFree() && folio.isDownloading() && folio.getEntitlementType() != null) {
                        Operation currentOperation = folio.getCurrentStateChangingOperation();
                        if (currentOperation != null && currentOperation instanceof BaseFolioDownload) {
                            currentOperation.cancel();
                        }
                    }
                }
            }

            // if online, query server for current entitlements and update folios.
            //
            if (_networkUtils.isOnline()) {
                try {
                    List<Entitlement> entitlementList = _entitlementService.getEntitlements();

                    // A null list skips every update, including the clearing of unlisted folios,
                    // and nothing is persisted.
                    if (entitlementList != null) {
                        // update folios based on returned entitlements
                        for (Entitlement entitlement : entitlementList) {
                            // Multimap.get returns an empty collection rather than null for an
                            // unknown product id, which is why the check below tests for
                            // emptiness.
                            Collection<Folio> folios = mapProductIdsToFolios.get(entitlement.productId);
                            if (!folios.isEmpty()) {
                                for (Folio folio : folios) {
                                    FolioDescriptor update = new FolioDescriptor();
                                    update.id = folio.getId();
                                    // Null fields from the server become empty strings in the
                                    // descriptor.
                                    update.entitlementType = Strings.nullToEmpty(entitlement.type);
                                    update.subscriberId = Strings.nullToEmpty(entitlement.subscriberId);
                                    update.subscriberType = Strings.nullToEmpty(entitlement.subscriberType);

                                    // the library stays dirty once any folio has changed
                                    if (folio.updateWith(_key, update) || libraryModelDirty) {
                                        libraryModelDirty = true;
                                    }
                                }

                                // remove folios for this product id so we can process any that remain in the list
                                mapProductIdsToFolios.removeAll(entitlement.productId);
                            }
                            else {
                                DpsLog.e(DpsLogCategory.AUTHENTICATION, "A pending update for folio with product id %s" +
                                                                 "could not complete because the folio could not be found.",
                                         entitlement.productId);
                            }
                        }

                        // folio entitlements were not returned from entitlement server, assume they're dead
                        for (Folio folio : mapProductIdsToFolios.values()) {
                            // For example, with folios A and B under p1, C under p2, and a server
                            // list holding only p1: A and B take p1's entitlement, p1 is removed
                            // from the index, and only C reaches this loop and has its entitlement
                            // type blanked.
                            FolioDescriptor update = new FolioDescriptor();
                            update.id = folio.getId();
                            update.entitlementType = "";

                            if (folio.updateWith(_key, update) || libraryModelDirty) {
                                libraryModelDirty = true;
                            }
                        }

                        if (libraryModelDirty) {
                            _libraryModel.persist();
                            // Resetting the flag stops the check after the branches from
                            // persisting a second time.
                            libraryModelDirty = false;
                        }
                    }
                }
                catch (EntitlementException e) {
                    // After logging, this falls back to the same integrator-clearing rule used
                    // when offline.
                    DpsLog.e(DpsLogCategory.AUTHENTICATION, e, "exception while trying to get entitlements.");

                    // invalidate all integrator entitlements, even if no entitlement data was fetched
                    libraryModelDirty = clearIntegratorEntitlements(mapProductIdsToFolios.values()) || libraryModelDirty;
                }
            }
            else {
                // invalidate all integrator entitlements, because we're offline
                libraryModelDirty = clearIntegratorEntitlements(mapProductIdsToFolios.values()) || libraryModelDirty;
            }

            if (libraryModelDirty) {
                _libraryModel.persist();
            }
        }
    }

    /**
     * Cancels any running download on every folio regardless of price, then removes all folios
     * that are not installed. The model is persisted before each removed folio's own record is
     * unpersisted.
     */
    private void doWorkForAdobeContentViewer() throws Throwable {
        // on signout, cancel downloads and remove all Folios not installed.
        List<Folio> folios = new ArrayList<Folio>();
        for (Folio folio : _libraryModel.getFolios().values()) {
            Operation currentOperation = folio.getCurrentStateChangingOperation();
            if (currentOperation instanceof BaseFolioDownload) {
                currentOperation.cancel();
            }

            if (!folio.isInstalled()) {
                folios.add(folio);
            }
        }

        // When nothing needs removing, neither the model nor any folio is written.
        if (folios.size() > 0) {
            _libraryModel.removeFolios(_key, folios);
            _libraryModel.persist();

            for (Folio folio : folios) {
                folio.unpersist();
            }
        }
    }


    /**
     * Blanks the entitlement type only of folios whose type is exactly integrator, and returns
     * true if any updateWith call reported a change; an empty collection returns false.
     */
    private boolean clearIntegratorEntitlements(Collection<Folio> folios) {

        boolean libraryModelDirty = false;

        for (Folio folio : folios) {
            if ("integrator".equals(folio.getEntitlementType())) {
                FolioDescriptor update = new FolioDescriptor();
                update.id = folio.getId();
                update.entitlementType = "";

                // The update call comes first in the expression, so it still runs after an earlier
                // change has already set the flag.
                libraryModelDirty = folio.updateWith(_key, update) || libraryModelDirty;
            }
        }

        return libraryModelDirty;
    }
}
