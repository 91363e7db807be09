/*
 * Fills LibraryApiMediator's eight service fields, then passes the same object to JsApiMediator's
 * members binding for the superclass's ThreadUtils field. The JsApiMediator constructor calls the
 * application graph's inject on itself, and this adapter must finish filling the fields at that
 * point. That order matters because the LibraryApiMediator constructor body reads every service
 * field right after super() to register it; if a field were still null, getName would throw.
 */
package ua.raldaria.isadandroid.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger-generated from annotations on LibraryApiMediator;
 * provides dependencies for InjectMembers.
 */
public final class LibraryApiMediator$$InjectAdapter extends Binding<LibraryApiMediator>
		implements MembersInjector<LibraryApiMediator> 
{
	private Binding<AuthenticationApi> _authenticationApi;

	private Binding<LibraryApi> _libraryApi;

	private Binding<TransactionApi> _transactionApi;

	private Binding<DialogApi> _dialogApi;

	private Binding<DeviceApi> _deviceApi;

	private Binding<SettingsApi> _settingsApi;

	private Binding<ConfigurationApi> _configurationApi;

	private Binding<AnalyticsApi> _analyticsApi;

	private Binding<JsApiMediator> supertype;

	public LibraryApiMediator$$InjectAdapter()
	{
		// The null provide key means mediators are never built by Dagger; they are constructed
		// with a WebView and injected in place.
		super(
				null, 
				"members/ua.raldaria.isadandroid.jsapi.LibraryApiMediator", 
				false, 
				LibraryApiMediator.class);
	}

	@Override
	public void attach(Linker linker)
	{
		_authenticationApi = (Binding<AuthenticationApi>) linker.requestBinding(
				"ua.raldaria.isadandroid.jsapi.AuthenticationApi", 
				LibraryApiMediator.class);
		_libraryApi = (Binding<LibraryApi>) linker.requestBinding(
				"ua.raldaria.isadandroid.jsapi.LibraryApi", 
				LibraryApiMediator.class);
		_transactionApi = (Binding<TransactionApi>) linker.requestBinding(
				"ua.raldaria.isadandroid.jsapi.TransactionApi", 
				LibraryApiMediator.class);
		_dialogApi = (Binding<DialogApi>) linker.requestBinding(
				"ua.raldaria.isadandroid.jsapi.DialogApi", 
				LibraryApiMediator.class);
		_deviceApi = (Binding<DeviceApi>) linker.requestBinding(
				"ua.raldaria.isadandroid.jsapi.DeviceApi", 
				LibraryApiMediator.class);
		_settingsApi = (Binding<SettingsApi>) linker.requestBinding(
				"ua.raldaria.isadandroid.jsapi.SettingsApi", 
				LibraryApiMediator.class);
		_configurationApi = (Binding<ConfigurationApi>) linker.requestBinding(
				"ua.raldaria.isadandroid.jsapi.ConfigurationApi", 
				LibraryApiMediator.class);
		_analyticsApi = (Binding<AnalyticsApi>) linker.requestBinding(
				"ua.raldaria.isadandroid.jsapi.AnalyticsApi", 
				LibraryApiMediator.class);
		// The members key makes this request reuse JsApiMediator's adapter for injection only, so
		// the ThreadUtils field is set by the superclass binding rather than here.
		supertype = (Binding<JsApiMediator>) linker.requestBinding(
				"members/ua.raldaria.isadandroid.jsapi.JsApiMediator", 
				LibraryApiMediator.class, false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, 
		                        Set<Binding<?>> injectMembersBindings)
	{
		// All nine bindings go in the members set, because this binding has no constructor to
		// supply.
		injectMembersBindings.add(_authenticationApi);
		injectMembersBindings.add(_libraryApi);
		injectMembersBindings.add(_transactionApi);
		injectMembersBindings.add(_dialogApi);
		injectMembersBindings.add(_deviceApi);
		injectMembersBindings.add(_settingsApi);
		injectMembersBindings.add(_configurationApi);
		injectMembersBindings.add(_analyticsApi);
		injectMembersBindings.add(supertype);
	}

	@Override
	public void injectMembers(LibraryApiMediator libraryApiMediator)
	{
		// LibraryApi is bound as a singleton, so every mediator injected here receives the same
		// LibraryApi; its activate collects each such mediator as an update target.
		libraryApiMediator._authenticationApi = _authenticationApi.get();
		libraryApiMediator._libraryApi = _libraryApi.get();
		libraryApiMediator._transactionApi = _transactionApi.get();
		libraryApiMediator._dialogApi = _dialogApi.get();
		libraryApiMediator._deviceApi = _deviceApi.get();
		libraryApiMediator._settingsApi = _settingsApi.get();
		libraryApiMediator._configurationApi = _configurationApi.get();
		libraryApiMediator._analyticsApi = _analyticsApi.get();
		// Superclass fields are filled after the subclass fields; the two groups do not overlap,
		// so the order of these steps does not change the result.
		supertype.injectMembers(libraryApiMediator);
	}

}
