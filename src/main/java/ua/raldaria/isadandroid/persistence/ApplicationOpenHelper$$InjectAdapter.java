/*
 * Dagger binding for ApplicationOpenHelper that works both as its provider and as its members
 * injector. attach looks up three bindings: the Context, the UpgradeHelper and the superclass's
 * member injector. It must run before get or injectMembers, which read those fields. get calls the
 * constructor with the Context and then fills in members. So _upgradeHelper is still null inside
 * the constructor, and injection of superclass members runs last.
 */
package ua.raldaria.isadandroid.persistence;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ApplicationOpenHelper$$InjectAdapter extends Binding<ApplicationOpenHelper> implements MembersInjector<ApplicationOpenHelper>, Provider<ApplicationOpenHelper> {
  private Binding<Context> context;
  private Binding<UpgradeHelper> _upgradeHelper;
  private Binding<OrmLiteSqliteOpenHelper> supertypeBinding;

  public ApplicationOpenHelper$$InjectAdapter() {
    // The arguments are the provider key, the members key, the singleton flag (true, so one shared
    // instance), and the class that requires the binding.
    super("ua.raldaria.isadandroid.persistence.ApplicationOpenHelper", "members/ua.raldaria.isadandroid.persistence.ApplicationOpenHelper", true, ua.raldaria.isadandroid.persistence.ApplicationOpenHelper.class);
  }

  @Override public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("android.content.Context", ua.raldaria.isadandroid.persistence.ApplicationOpenHelper.class);
    _upgradeHelper = (Binding<UpgradeHelper>) linker.requestBinding("ua.raldaria.isadandroid.persistence.UpgradeHelper", ua.raldaria.isadandroid.persistence.ApplicationOpenHelper.class);
    // The members-only key with mustHaveInjections false lets OrmLiteSqliteOpenHelper be linked
    // even if it has no injectable members of its own.
    supertypeBinding = (Binding<OrmLiteSqliteOpenHelper>) linker.requestBinding("members/com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper", ua.raldaria.isadandroid.persistence.ApplicationOpenHelper.class, false, true);
  }

  /**
   * Context goes in getBindings because it is a constructor argument, and the other two go in
   * injectMembersBindings because they are applied after construction.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    injectMembersBindings.add(_upgradeHelper);
    injectMembersBindings.add(supertypeBinding);
  }

  @Override public ApplicationOpenHelper get() {
    ApplicationOpenHelper result = new ApplicationOpenHelper(context.get());
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(ApplicationOpenHelper object) {
    object._upgradeHelper = _upgradeHelper.get();
    supertypeBinding.injectMembers(object);
  }
}
