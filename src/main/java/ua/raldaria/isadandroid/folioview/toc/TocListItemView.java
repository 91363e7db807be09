/*
 * One table-of-contents row showing an article's thumbnail, kicker and title, with a highlight
 * background while checked. setArticle moves the change subscription to the new article and syncs
 * at once. Later article changes post an UpdateRunnable, which re-reads all three fields. The row
 * expects child views with the ids thumbnail, kicker and title.
 */
package ua.raldaria.isadandroid.folioview.toc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;

import javax.inject.Inject;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.image.BitmapFactory;
import ua.raldaria.isadandroid.image.RefCountedBitmap;
import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.model.PropertyChange;
import ua.raldaria.isadandroid.signal.Signal;

public class TocListItemView extends LinearLayout implements Checkable {

	/**
	 * Holds the view weakly so a queued update does not keep a detached row alive; if the view has
	 * been collected, run does nothing.
	 */
	static class UpdateRunnable implements Runnable {
		final WeakReference<TocListItemView> _view;

		public UpdateRunnable(TocListItemView view) {
			_view = new WeakReference<TocListItemView>(view);
		}

		@Override
		public void run() {
			TocListItemView view = _view.get();
			if (view != null) {
				view.syncWithArticle();
			}
		}
	}

	private static final int CHECKED_ITEM_COLOR;

	static {
		// Resolved once, from application resources, when the class is loaded.
		CHECKED_ITEM_COLOR = MainApplication.getApplication().getResources().getColor(R.color.toc_highlight);
	}

	@Inject
	BitmapFactory _bitmapFactory;

	private Article _article = null;
	private boolean _isChecked = false;

	private final Signal.Handler<List<PropertyChange<Article>>> _propertyChangedHandler =
	new Signal.Handler<List<PropertyChange<Article>>>() {
		@Override
		public void onDispatch(List<PropertyChange<Article>> data) {
			// Any change to the article refreshes the whole row; post moves that work onto the
			// view's UI thread.
			post(new UpdateRunnable(TocListItemView.this));
		}
	};

	public TocListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		((MainApplication)(context.getApplicationContext())).getApplicationGraph().inject(this);
	}

	public void setArticle(Article article) {
		if (article == null)
			throw new IllegalArgumentException("Expected non-null article!");

		if (_article != null) {
			// Unsubscribing first keeps a recycled row from being refreshed by an article it no
			// longer shows.
			_article.getChangedSignal().remove(_propertyChangedHandler);
		}
		_article = article;
		_article.getChangedSignal().add(_propertyChangedHandler);

		syncWithArticle();
	}

	public Article getArticle() {
		return _article;
	}

	private void syncWithArticle() {
		final Uri thumbnail;
		final String kicker;
		final String title;

		Bitmap bitmap = null;

		if (_article != null) {
			thumbnail = _article.getTocThumbnail();
			if (thumbnail != null) {
				// If decoding yields null, bitmap stays null and the image view is cleared.
				final RefCountedBitmap refBmp = _bitmapFactory.decodeFile(thumbnail.getPath());
				if (refBmp != null) {
					bitmap = refBmp.getBitmap();
				}
			}

			kicker = _article.getKicker();
			title = _article.getTitle();
		} else {
			// With no article, every field is blanked.
			thumbnail = null;
			kicker = "";
			title = "";
		}

		ImageView thumbnailView = (ImageView)findViewById(R.id.thumbnail);

		thumbnailView.setImageBitmap(bitmap);

		TextView kickerView = (TextView)findViewById(R.id.kicker);
		kickerView.setText(kicker);
		// Content descriptions repeat the visible text for accessibility services.
		kickerView.setContentDescription(kicker);

		TextView titleView = (TextView)findViewById(R.id.title);
		titleView.setText(title);
		titleView.setContentDescription(title);
	}

	@Override
	public void setChecked(boolean checked) {
		// Unchecked rows go transparent, so only the checked row shows the highlight.
		setBackgroundColor(checked ? CHECKED_ITEM_COLOR : Color.TRANSPARENT);
		_isChecked = checked;
	}

	@Override
	public boolean isChecked() {
		return _isChecked;
	}

	@Override
	public void toggle() {
		// Routes through setChecked so the background color and the flag stay in step.
		setChecked(!_isChecked);
	}

}
