/*
 * A ListView that shows the library as a grid of covers by pairing with a CoverAdapter, whose
 * column count it sets on every measure from the view's width in dp and the device orientation.
 * The constructors inject dependencies, read the spacing attributes and add header rows: an
 * optional entitlement banner followed by a spacer as tall as the vertical spacing. The banner is
 * shown or hidden when the library model reports an isSignedIn change; the model's change handler
 * is added on construction and on attach, and removed on detach.
 */
package ua.raldaria.isadandroid.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

import javax.inject.Inject;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.library.model.LibraryModel;
import ua.raldaria.isadandroid.model.Orientation;
import ua.raldaria.isadandroid.model.PropertyChange;
import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.utils.AssetUtils;
import ua.raldaria.isadandroid.utils.DeviceUtils;

public class CoverGridView extends ListView {

    private int _verticalSpacing = 0;
    private int _horizontalSpacing = 0;
    /**
     * Physical horizontal pixels per inch divided by 160, used to turn measured pixels into dp;
     * e.g. an xdpi of 320 gives 2.
     */
    private float _dpiMultiplier;
    private CoverAdapter _adapter;
    private Context _context;
    private AttributeSet _attrs;
    private boolean _bannerAvailable = false;
    /**
     * May be null; canShowEntitlementBanner treats null like false.
     */
    private Boolean _bannerAutoHide;
    /**
     * Inflated only when the banner is configured and null otherwise; isShowingEntitlementBanner
     * checks the configuration first, so it never reads this while null.
     */
    private EntitlementBannerView _entitlementBanner;
    @Inject DeviceUtils _deviceUtils;
    @Inject SettingsService _settingsService;
    @Inject LibraryModel _libraryModel;
    @Inject AssetUtils _assetUtils;

    private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
        @Override
        public void onDispatch(List<PropertyChange<LibraryModel>> changes) {
            for (PropertyChange<LibraryModel> change : changes) {
                // Acts only when the wanted state differs from the shown one, and the flip is
                // posted so the visibility change runs on the view's UI thread.
                if (change.getPropertyName().equals("isSignedIn") && canShowEntitlementBanner() != isShowingEntitlementBanner()) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (isShowingEntitlementBanner()) {
                                _entitlementBanner.setVisibility(GONE);
                            } else {
                                _entitlementBanner.setVisibility(VISIBLE);
                            }
                        }
                    });
                }
            }
        }
    };

    public CoverGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);
        _context = context;
        _attrs = attrs;
        processAttributes();
        _dpiMultiplier = getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
        _libraryModel.getChangedSignal().add(_changeHandler);
    }

    public CoverGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);
        _context = context;
        _attrs = attrs;
        processAttributes();
        _dpiMultiplier = getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
        _libraryModel.getChangedSignal().add(_changeHandler);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        _libraryModel.getChangedSignal().add(_changeHandler);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The model outlives the screen, so a grid that has left it stops hearing its changes.
        _libraryModel.getChangedSignal().remove(_changeHandler);
        super.onDetachedFromWindow();
    }

    private void processAttributes() {
        _bannerAutoHide = _settingsService.getBoolean("AutoHideEntitlementBanner");
        _bannerAvailable = _assetUtils.evaluateBannerAvailability();

        TypedArray a = _context.obtainStyledAttributes(_attrs, R.styleable.CoverGridView);

        // attribute 0: horizontal spacing, attribute 1: vertical spacing
        _horizontalSpacing = a.getDimensionPixelOffset(R.styleable.CoverGridView_android_horizontalSpacing, 0);
        _verticalSpacing = a.getDimensionPixelOffset(R.styleable.CoverGridView_android_verticalSpacing, 0);

        // Headers are added after the spacing is read, since the spacer height uses
        // _verticalSpacing, and during construction, ahead of any setAdapter call.
        addHeaders();

        a.recycle();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Any adapter other than a CoverAdapter is ignored without error, and super.setAdapter is
        // not called for it.
        if (adapter instanceof CoverAdapter) {
            ((CoverAdapter) adapter).setSpacing(_horizontalSpacing, _verticalSpacing);
            super.setAdapter(adapter);
            _adapter = (CoverAdapter) adapter;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measured width in dp; e.g. 1200 px at a multiplier of 2 is 600 dp, which picks 3 columns
        // in portrait and 4 in landscape.
        float dpWidth = getMeasuredWidth() / _dpiMultiplier;
        if (_adapter != null) {
            // Landscape starts at two columns and steps up at narrower widths than portrait.
            if (_deviceUtils.getCurrentOrientation() == Orientation.PORTRAIT) {
                if (dpWidth < 300f) {
                    _adapter.setNumColumns(1);
                } else if (dpWidth < 512f) {
                    _adapter.setNumColumns(2);
                } else if (dpWidth < 1024f) {
                    _adapter.setNumColumns(3);
                } else {
                    _adapter.setNumColumns(4);
                }
            } else {
                if (dpWidth < 400f) {
                    _adapter.setNumColumns(2);
                } else if (dpWidth < 500f) {
                    _adapter.setNumColumns(3);
                } else if (dpWidth < 700f) {
                    _adapter.setNumColumns(4);
                } else if (dpWidth < 1024f) {
                    _adapter.setNumColumns(5);
                } else {
                    _adapter.setNumColumns(6);
                }
            }
        }
    }

    private void addHeaders() {
        addEntitlementBanner();

        View v = new View(getContext());
        // Spacer row that puts one vertical spacing above the first row of covers.
        AbsListView.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, _verticalSpacing);
        v.setLayoutParams(lp);
        addHeaderView(v);
    }

    private void addEntitlementBanner() {
        if (entitlementBannerConfigured()) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.entitlement_banner, null);
            _entitlementBanner = (EntitlementBannerView)view.findViewById(R.id.entitlementBanner);
            // Starts hidden and is shown only if the current sign-in state and auto-hide setting
            // allow it.
            _entitlementBanner.setVisibility(GONE);
            addHeaderView(view);

            if (canShowEntitlementBanner()) {
                _entitlementBanner.setVisibility(VISIBLE);
            }
        }
    }

    private boolean canShowEntitlementBanner() {
        // The banner hides only when the user is signed in and auto-hide is explicitly true;
        // signed out, or with the setting null or false, it shows whenever configured.
        return entitlementBannerConfigured() && (!_libraryModel.isSignedIn() || _bannerAutoHide == null || !_bannerAutoHide.booleanValue());
    }

    private boolean entitlementBannerConfigured() {
        // Requires the asset check to have found a banner and the settings service's viewer check
        // to be false.
        return _bannerAvailable && !_settingsService.isAdobeContentViewer();
    }

    private boolean isShowingEntitlementBanner() {
        return entitlementBannerConfigured() && _entitlementBanner.getVisibility() != GONE;
    }
}
