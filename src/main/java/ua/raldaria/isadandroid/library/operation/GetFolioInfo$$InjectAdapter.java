/*
 * Fills the @Inject fields of an existing GetFolioInfo through Dagger's runtime linker, since the
 * class is built by its own constructor and only needs its members set. The linker first calls
 * attach, which looks up one binding per field by its key. getDependencies then reports those
 * bindings so the graph can be checked and linked. Only after that may injectMembers run: it
 * copies each binding's value into the matching field and hands the same object on to the
 * Operation members binding, so the superclass fields get set too.
 */
package ua.raldaria.isadandroid.library.operation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.distribution.DistributionService;
import ua.raldaria.isadandroid.entitlement.EntitlementService;
import ua.raldaria.isadandroid.model.FolioFactory;
import ua.raldaria.isadandroid.persistence.PersistenceManager;
import ua.raldaria.isadandroid.purchasing.PurchasingServiceFactory;
import ua.raldaria.isadandroid.utils.RenditionUtils;

/**
 * A dagger static adapter for {@link GetFolioInfo} which injects {@link Operation}
 * parent class.
 */
public final class GetFolioInfo$$InjectAdapter extends Binding<GetFolioInfo> implements
        MembersInjector<GetFolioInfo> {
    private Binding<PersistenceManager> _persistenceManager;
    private Binding<PurchasingServiceFactory> _purchasingServiceFactory;
    private Binding<EntitlementService> _entitlementService;
    private Binding<RenditionUtils> _renditionUtils;
    private Binding<DistributionService> _distributionService;
    private Binding<FolioFactory> _folioFactory;
    private Binding<SettingsService> _settingsService;
    /**
     * Members binding of the superclass; it sets Operation's own injected fields on the same
     * instance.
     */
    private Binding<Operation> operationBinding;

    public GetFolioInfo$$InjectAdapter() {
        // The provide key is null, so this binding cannot create GetFolioInfo instances and only
        // injects members; the members key must match the one the linker asks for.
        super(null, "members/ua.raldaria.isadandroid.library.operation.GetFolioInfo", false,
                GetFolioInfo.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each key is the fully qualified type name. A key with no binding in the graph surfaces
        // as a linker error naming GetFolioInfo as the class that needs it.
        _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding(
                "ua.raldaria.isadandroid.persistence.PersistenceManager", GetFolioInfo.class);
        _purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding(
                "ua.raldaria.isadandroid.purchasing.PurchasingServiceFactory", GetFolioInfo.class);
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding(
                "ua.raldaria.isadandroid.entitlement.EntitlementService", GetFolioInfo.class);
        _renditionUtils = (Binding<RenditionUtils>) linker.requestBinding(
                "ua.raldaria.isadandroid.utils.RenditionUtils", GetFolioInfo.class);
        _distributionService = (Binding<DistributionService>) linker.requestBinding(
                "ua.raldaria.isadandroid.distribution.DistributionService", GetFolioInfo.class);
        _folioFactory = (Binding<FolioFactory>) linker.requestBinding(
                "ua.raldaria.isadandroid.model.FolioFactory", GetFolioInfo.class);
        _settingsService = (Binding<SettingsService>) linker.requestBinding(
                "ua.raldaria.isadandroid.configuration.SettingsService", GetFolioInfo.class);
        // The "members/" prefix asks for the injector of Operation's fields rather than a provider
        // of Operation objects.
        operationBinding = (Binding<Operation>) linker.requestBinding(
                "members/ua.raldaria.isadandroid.library.operation.Operation", GetFolioInfo.class,
                false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All eight bindings go into the members-injection set and none into getBindings, because
        // this adapter never constructs an instance.
        injectMembersBindings.add(_persistenceManager);
        injectMembersBindings.add(_purchasingServiceFactory);
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_renditionUtils);
        injectMembersBindings.add(_distributionService);
        injectMembersBindings.add(_folioFactory);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(operationBinding);
    }

    @Override
    public void injectMembers(GetFolioInfo object) {
        // Each get() is called on a binding resolved in attach; calling injectMembers before
        // attach leaves these fields null and fails here.
        object._persistenceManager = _persistenceManager.get();
        object._purchasingServiceFactory = _purchasingServiceFactory.get();
        object._entitlementService = _entitlementService.get();
        object._renditionUtils = _renditionUtils.get();
        object._distributionService = _distributionService.get();
        object._folioFactory = _folioFactory.get();
        object._settingsService = _settingsService.get();
        // Runs after the subclass fields are set, so Operation's injected fields are filled last.
        operationBinding.injectMembers(object);
    }

}
