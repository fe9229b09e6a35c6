/*
 * Base RecyclerView holder for My Home category rows with a title, selection checkbox, separator,
 * article counter and row container. Views are looked up by id once in the constructor, and each
 * setter skips its view when the layout lacks it. The click helpers wrap the caller's listener so
 * that a null listener is ignored. Subclasses decide how an image reflects whether any child is
 * selected.
 */
package com.telsavio.gridview.app.viewholders;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.views.FontTextView;
import com.telsavio.gridview.app.R;

public abstract class MyHomeBaseViewHolder extends RecyclerView.ViewHolder {
    private FontTextView txvTitle;
    private AppCompatCheckBox chkSelect;
    private RelativeLayout parent;
    private View vLine;
    private final TextView txvCounter;


    public MyHomeBaseViewHolder(View itemView) {
        super(itemView);

        txvTitle = (FontTextView) itemView.findViewById(R.id.txv_title);
        chkSelect = (AppCompatCheckBox) itemView.findViewById(R.id.chk_select);

        parent = (RelativeLayout) itemView.findViewById(R.id.rly_parent);
        vLine = itemView.findViewById(R.id.v_line);
        // Like the other views, the counter is null when the layout has no view with that id.
        txvCounter = (TextView) itemView.findViewById(R.id.txv_counter);
    }

    public void setTxvTitle(String title) {
        if (txvTitle != null) {
            txvTitle.setText(title);
        }
    }

    public void setCheckBox(boolean checked) {
        if (chkSelect != null) {
            chkSelect.setChecked(checked);
        }
    }

    /**
     * Unlike the drawer holder, this uses the offset as given and does not multiply it by a level.
     */
    public void setLeftPadding(int paddingOffsetStep) {
        if (parent != null) {
            parent.setPaddingRelative(paddingOffsetStep, parent.getPaddingTop(), parent.getPaddingRight(), parent.getPaddingBottom());
        }
    }

    public void setSeparatorColor(int separatorColor) {
        if (vLine != null) {
            vLine.setBackgroundColor(separatorColor);
        }
    }

    /**
     * Keeps the alpha of refColor and scales RGB by the percentage, which is capped at 100. For
     * 0x80204060 at 100 percent, red 32 becomes 64, green 64 becomes 128, blue 96 becomes 192, and
     * alpha stays 0x80.
     */
    public void setBackgroundColor(int refColor, int percentage) {
        if (parent != null) {
            if (percentage > 100) {
                percentage = 100;
            }

            int red = Color.red(refColor);
            int green = Color.green(refColor);
            int blue = Color.blue(refColor);
            int alpha = Color.alpha(refColor);

            red = red + percentage * red / 100;
            green = green + percentage * green / 100;
            blue = blue + percentage * blue / 100;

            if (red > 255) {
                red = 255;
            }
            if (green > 255) {
                green = 255;
            }
            if (blue > 255) {
                blue = 255;
            }

            // Only a percentage below -100 can push a channel negative, and such channels are
            // clamped at 0.
            if (red < 0) {
                red = 0;
            }
            if (green < 0) {
                green = 0;
            }
            if (blue < 0) {
                blue = 0;
            }

            int alteredColor = Color.argb(alpha, red, green, blue);
            parent.setBackgroundColor(alteredColor);
        }
    }

    public abstract void setBlackWhiteImage(boolean isAnyChildSelected);

    public void addCheckBoxClickListener(final View.OnClickListener listener) {
        if (chkSelect != null) {
            chkSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The wrapper lets callers pass null and hands them the clicked checkbox as v.
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
        }
    }

    public void addMainClickListener(final View.OnClickListener listener) {
        if (parent != null) {
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
        }
    }

    public void setArticleCounter(Context context, int counter) {
        if (txvCounter != null) {
            // String.format with the default locale fills the placeholder in
            // my_home_item_sub_title with the count.
            txvCounter.setText(String.format(
                    context.getString(R.string.my_home_item_sub_title),
                    counter
            ));
        }
    }

    /**
     * These getters expose the raw views, which may be null for layouts without those ids.
     */
    public TextView getTxvCounter() {
        return txvCounter;
    }

    public TextView getTxvTitle() {
        return txvTitle;
    }

    public AppCompatCheckBox getChkSelect() {
        return chkSelect;
    }
}
