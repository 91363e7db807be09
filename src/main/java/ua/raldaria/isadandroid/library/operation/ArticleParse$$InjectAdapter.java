/*
 * A members-only Dagger binding for ArticleParse, used because ArticleParse objects are built by
 * hand with constructor arguments and receive only their fields by injection. attach requests the
 * five field dependencies, plus the members binding of the Operation superclass. injectMembers
 * assigns the five fields and then hands the same object to the supertype binding, which fills the
 * fields Operation declares itself. attach must run before injectMembers, or every binding field
 * is still null.
 */
package ua.raldaria.isadandroid.library.operation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import ua.raldaria.isadandroid.foliomodel.parser.FolioXmlReader;
import ua.raldaria.isadandroid.logging.LoggingService;
import ua.raldaria.isadandroid.persistence.PersistenceManager;
import ua.raldaria.isadandroid.utils.FileUtils;
import ua.raldaria.isadandroid.utils.factories.StreamFactory;

public final class ArticleParse$$InjectAdapter extends Binding<ArticleParse> implements MembersInjector<ArticleParse>
{
    private Binding<FolioXmlReader> _folioXmlReader;
    private Binding<StreamFactory> _streamFactory;
    private Binding<FileUtils> _fileUtils;
	private Binding<PersistenceManager> _persistenceManager;
	private Binding<LoggingService> _loggingService;
    /**
     * Injects the fields declared in Operation, which this adapter does not assign itself.
     */
    private Binding<Operation> supertype;

    public ArticleParse$$InjectAdapter()
    {
        // The null provide key and false singleton flag mean this binding cannot create
        // ArticleParse instances; it can only inject into existing ones.
        super(null, "members/ua.raldaria.isadandroid.library.operation.ArticleParse", false, ArticleParse.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @SuppressWarnings("unchecked")
    public void attach(Linker linker)
    {
        _folioXmlReader = (Binding<FolioXmlReader>)linker.requestBinding("ua.raldaria.isadandroid.foliomodel.parser.FolioXmlReader", ArticleParse.class);
        _streamFactory = (Binding<StreamFactory>)linker.requestBinding("ua.raldaria.isadandroid.utils.factories.StreamFactory", ArticleParse.class);
        _fileUtils = (Binding<FileUtils>)linker.requestBinding("ua.raldaria.isadandroid.utils.FileUtils", ArticleParse.class);
		_persistenceManager = (Binding<PersistenceManager>)linker.requestBinding("ua.raldaria.isadandroid.persistence.PersistenceManager", ArticleParse.class);
		_loggingService = (Binding<LoggingService>)linker.requestBinding("ua.raldaria.isadandroid.logging.LoggingService", ArticleParse.class);
        // Uses the members key of Operation; passing false for the must-have-injections flag means
        // the lookup succeeds even if Operation declares no injected fields.
        supertype = (Binding<Operation>)linker.requestBinding("members/ua.raldaria.isadandroid.library.operation.Operation", ArticleParse.class, false, true);
    }

    /**
     * Used internally to collect dependencies of this provider/injector
     * instance at run time after linking is complete.
     */
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings)
    {
        // All six are inject-bindings and none are get-bindings, because there is no constructor
        // injection.
        injectBindings.add(_folioXmlReader);
        injectBindings.add(_streamFactory);
        injectBindings.add(_fileUtils);
		injectBindings.add(_persistenceManager);
        injectBindings.add(_loggingService);
        injectBindings.add(supertype);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void injectMembers(ArticleParse object)
    {
        object._folioXmlReader = _folioXmlReader.get();
        object._streamFactory = _streamFactory.get();
        object._fileUtils = _fileUtils.get();
		object._persistenceManager = _persistenceManager.get();
        object._loggingService = _loggingService.get();
        // Runs after the subclass fields are set, so injection covers every injected field
        // declared on ArticleParse or on Operation.
        supertype.injectMembers(object);
    }

}
