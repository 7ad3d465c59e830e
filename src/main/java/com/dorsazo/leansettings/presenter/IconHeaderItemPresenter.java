/*
 * Draws leanback row headers as an inflated icon-plus-label layout whose opacity follows the
 * header's select level. The unselected alpha is read from the leanback preference fraction during
 * view creation and stored in a field. That field is used again whenever the select level changes.
 * Binding picks the icon by comparing the header name with four string resources.
 */
package com.dorsazo.leansettings.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.preference.R;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowHeaderPresenter;

public class IconHeaderItemPresenter extends RowHeaderPresenter {

    /**
     * Loaded in `onCreateViewHolder`, so `onSelectLevelChanged` depends on at least one view
     * having been created first.
     */
    private float mUnselectedAlpha;

    @Override
    public RowHeaderPresenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // `getFraction` with base and pbase of 1 returns the resource value as a plain 0..1
        // number.
        mUnselectedAlpha = parent.getResources().getFraction(
                R.fraction.lb_browse_header_unselect_alpha, 1, 1);
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout's root layout parameters are not applied from a
        // container.
        View view = inflater.inflate(com.dorsazo.leansettings.R.layout.icon_header_item, null);
        RowHeaderPresenter.ViewHolder vh = new RowHeaderPresenter.ViewHolder(view);
        // New headers start at the unselected opacity until the framework reports a select level.
        view.setAlpha(mUnselectedAlpha);
        return vh;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // The item must be a `ListRow`; its header's name drives both the icon choice and the
        // label.
        HeaderItem headerItem = ((ListRow) item).getHeaderItem();
        View rootView = viewHolder.view;
        rootView.setFocusable(true);
        ImageView iconView = (ImageView) rootView.findViewById(com.dorsazo.leansettings.R.id.header_icon);
        // Each check is independent and compares exact text. A name that matches none of the four
        // strings leaves the icon view unchanged.
        if (TextUtils.equals(headerItem.getName(), rootView.getContext().getResources().getString(com.dorsazo.leansettings.R.string.net_set))) {
            iconView.setImageDrawable(rootView.getResources().getDrawable(com.dorsazo.leansettings.R.drawable.net,null));
        }
        if (TextUtils.equals(headerItem.getName(), rootView.getContext().getResources().getString(com.dorsazo.leansettings.R.string.parameter_set))) {
            iconView.setImageDrawable(rootView.getResources().getDrawable(com.dorsazo.leansettings.R.drawable.parameter,null));
        }
        if (TextUtils.equals(headerItem.getName(), rootView.getContext().getResources().getString(com.dorsazo.leansettings.R.string.hardware_detection))) {
            iconView.setImageDrawable(
                    rootView.getResources().getDrawable(com.dorsazo.leansettings.R.drawable.hardware,null));
        }
        if (TextUtils.equals(headerItem.getName(), rootView.getContext().getResources().getString(com.dorsazo.leansettings.R.string.about_device))) {
            iconView.setImageDrawable(rootView.getResources().getDrawable(com.dorsazo.leansettings.R.drawable.about,null));
        }
        TextView labelView = (TextView) rootView.findViewById(com.dorsazo.leansettings.R.id.header_label);

        labelView.setText(headerItem.getName());
    }

    @Override
    protected void onSelectLevelChanged(RowHeaderPresenter.ViewHolder holder) {
        // Linear blend from the unselected alpha up to 1. For example, with an unselected alpha of
        // 0.5 and a level of 0.5, alpha = 0.5 + 0.5 × 0.5 = 0.75, and a level of 1 gives full
        // opacity.
        holder.view.setAlpha(mUnselectedAlpha + holder.getSelectLevel() * (1.0f - mUnselectedAlpha));
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }
}
