/*
 * Builds and fills leanback `ImageCardView` cards whose background colour follows selection.
 * `onCreateViewHolder` loads the two colours and the badge drawable into fields shared by every
 * card this presenter creates. An overridden `setSelected` on each card calls
 * `updateCardBackgroundColor` before the framework's own handling. Binding applies fixed texts and
 * a size taken from dimension resources, and unbinding clears the images.
 */
package com.dorsazo.leansettings.presenter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.dorsazo.leansettings.R;

public class CardPresenter extends Presenter {

    private Drawable mDefaultCardImage;
    /**
     * Stays -1 until the first `onCreateViewHolder` call loads the real colour from resources.
     */
    private int mSelectedBackgroundColor = -1;
    private int mDefaultBackgroundColor = -1;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // The colours are reloaded on every view creation, so they track the current parent
        // context rather than being fixed at construction.
        mDefaultBackgroundColor = ContextCompat.getColor(viewGroup.getContext(), R.color.default_background);
        mSelectedBackgroundColor = ContextCompat.getColor(viewGroup.getContext(), R.color.selected_background);
        mDefaultCardImage = viewGroup.getResources().getDrawable(R.drawable.ic_launcher_background, null);

        // An anonymous subclass lets every selection change recolour the card, since the framework
        // reports selection through `setSelected`.
        final ImageCardView cardView = new ImageCardView(viewGroup.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                updateCardBackgroundColor(this, selected);
                super.setSelected(selected);
            }
        };

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // Gives a new card the default colour immediately, before it has ever been selected.
        updateCardBackgroundColor(cardView, false);
        return new ViewHolder(cardView);
    }

    private void updateCardBackgroundColor(ImageCardView view, boolean selected) {
        // Chooses the colour from the current selection flag; cards created before the fields load
        // would get -1 for either state.
        int color = selected ? mSelectedBackgroundColor : mDefaultBackgroundColor;
        view.setBackgroundColor(color);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object o) {
        ImageCardView cardView = (ImageCardView) viewHolder.view;

        cardView.setTitleText("test");
        cardView.setContentText("cardview111111111111");

        // Set card size from dimension resources.
        Resources res = cardView.getResources();
        int width = res.getDimensionPixelSize(R.dimen.card_width);
        int height = res.getDimensionPixelSize(R.dimen.card_height);
        cardView.setMainImageDimensions(width, height);
        // Reuses the single drawable loaded in `onCreateViewHolder` as the badge for every bound
        // card; the bound object `o` itself is not read.
        cardView.setBadgeImage(mDefaultCardImage);
    }


    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        // Remove references to images so that the garbage collector can free up memory
        cardView.setBadgeImage(null);
        // Clears the main image as well as the badge, so a recycled card keeps no image until it
        // is bound again.
        cardView.setMainImage(null);
    }


}
