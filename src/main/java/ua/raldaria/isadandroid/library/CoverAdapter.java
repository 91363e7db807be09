/*
 * Feeds a ListView with rows of book covers: each list row is a CoverGroup showing _numColumns
 * folios side by side, so counts and positions refer to rows, not folios. The folio list is
 * replaced whenever the view model's changed signal fires, and the swap is posted to the UI thread
 * before notifyDataSetChanged. Filtering only asks the view model to recompute its displayable
 * folios; the adapter never reads filter results.
 */
package ua.raldaria.isadandroid.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.List;

import ua.raldaria.isadandroid.library.model.LibraryViewModel;
import ua.raldaria.isadandroid.library.preview.FolioPreviewProvider;
import ua.raldaria.isadandroid.library.preview.PreviewLoadPriority;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.signal.Signal;

public class CoverAdapter extends BaseAdapter implements Filterable {

    private CoverFilter _coverFilter;
    private List<Folio> _folioList = null;
    private final Activity _activity;
    /**
     * One generator is shared by every CoverView this adapter creates, all tagged with the IN_VIEW
     * load reason.
     */
    private final PreviewLoadPriority.PreviewLoadPriorityGenerator _loadPriorityGenerator;
    /**
     * Must stay positive, because getCount and getItem divide and multiply by it.
     */
    private int _numColumns = 1;
    FolioPreviewProvider _previewProvider = null;
    private LibraryViewModel _libraryViewModel = null;
    private final Signal.Handler<Void> _changeHandler;
    private int _verticalSpacing;
    private int _horizontalSpacing;

    public CoverAdapter(final Activity activity, final LibraryViewModel libraryViewModel, FolioPreviewProvider previewProvider, List<Folio> folioList) {
        _coverFilter = null;
        _previewProvider = previewProvider;
        _activity = activity;
        _folioList = folioList;
        _libraryViewModel = libraryViewModel;
        _changeHandler = new Signal.Handler<Void>() {
            @Override
            public void onDispatch(Void item) {
                setFolioList(libraryViewModel.getDisplayableFolios());
            }
        };

        // The handler stays registered on the view model's signal; nothing in this class removes
        // it.
        libraryViewModel.getChangedSignal().add(_changeHandler);
        _loadPriorityGenerator = new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.IN_VIEW);
    }

    public void setNumColumns(int numColumns) {
        // Zero or negative counts are ignored, and an unchanged count skips a redraw that would
        // rebuild every row.
        if(numColumns > 0 && _numColumns != numColumns) {
            _numColumns = numColumns;
            notifyDataSetChanged();
        }
    }

    /**
     * Only CoverGroups built after this call pick up the values, since getView passes spacing to
     * new groups only; no redraw is triggered here.
     */
    public void setSpacing(int horizontalSpacing, int verticalSpacing) {
        _verticalSpacing = verticalSpacing;
        _horizontalSpacing = horizontalSpacing;
    }

    @Override
    public int getCount() {
        if (_folioList == null) {
            return 0;
        }

        // Rounds up so a partial last row still counts: 7 folios in 3 columns gives ceil(2.33) = 3
        // rows.
        return (int) Math.ceil((double)_folioList.size() / (double)_numColumns);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        int startIndex = _numColumns * position;
        // Clamps the last row: with 7 folios and 3 columns, position 2 gives start 6 and end 7, a
        // one-folio sublist.
        int endIndex = Math.min(startIndex + _numColumns, _folioList.size());
        Object data = null;
        if(_folioList == null) {
            data = null;
        } else {
            data = _folioList.subList(startIndex, endIndex);
        }

        return data;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CoverGroup coverGroup = null;

        // A recycled row is reused only if it has the current column count, because a CoverGroup's
        // column count is fixed when it is built.
        if(convertView instanceof  CoverGroup && ((CoverGroup) convertView).getNumColumns() == _numColumns) {
            coverGroup = (CoverGroup)convertView;
        } else {
            coverGroup = new CoverGroup(_activity, _numColumns, _horizontalSpacing, _verticalSpacing, _loadPriorityGenerator, _previewProvider);
        }

        for(int i = 0; i < _numColumns; ++i) {
            int listIndex = _numColumns * position + i;
            CoverView cover = coverGroup.getCoverView(i);

            if (listIndex < _folioList.size()) {
                cover.setFolio(_folioList == null ? null : _folioList.get(listIndex));

            } else {
                // Slots past the end of the list are cleared, e.g. the two trailing covers of the
                // third row when 7 folios fill 3 columns.
                cover.setFolio(null);
            }
        }

        return coverGroup;
    }

    private void setFolioList(final List<Folio> folioList) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Null lists and lists equal to the current one are ignored, so repeated signals
                // with the same content do not redraw.
                if (folioList != null && !folioList.equals(_folioList)) {
                    _folioList = folioList;
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public Filter getFilter() {
        if (_coverFilter == null)
            _coverFilter = new CoverFilter();

        return _coverFilter;
    }

    private class CoverFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Android runs performFiltering on a worker thread; the constraint is not used, and
            // the adapter's list changes only through _changeHandler, never through
            // publishResults.
            _libraryViewModel.updateDisplayableFolios();
            return null;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
        }
    }

}
