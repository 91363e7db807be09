/*
 * List view for the current folio's table of contents. It reads the folio from the injected view
 * model, backs itself with a TocListAdapter over the folio's articles, and in single-choice mode
 * keeps the row of the focused article checked. Tapping a row navigates to that article with its
 * position reset and closes the drawer if one was set. The checked row is refreshed at
 * construction and when the drawer starts opening; onDestroy releases the adapter's handlers.
 */
package ua.raldaria.isadandroid.folioview.toc;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import javax.inject.Inject;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.folioview.controller.FolioViewUtils;
import ua.raldaria.isadandroid.folioview.controller.NavigationController;
import ua.raldaria.isadandroid.folioview.model.FolioViewModel;
import ua.raldaria.isadandroid.folioview.view.FolioDrawerLayout;
import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.model.Folio;

public class TocListView
extends ListView {

	@Inject
	FolioViewModel _viewModel;

	@Inject
	NavigationController _navController;

	@Inject
	FolioViewUtils _folioViewUtils;

	private Folio _folio = null;
	private FolioDrawerLayout _drawerLayout = null;
	private final TocListAdapter _adapter;

	public TocListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Injection must run first because _viewModel is read on the next line.
		MainApplication.getApplication().getApplicationGraph().inject(this);

		_folio = _viewModel.getCurrentFolio();

		if (_folio == null) {
			throw new IllegalStateException("Folio must be set before creating the ToC");
		}

		// The adapter receives the folio's live article list, so later list changes reach it
		// through its signals.
		_adapter = new TocListAdapter(context, _folio.getArticles(), _folio.isRightBinding());
		setAdapter(_adapter);
		setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The article comes from the tapped row, so clicks follow the adapter's filtered
				// and possibly reversed order.
				Article article = ((TocListItemView)view).getArticle();
				_navController.setFolioPosition(
					article,
					NavigationController.SetFolioPositionOptions.RESET_ARTICLE_POSITION
				);

				if (_drawerLayout != null)
					_drawerLayout.closeDrawers();
			}
		});

		setContentDescription(getResources().getString(R.string.table_of_contents));
		setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		updateSelectedArticle(_folio.getScrollPosition().getFocusIndex());
	}

	public void setDrawerLayout(FolioDrawerLayout drawerLayout) {
		_drawerLayout = drawerLayout;

		_drawerLayout.setDrawerListener(new FolioDrawerLayout.DpsDrawerListener() {
			@Override
			public void onDrawerStateChanged(int state) {
				switch (state) {
				case DrawerLayout.STATE_DRAGGING:
					// Only a drag that starts while the left drawer is hidden refreshes the
					// selection, so the checked row is correct as it slides in.
					if (!_drawerLayout.isDrawerVisible(Gravity.LEFT)) {
						updateSelectedArticle(_folio.getScrollPosition().getFocusIndex());
					}
					break;
				}
			}

			@Override
			public void onDrawerOpening(int drawerGravity) {
				updateSelectedArticle(_folio.getScrollPosition().getFocusIndex());
			}
		});
	}

	private void updateSelectedArticle(int articleIndex) {
		// Find selected item
		Article[] articles = new Article[_folio.getArticles().size()];
		_folio.getArticles().toArray(articles);

		// Clamps to the array's range; for example, index 7 with 5 articles becomes 4.
		articleIndex = Math.max(0, Math.min(articles.length - 1, articleIndex));
		// The focus index counts from the last article in right-bound folios.
		if (_folio.isRightBinding()) {
			// For example, with 5 articles, focus index 0 maps to array index 4.
			articleIndex = articles.length - 1 - articleIndex;
		}
		final int count = _adapter.getCount();
		Article article = articles[articleIndex];

		// Move back until we aren't marked as ad or hideFromToc
		while((article.isAdvertisement() || article.hideFromToc()) && articleIndex > 0) {
			// Walks back to the nearest non-ad, listed article; it stops at index 0 even if that
			// one is hidden, and the search below then finds no row.
			article = articles[--articleIndex];
		}

		final String articleId = article.getId();
		int itemIndex = 0;

		// Linear search over the adapter's filtered, possibly reversed rows.
		while (itemIndex < count) {
			Article a = (Article)_adapter.getItem(itemIndex);
			if (a.getId() == articleId) break;
			++itemIndex;
		}

		if (itemIndex == count) {
			// When the article is not listed, the first row is checked instead.
			itemIndex = 0;
		}
		setItemChecked(itemIndex, true);
		// setSelection also scrolls the list to the checked row.
		setSelection(itemIndex);
	}

	public void onDestroy() {
		_adapter.onDestroy();
	}

}
