/*
 * Renders each `FunctionModule` in a leanback grid as a fixed-size, focusable, centred `TextView`
 * with white text. Text size is picked once per created view from the screen width, choosing
 * between two dimension resources. Binding copies the module's name and background drawable onto
 * the view.
 */
package com.dorsazo.leansettings.presenter;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.model.FunctionModule;
import com.dorsazo.leansettings.ui.fragment.MainFragment;

public class GridItemPresenter  extends Presenter {

    /**
     * Held from the constructor; the methods here never read it.
     */
    private final MainFragment mainFragment;

    /**
     * Constructor.
     *
     * @param mainFragment The MainFragment
     */
    public GridItemPresenter(MainFragment mainFragment) {
        this.mainFragment = mainFragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        TextView view = new TextView(parent.getContext());
        Resources res = parent.getResources();
        int width = res.getDimensionPixelSize(R.dimen.grid_item_width);
        int height = res.getDimensionPixelSize(R.dimen.grid_item_height);
        // Both sizes come from `grid_item_width` and `grid_item_height`, so every cell has the
        // same fixed size whatever its text.
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setTextColor(Color.WHITE);

        DisplayMetrics displayMetrics = parent.getResources().getDisplayMetrics();
        int    screenWidth = displayMetrics.widthPixels;
        // Width is measured in pixels. For example, 3840 is over 2000 and picks `dp_10`, while
        // 1920 picks `dp_20`; a width of exactly 2000 also picks `dp_20`.
        if(screenWidth>2000){
            // getDimension returns the resource already converted to pixels, and that float is
            // passed straight to setTextSize.
            view.setTextSize(parent.getContext().getResources().getDimension(R.dimen.dp_10));
        }else{
            view.setTextSize(parent.getContext().getResources().getDimension(R.dimen.dp_20));
        }

        view.setGravity(Gravity.CENTER);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object o) {
        final TextView textView = (TextView) viewHolder.view;
        // The item must be a `FunctionModule`; any other type throws ClassCastException at this
        // cast.
        final FunctionModule function = (FunctionModule) o;
        textView.setText(function.functonName);
        ((TextView) viewHolder.view).setBackground(function.functonBgdrawable);

    }

    /**
     * Nothing is released on unbind; the next bind overwrites both text and background.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }
}
