/*
 * Builds LibraryApi instances for Dagger. get passes the resolved LibraryModel to the constructor,
 * then hands the new object to the FolioApiService members binding so the superclass's injected
 * fields are filled.
 */
package ua.raldaria.isadandroid.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.library.model.LibraryModel;

/**
 * Dagger-generated from annotations on LibraryApi;
 * provides dependencies for InjectionConstructor and InjectMembers.
 */
public final class LibraryApi$$InjectAdapter extends Binding<LibraryApi>
		implements MembersInjector<LibraryApi>, Provider<LibraryApi> 
{
	private Binding<LibraryModel> libraryModel;

	private Binding<FolioApiService> supertype;

	public LibraryApi$$InjectAdapter()
	{
		// Passing both a provide key and true for singleton lets this binding construct LibraryApi
		// and keep one shared instance, matching its @Singleton annotation.
		super(
				"ua.raldaria.isadandroid.jsapi.LibraryApi", 
				"members/ua.raldaria.isadandroid.jsapi.LibraryApi", 
				true, 
				LibraryApi.class);
	}

	@Override
	public void attach(Linker linker)
	{
		libraryModel = (Binding<LibraryModel>) linker.requestBinding(
				"ua.raldaria.isadandroid.library.model.LibraryModel", 
				LibraryApi.class
			);
		// Uses the members key, not a provide key, so only FolioApiService's field injection is
		// reused for the superclass part of LibraryApi.
		supertype = (Binding<FolioApiService>)linker.requestBinding(
				"members/ua.raldaria.isadandroid.jsapi.FolioApiService",
				LibraryApi.class, 
				false, 
				true
			);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, 
		                        Set<Binding<?>> injectMembersBindings)
	{
		// LibraryModel is needed to call the constructor, so it is a get dependency; the
		// superclass binding is needed only for field injection.
		getBindings.add(libraryModel);
		injectMembersBindings.add(supertype);
	}

	@Override
	public LibraryApi get()
	{
		// The constructor runs first and injectMembers after it, so superclass fields are not yet
		// set while the LibraryApi constructor body runs.
		LibraryApi result = new LibraryApi(libraryModel.get());
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(LibraryApi libraryApi)
	{
		supertype.injectMembers(libraryApi);
	}
}
