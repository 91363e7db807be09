package ua.raldaria.isadandroid.net;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding representing a method to get an instance for a type.
 *
 * Not intended for direct use. Code should instead ask for dependencies using
 * {@literal @}{@link javax.inject.Inject} or {@link dagger.Lazy}.
 */
public final class HttpUrlConnectionFactory$$InjectAdapter extends Binding<HttpUrlConnectionFactory> implements Provider<HttpUrlConnectionFactory> {
  /**
   * Registers the binding under the class name and its "members/" key. The true argument marks it
   * as a singleton.
   */
  public HttpUrlConnectionFactory$$InjectAdapter() {
    super("ua.raldaria.isadandroid.net.HttpUrlConnectionFactory", "members/ua.raldaria.isadandroid.net.HttpUrlConnectionFactory", true, HttpUrlConnectionFactory.class);
  }


  /**
   * Builds the factory with its no-argument constructor. The class has no injected fields, so
   * there are no members to inject afterwards.
   */
  @Override
  public HttpUrlConnectionFactory get() {
    return new HttpUrlConnectionFactory();
  }

}
