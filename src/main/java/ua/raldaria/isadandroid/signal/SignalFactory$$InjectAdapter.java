/*
 * Dagger binding for SignalFactory. It has no dependencies, so there is no attach step, and get
 * simply calls the constructor; the true flag marks it a singleton.
 */
package ua.raldaria.isadandroid.signal;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * This class is used by dagger to inject the dependencies
 */
public final class SignalFactory$$InjectAdapter extends Binding<SignalFactory> implements
		Provider<SignalFactory> {
	public SignalFactory$$InjectAdapter() {
		super("ua.raldaria.isadandroid.signal.SignalFactory",
				"members/ua.raldaria.isadandroid.signal.SignalFactory", true,
				SignalFactory.class);
	}

	@Override
	public SignalFactory get() {
		return new SignalFactory();
	}
}
