/*
 * Renders TileItems as cells of an AsymmetricGridView by filling the hooks that
 * RSSActivityBaseAdapter calls. The getLayout methods choose each cell's layout. Category and date
 * are then bound, with shadows only where isTextShadowEnabled allows. The arrow image is tinted
 * with the article top color, and the container background gets that color at a random alpha.
 * Images load through Picasso, with rounded corners on grid, list and e-paper list images. The
 * Random created in the constructor is the adapter's only field of its own and is shared by every
 * bind.
 */
package com.telsavio.gridview.app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.library.utilities.StringUtils;
import com.library.views.FontTextView;
import com.library.widget.AsymmetricGridView;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.model.TileItem;
import com.telsavio.gridview.app.views.TopCropImageView;
import com.telsavio.gridview.app.views.transformation.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;
import java.util.Random;

/**
 * An adapter that shows the available cells of the grid.
 */
public class RSSActivityAdapter2_0 extends RSSActivityBaseAdapter {

	/**
	 * One instance serves the whole adapter, and each call to setBackgroundColor draws a new
	 * value, so a cell's shade changes every time it is bound.
	 */
	private Random random;

	public RSSActivityAdapter2_0(Context context, AsymmetricGridView listView,
	                             List<TileItem> mItems, boolean isGridMode, boolean isEpaper) {
		super(context, listView, mItems, isGridMode, isEpaper);
		random = new Random();
	}

	@SuppressLint("ResourceAsColor")
	@Override
	void loadInformationInView(@NonNull View convertView, @NonNull TileItem item) throws Exception {
		super.loadInformationInView(convertView, item);
		FontTextView txvDate = convertView.findViewById(R.id.txv_date);
		FontTextView txvTitle = convertView.findViewById(R.id.txv_category);

		loadCategoryInView(txvTitle, item);
		loadDateInView(txvDate, item);

		// Text over no image, or over a one-row list cell, stays without a shadow.
		if (isTextShadowEnabled(item)) {
			setShadowToTextView(txvTitle);
			setShadowToTextView(txvDate);
		}

	}

	@Override
	boolean isTextShadowEnabled(TileItem item) {
		if (StringUtils.isStringNullOrEmpty(item.getImage())) {
			return false;
		}
		if (!isGridMode()) {
			return item.getRowSpan() > 1;
		}
		return true;
	}

	@Override
	void setArrowBox(View convertView, TileItem item) {
		ImageView textArrowView = convertView
				.findViewById(R.id.imv_arrow);
		if (textArrowView != null) {
			if ("1".equals(this.removeArrows)) {
				textArrowView.setVisibility(View.GONE);
			} else {
				// Multiplying by black zeroes the drawable's RGB and adding articleTopColor
				// replaces it. The arrow's pixels take the top color while the drawable's alpha,
				// and so its shape, is kept.
				LightingColorFilter lightingColorFilter = new LightingColorFilter(Color.BLACK, this.articleTopColor);
				Drawable arrowRight = context.getResources().getDrawable(R.drawable.backsmall_transp);
				arrowRight.setColorFilter(lightingColorFilter);
				textArrowView.setImageDrawable(arrowRight);
			}
		}
	}


	@Override
	void setBackgroundColor(View convertView, TileItem item, int position) {
		ViewGroup layout = convertView
				.findViewById(R.id.parent_container);
		// A container with no background is left unchanged. A background that is present must be a
		// GradientDrawable, or the cast throws.
		if (layout != null && layout.getBackground() != null) {
			GradientDrawable shape = ((GradientDrawable) layout.getBackground());
			// Random alpha between 30 and 169 applied to the article top color
			String alpha = Integer.toHexString(random.nextInt(140) + 30);
			// The stored color may be #AARRGGBB (9 characters), whose own alpha is dropped, or
			// #RRGGBB, whose # is dropped. The random alpha is then prefixed, so "#FF336699" with
			// alpha 30 ("1e") gives "#1e336699". Because the alpha is at least 30, its hex always
			// has two digits.
			String color = "#".concat(alpha).concat(articleTopColorStr.length() == 9 ? articleTopColorStr.substring(3) : articleTopColorStr.substring(1));
			// Color.parseColor reads the 8-digit form as alpha then RGB. A source color of any
			// other length yields a string it rejects with IllegalArgumentException.
			int color2 = Color.parseColor(color);
			shape.setColor(color2);
		}
	}

	@Override
	void loadHalfBoxImage(View convertView, TileItem item) {
		ImageView imv = convertView.findViewById(R.id.imageV1);
		if (imv != null) {
			// Half-size images load without resizing, cropping or rounding.
			Picasso.get().load(item.getImage()).into(imv);
		}
	}

	@Override
	void loadGridImage(View convertView, TileItem item) {
		ImageView imv = convertView.findViewById(R.id.imageV1);
		// The corners are rounded at 20 dp and the border width is zero, so the black border color
		// never shows.
		Transformation transformation = new RoundedTransformationBuilder()
				.borderColor(Color.BLACK)
				.borderWidthDp(0)
				.cornerRadiusDp(20f)
				.oval(false)
				.build();
		if (imv != null) {
			// Picasso resizes and crops to the view before running the transformation, so the
			// rounded corners fall on the visible edges.
			Picasso.get().load(item.getImage()).centerCrop().fit().transform(transformation).into(imv);
		}
	}

	@Override
	void loadListImage(View convertView, TileItem item) {
		ImageView imv = convertView.findViewById(R.id.imageV1);
		if (imv != null) {
			Transformation transformation = new RoundedTransformationBuilder()
					.borderColor(Color.BLACK)
					.borderWidthDp(0)
					.cornerRadiusDp(20f)
					.oval(false)
					.build();
			Picasso.get().load(item.getImage()).fit().centerCrop().transform(transformation).into(imv);
		}
	}

	@Override
	void loadGridImageEpaper(View convertView, TileItem item) {
		TopCropImageView imv = convertView
				.findViewById(R.id.imageV1);
		if (imv != null) {
			// The view is made visible before loading, whatever visibility the layout gave it.
			imv.setVisibility(View.VISIBLE);
			Picasso.get().load(item.getImage()).into(imv);
		}
	}

	@Override
	void loadListImageEpaper(View convertView, TileItem item) {
		ImageView imv = convertView
				.findViewById(R.id.imageV1);
		if (imv != null) {
			Transformation transformation = new RoundedTransformationBuilder()
					.borderColor(Color.BLACK)
					.borderWidthDp(0)
					.cornerRadiusDp(20f)
					.oval(false)
					.build();
			// The image is rounded, but unlike the non-e-paper list image it is not resized or
			// cropped.
			Picasso.get().load(item.getImage()).transform(transformation).into(imv);
		}
	}

	@Override
	View getLayoutListWithImage() {
		return vi.inflate(R.layout.rss_adapter_2_list_layout_2_0, null);
	}

	@Override
	View getLayoutListWithOutImage() {
		return vi.inflate(R.layout.rss_adapter_2_list_layout_2_0_no_image, null);
	}

	@Override
	View getLayoutListEpaper() {
		// E-paper list cells reuse the list-with-image layout.
		return vi.inflate(R.layout.rss_adapter_2_list_layout_2_0, null);
	}

	@Override
	View getLayoutGridEpaper() {
		return vi.inflate(R.layout.rss_adapter_2_1x1_layout_2_0_epaper, null);
	}

	@Override
	View getLayoutGridEpaperNoImage() {
		// E-paper grid cells without an image fall back to the square no-image layout.
		return getLayoutSquareWithOutImage();
	}

	@Override
	View getLayoutHalfSizeWithImage() {
		return vi.inflate(R.layout.rss_adapter_2_half_layout_2_0, null);
	}

	@Override
	View getLayoutHasfSizeWithOutImage() {
		return vi.inflate(R.layout.rss_adapter_2_half_layout_2_0_no_image, null);
	}

	@Override
	View getLayoutSquareWithImage() {
		return vi.inflate(R.layout.rss_adapter_2_1x1_layout_2_0, null);

	}

	@Override
	View getLayoutSquareWithOutImage() {
		return vi.inflate(R.layout.rss_adapter_2_1x1_layout_2_0_no_image, null);
	}

	@Override
	View getLayoutHighlighted() {
		// Highlighted cells use the square-with-image layout.
		return getLayoutSquareWithImage();
	}

}
