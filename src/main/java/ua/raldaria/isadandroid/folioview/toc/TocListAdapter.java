/*
 * Feeds a list view with the articles of a SignalingList, leaving out those flagged hideFromToc
 * and reversing the order when the folio is right-bound. List add, remove and reorder signals,
 * plus article changes to any property in DATA_SET_CHANGE_PROPERTIES, post _updateArticlesRunnable
 * to the UI thread, which rebuilds _filteredArticles and notifies the list. Each rebuild also
 * attaches the article change handler to every current article, and onDestroy detaches these
 * handlers.
 */
package ua.raldaria.isadandroid.folioview.toc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.model.PropertyChange;
import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.signal.collection.SignalingList;
import ua.raldaria.isadandroid.utils.concurrent.ThreadUtils;

public class TocListAdapter extends BaseAdapter {

	/**
	 * Only changes to these article properties affect what a row shows or whether it is listed, so
	 * changes to other properties are ignored.
	 */
	private static final String[] DATA_SET_CHANGE_PROPERTIES = new String[] {
		"title",
		"kicker",
		"tocThumbnail",
		"hideFromToc",
	};

	/**
	 * Snapshot read by getCount, getItem and getView; only updateFilteredArticles rewrites it.
	 */
	private final List<Article> _filteredArticles = new ArrayList<Article>();
	private final SignalingList<Article> _articles;
	private final LayoutInflater _layoutInflater;
	private final boolean _isRightBinding;

	private final Runnable _updateArticlesRunnable = new Runnable() {
		@Override
		public void run() {
			updateFilteredArticles();
			notifyDataSetChanged();
		}
	};

	private final Signal.Handler<List<Article>> _articleListChangeHandler =
	new Signal.Handler<List<Article>>() {
		@Override
		public void onDispatch(List<Article> data) {
			// The rebuild is deferred to the UI thread so the snapshot changes and
			// notifyDataSetChanged runs where the list view reads them.
			_threadUtils.postOnUiThread(_updateArticlesRunnable, 0, true);
		}
	};

	private final Signal.Handler<List<PropertyChange<Article>>> _articleChangeHandler =
	new Signal.Handler<List<PropertyChange<Article>>>() {
		@Override
		public void onDispatch(List<PropertyChange<Article>> changes) {
			for (PropertyChange<Article> change : changes) {
				final String evtPropertyName = change.getPropertyName();
				for (String propertyName : DATA_SET_CHANGE_PROPERTIES) {
					// One matching property is enough to schedule a rebuild, so the handler
					// returns instead of posting once per change.
					if (propertyName.equals(evtPropertyName)) {
						_threadUtils.postOnUiThread(_updateArticlesRunnable, 0, true);
						return;
					}
				}
			}
		}
	};

	@Inject
	ThreadUtils _threadUtils;

	public TocListAdapter(Context context, SignalingList<Article> articles, boolean isRightBinding) {
		if (context == null)
			throw new IllegalArgumentException("Expected a non-null context.");
		if (articles == null)
			throw new IllegalArgumentException("Expected a non-null list of articles.");

		// Injection comes before the handlers are registered, because both handlers use
		// _threadUtils.
		MainApplication.getApplication().getApplicationGraph().inject(this);

		_articles = articles;
		_layoutInflater = (LayoutInflater)context.getSystemService(
			Context.LAYOUT_INFLATER_SERVICE
		);
		_isRightBinding = isRightBinding;

		_articles.getAddSignal().add(_articleListChangeHandler);
		_articles.getRemoveSignal().add(_articleListChangeHandler);
		_articles.getReorderSignal().add(_articleListChangeHandler);

		// Fills the snapshot synchronously so getCount is correct on first layout; there are no
		// observers to notify yet.
		updateFilteredArticles();
	}

	public void onDestroy() {
		_articles.getAddSignal().remove(_articleListChangeHandler);
		_articles.getRemoveSignal().remove(_articleListChangeHandler);
		_articles.getReorderSignal().remove(_articleListChangeHandler);
		// Iterates a snapshot array rather than the live list.
		for (Article a : _articles.toArray(new Article[_articles.size()]))
			a.getChangedSignal().remove(_articleChangeHandler);
	}

	@Override
	public int getCount() {
		return _filteredArticles.size();
	}

	@Override
	public Object getItem(int position) {
		// Throw on anything <0 or >(_filteredArticles.size()-1)
		if (position < 0 || position > _filteredArticles.size() - 1)
			throw new IllegalArgumentException("Requested item that doesn't exist!");
		return _filteredArticles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Throw on anything <0 or >(_filteredArticles.size()-1)
		if (position < 0 || position > _filteredArticles.size() - 1)
			throw new IllegalArgumentException("Requested id for item that doesn't exist!");
		// The position doubles as the id, so an article's id changes when rows are filtered or
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TocListItemView view;

		// A recycled row is reused as is; convertView is expected to be a TocListItemView inflated
		// from toc_list_item.
		if (convertView != null) {
			view = (TocListItemView)convertView;
		} else {
			view = (TocListItemView) _layoutInflater.inflate(
				R.layout.toc_list_item,
				parent,
				false
			);
		}

		// setArticle moves the row's change subscription from its previous article to this one.
		view.setArticle(_filteredArticles.get(position));

		return view;
	}

	private void updateFilteredArticles() {
		_filteredArticles.clear();

		for (Article a : _articles.toArray(new Article[_articles.size()])) {
			// Hidden articles are subscribed too, so clearing hideFromToc on one triggers the
			// rebuild that lists it again.
			a.getChangedSignal().add(_articleChangeHandler);

			if (a.hideFromToc())
				continue;

			_filteredArticles.add(a);
		}
		// Reversal happens after filtering; for example, visible articles A, B, C become C, B, A.
		if (_isRightBinding)
			Collections.reverse(_filteredArticles);
	}

}
