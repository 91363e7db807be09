/*
 * Lets Dagger fill JsApiMediator's injected field. attach looks up the ThreadUtils binding through
 * the linker, getDependencies reports it as a members dependency, and injectMembers copies its
 * instance into the mediator.
 */
package ua.raldaria.isadandroid.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import ua.raldaria.isadandroid.utils.concurrent.ThreadUtils;

/**
 * Dagger-generated from annotations on {@link JsApiMediator};
 * provides dependencies for InjectMembers.
 */
public final class JsApiMediator$$InjectAdapter extends Binding<JsApiMediator>
		implements MembersInjector<JsApiMediator> 
{
	private Binding<ThreadUtils> _threadUtils;

	public JsApiMediator$$InjectAdapter()
	{
		// The null provide key and the false singleton flag leave this binding able only to inject
		// members into mediators built elsewhere, never to construct one.
		super(
				null, 
				"members/ua.raldaria.isadandroid.jsapi.JsApiMediator", 
				false, 
				JsApiMediator.class);
	}

	@Override
	public void attach(Linker linker)
	{
		_threadUtils = (Binding<ThreadUtils>) linker.requestBinding(
				"ua.raldaria.isadandroid.utils.concurrent.ThreadUtils", 
				JsApiMediator.class
			);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, 
		                        Set<Binding<?>> injectMembersBindings)
	{
		injectMembersBindings.add(_threadUtils);
	}

	@Override
	public void injectMembers(JsApiMediator jsApiMediator)
	{
		// attach must have run first, or the field binding is still null here.
		jsApiMediator._threadUtils = _threadUtils.get();
	}
}
