/*
 * Dagger 1 members-injection binding for WebOverlayView. attach resolves the factory binding and
 * the superclass's members binding, and getDependencies reports both to the graph. injectMembers
 * then sets the package-private factory field and passes the same object on to the superclass
 * binding. attach must run before injectMembers, since both bindings start out null.
 */
package ua.raldaria.isadandroid.content.overlays.web;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import ua.raldaria.isadandroid.content.delegates.ContentLifecycleDelegateFactory;
import ua.raldaria.isadandroid.webview.DpsAbstractWebView;

/**
 * Glue to inject the members of {@link WebOverlayView}
 */
public final class WebOverlayView$$InjectAdapter extends Binding<WebOverlayView> implements MembersInjector<WebOverlayView>
{
	private Binding<ContentLifecycleDelegateFactory> _contentLifecycleDelegateFactory;
	private Binding<DpsAbstractWebView> superBinding;

	@SuppressWarnings("unchecked")
	public WebOverlayView$$InjectAdapter()
	{
		// A null provide key makes this a members-only binding: it fills fields of an existing
		// object and is never asked to construct one.
		super(null, "members/ua.raldaria.isadandroid.content.overlays.web.WebOverlayView", false, WebOverlayView.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void attach(final Linker linker)
	{
		_contentLifecycleDelegateFactory = (Binding<ContentLifecycleDelegateFactory>) linker.requestBinding("ua.raldaria.isadandroid.content.delegates.ContentLifecycleDelegateFactory", WebOverlayView.class);
		// The false and true flags let the supertype link as a library binding even when
		// DpsAbstractWebView declares no injectable members of its own.
		superBinding = (Binding<DpsAbstractWebView>) linker.requestBinding("members/ua.raldaria.isadandroid.webview.DpsAbstractWebView",
				WebOverlayView.class, false, true);
	}

	@Override
	public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings)
	{
		injectMembersBindings.add(_contentLifecycleDelegateFactory);
		injectMembersBindings.add(superBinding);
	}

	@Override
	public void injectMembers(final WebOverlayView object)
	{
		object._contentLifecycleDelegateFactory = _contentLifecycleDelegateFactory.get();
		// Running the superclass binding after the field is set fills any injected fields
		// DpsAbstractWebView declares on the same object.
		superBinding.injectMembers(object);
	}
}
