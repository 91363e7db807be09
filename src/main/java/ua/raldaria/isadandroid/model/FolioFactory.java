package ua.raldaria.isadandroid.model;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.model.vo.ArticleDescriptor;
import ua.raldaria.isadandroid.model.vo.FolioDescriptor;
import ua.raldaria.isadandroid.model.vo.SectionDescriptor;
import ua.raldaria.isadandroid.purchasing.Receipt;

/**
 * A {@link javax.inject.Singleton} factory for creating folio's and related objects
 */
@Singleton
public class FolioFactory {
	/**
	 * The graph lets this factory inject objects whose constructors take arguments, which the
	 * graph cannot build on its own.
	 */
	@Inject
	ObjectGraph applicationGraph;

	/**
	 * Default constructor
	 */
	@Inject
	public FolioFactory() {
	}

	/**
	 * Creates a folio from its descriptor
	 */
	public Folio createFolio(FolioDescriptor d) {
		// The factory passes itself so the folio can create its articles, sections and parts
		// through it.
		Folio result = new Folio(d, this);
		// Injection must precede postConstruct so postConstruct can use injected members. Every
		// create method keeps this order.
		applicationGraph.inject(result);
		result.postConstruct();
		return result;
	}

	/**
	 * Creates an article from its descriptor
	 */
	public Article createArticle(ArticleDescriptor ad, Folio folio) {
		Article result = new Article(ad, folio);
		applicationGraph.inject(result);
		result.postConstruct();
		return result;
	}

	/**
	 * Creates an other folio part
	 */
	public OtherFolioPart createOtherFolioPart(ArticleDescriptor ad, Folio folio) {
		OtherFolioPart result = new OtherFolioPart(ad, folio);
		applicationGraph.inject(result);
		result.postConstruct();
		return result;
	}

	/**
	 * Creates a section from its descriptor
	 */
	public Section createSection(SectionDescriptor sd, Folio folio) {
		Section result = new Section(sd, folio);
		applicationGraph.inject(result);
		result.postConstruct();
		return result;
	}

	/**
	 * Creates a subscription from receipt
	 */
	public Subscription createSubscription(Receipt receipt) {
		Subscription result = new Subscription(receipt);
		applicationGraph.inject(result);
		result.postConstruct();
		return result;
	}
}
