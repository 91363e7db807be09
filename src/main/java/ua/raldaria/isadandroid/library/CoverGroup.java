/*
 * One grid row: a ViewGroup holding a fixed number of CoverViews created up front, all sharing the
 * adapter's load-priority generator. onMeasure splits the width evenly across the columns after
 * spacing and side padding, measures each cover at that width, and takes the tallest as the row
 * height; onLayout then places covers left to right with their bottoms on a common line. The
 * column count cannot change after construction.
 */
package ua.raldaria.isadandroid.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.foliomodel.Dimension;
import ua.raldaria.isadandroid.library.preview.FolioPreviewProvider;
import ua.raldaria.isadandroid.library.preview.PreviewLoadPriority;

public class CoverGroup extends ViewGroup {

    private int _numColumns;
    private List<CoverView> _coverViews;
    private int _coverWidth = 0;
    private Dimension _coverDimension = new Dimension(0, 0);
    private FolioPreviewProvider _previewProvider;
    private final int _horizontalSpacing;
    private final int _verticalSpacing;
    private final int _paddingLeft;
    private final int _paddingRight;

    public CoverGroup(Context context, int numColumns, int horizontalSpacing, int verticalSpacing, PreviewLoadPriority.PreviewLoadPriorityGenerator loadPriorityGenerator, FolioPreviewProvider previewProvider) {
        super(context);
        _numColumns = numColumns;
        _coverViews = new ArrayList<CoverView>(_numColumns);
        _previewProvider = previewProvider;

        _horizontalSpacing = horizontalSpacing;
        _verticalSpacing = verticalSpacing;
        // Side padding equals the horizontal spacing, so the outer margins match the gaps between
        // covers.
        _paddingLeft = horizontalSpacing;
        _paddingRight = horizontalSpacing;

        for (int i = 0; i < numColumns; i++) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            CoverView coverView = (CoverView)inflater.inflate(R.layout.cover_view, null);
            coverView.setLoadPriorityGenerator(loadPriorityGenerator);
            _coverViews.add(coverView);
            addView(coverView);
        }
    }

    public CoverView getCoverView(int index) {
        return _coverViews.get(index);
    }

    public int getNumColumns() {
        return _numColumns;
    }

    public int getCoverWidth() {
        return _coverWidth;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int xPos = _paddingLeft;

        for (int i = 0; i < _numColumns; ++i) {
            CoverView coverView = getCoverView(i);

            // Covers are bottom-aligned: each ends one vertical spacing above the row's bottom, so
            // a shorter cover starts lower instead of leaving a gap beneath it.
            coverView.layout(xPos,
                    getMeasuredHeight() - coverView.getMeasuredHeight() - _verticalSpacing,
                    xPos + coverView.getMeasuredWidth(),
                    getMeasuredHeight() - _verticalSpacing);

            // Steps by cover width plus spacing, e.g. x = 10, 340, 670 for a width of 320 and
            // spacing of 10.
            xPos += (_coverWidth + _horizontalSpacing);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);

        // With padding equal to the spacing this is (width - spacing × (n + 1)) / n, e.g. (1000 -
        // 10 × 4) / 3 = 320 by integer division.
        _coverWidth = (width - (_horizontalSpacing * (_numColumns - 1))- _paddingLeft - _paddingRight) / _numColumns;

        if (_coverDimension.width != _coverWidth) {
            _previewProvider.setPortraitWidthToCache(_coverWidth);
        }
        int maxCoverHeight = 0;

        for (int i = 0; i < _numColumns; ++i) {
            CoverView coverView = getCoverView(i);
            coverView.setCoverWidth(_coverWidth);
            // forceLayout makes the cover measure again even when the spec matches its last one,
            // since its cover width may just have changed.
            coverView.forceLayout();
            // Width is fixed exactly while height is left unspecified, so each cover reports its
            // natural height for the current width.
            coverView.measure(MeasureSpec.makeMeasureSpec(_coverWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if(coverView.getMeasuredHeight() > maxCoverHeight) {
                maxCoverHeight = coverView.getMeasuredHeight();
            }
        }

        // Row height is the tallest cover plus one vertical spacing, the gap onLayout leaves below
        // the covers.
        setMeasuredDimension(width, maxCoverHeight + _verticalSpacing);
    }
}
