/*
 * Builds ReadingApi instances for Dagger. get passes the resolved FolioViewModel to the public
 * constructor, then delegates field injection to FolioApiService's members binding.
 */
package ua.raldaria.isadandroid.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.folioview.model.FolioViewModel;

/**
 * Dagger-generated from annotations on ReadingApi;
 * provides dependencies for InjectionConstructor and InjectMembers.
 */
public final class ReadingApi$$InjectAdapter extends Binding<ReadingApi>
		implements MembersInjector<ReadingApi>, Provider<ReadingApi> 
{
	private Binding<FolioViewModel> folioViewModel;

	private Binding<FolioApiService> supertype;

	public ReadingApi$$InjectAdapter()
	{
		// The provide key with true for singleton makes this binding construct ReadingApi and keep
		// one instance, in line with its @Singleton annotation.
		super(
				"ua.raldaria.isadandroid.jsapi.ReadingApi", 
				"members/ua.raldaria.isadandroid.jsapi.ReadingApi", 
				true, 
				ReadingApi.class);
	}

	@Override
	public void attach(Linker linker)
	{
		folioViewModel = (Binding<FolioViewModel>) linker.requestBinding(
				"ua.raldaria.isadandroid.folioview.model.FolioViewModel", 
				ReadingApi.class);
		supertype = (Binding<FolioApiService>) linker.requestBinding(
				"members/ua.raldaria.isadandroid.jsapi.FolioApiService", 
				ReadingApi.class, false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, 
		                        Set<Binding<?>> injectMembersBindings)
	{
		// FolioViewModel is needed as a constructor argument, so it is listed as a get dependency,
		// apart from the superclass's members binding.
		getBindings.add(folioViewModel);
		injectMembersBindings.add(supertype);
	}

	@Override
	public ReadingApi get()
	{
		// Fields that FolioApiService injects are still unset while the ReadingApi constructor
		// runs; they are filled only by the injectMembers call that follows.
		ReadingApi result = new ReadingApi(folioViewModel.get());
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(ReadingApi readingApi)
	{
		supertype.injectMembers(readingApi);
	}

}
