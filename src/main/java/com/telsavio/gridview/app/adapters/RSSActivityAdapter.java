/*
 * Supplies the cell views of an AsymmetricGridView of TileItems by overriding the hooks of
 * RSSActivityBaseAdapter. The getLayout methods pick the layout for each kind of cell: list,
 * square, half-size, e-paper and highlighted. The load and set methods then fill that cell. They
 * color the header box and the text with the article top colors, draw a stroked border, show or
 * hide a text arrow and load the image with Picasso. Half-size and highlighted cells reuse the
 * list and square layouts.
 */
package com.telsavio.gridview.app.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.library.utilities.StringUtils;
import com.library.views.FontTextView;
import com.library.widget.AsymmetricGridView;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.model.TileItem;
import com.telsavio.gridview.app.views.TopCropImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * An adapter that shows the available cells of the grid.
 */
public class RSSActivityAdapter extends RSSActivityBaseAdapter {

	public RSSActivityAdapter(Context context,
			AsymmetricGridView listView, List<TileItem> mItems,
			boolean isGridMode, boolean isEpaper) {
		super(context, listView, mItems, isGridMode, isEpaper);
	}

	@Override
	void loadInformationInView(@NonNull View convertView, @NonNull TileItem item)
			throws Exception {
		super.loadInformationInView(convertView, item);
		FontTextView txvTitle = (FontTextView) convertView
				.findViewById(R.id.txv_category);
		FontTextView txvDate = (FontTextView) convertView
				.findViewById(R.id.txv_date);

		ViewGroup lly = (ViewGroup) convertView
				.findViewById(R.id.lly_box_header);
		// findViewById returns null when the inflated layout has no header box, and coloring is
		// then skipped.
		if (lly != null) {
			lly.setBackgroundColor(this.articleTopColor);
		}

		this.loadCategoryInView(txvTitle, item);
		this.loadDateInView(txvDate, item);
		this.setShadowToTextView(txvTitle);
		this.setShadowToTextView(txvDate);
	}

	@Override
	boolean isTextShadowEnabled(TileItem item) {
		// A shadow applies only over an image. With no image the result is false. In list mode
		// only cells spanning more than one row get a shadow, so a rowSpan of 2 gives true and 1
		// gives false. Grid mode always gives true.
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
		TextView textArrowView = (TextView) convertView
				.findViewById(R.id.imv_arrow);
		if (textArrowView != null) {
			// removeArrows equal to the string "1" hides the arrow. Any other value, null
			// included, shows it.
			if ("1".equals(this.removeArrows)) {
				textArrowView.setVisibility(View.GONE);
			} else {
				textArrowView.setVisibility(View.VISIBLE);
				// Html.fromHtml turns the hex character entities into the characters displayed.
				textArrowView.setText(Html.fromHtml("&#x25B6;&#x25B6;&#x25B6;"));

				// The arrow gets a shadow only when it sits over an image in grid mode.
				if (!StringUtils.isStringNullOrEmpty(item.getImage())
						&& isGridMode()) {
					this.setShadowToTextView(textArrowView);
				}
			}
		}
	}

	@Override
	void loadDateInView(TextView txvDate, TileItem item) {
		super.loadDateInView(txvDate, item);
		if (txvDate != null) {
			txvDate.setTextColor(articleTopTextColor);
		}
	}

	@Override
	void loadCategoryInView(TextView txvTitle, TileItem item) {
		super.loadCategoryInView(txvTitle, item);
		if (txvTitle != null) {
			txvTitle.setTextColor(articleTopTextColor);
		}
	}

	@Override
	void setBackgroundColor(View convertView, TileItem item, int position) {
		// A fresh stroke-only rectangle is built on each call, so the cell background is an
		// outline in borderColor with a line width of borderPadding. Item and position are
		// ignored.
		ShapeDrawable border = new ShapeDrawable();
		border.setShape(new RectShape());
		border.getPaint().setColor(borderColor);
		border.getPaint().setStrokeWidth(borderPadding);
		border.getPaint().setStyle(Paint.Style.STROKE);

		ViewGroup layout = (ViewGroup) convertView
				.findViewById(R.id.parent_container);
		// parent_container is not null-checked, so every layout bound here must contain it.
		layout.setBackgroundDrawable(border);
	}

	@Override
	void loadHalfBoxImage(View convertView, TileItem item) {
		// Half-size cells load their image exactly as list cells do.
		this.loadListImage(convertView, item);
	}

	@Override
	void loadGridImage(View convertView, TileItem item) {
		ImageView imv = (ImageView) convertView.findViewById(R.id.imageV1);
		if (imv != null) {
			// fit() waits until the ImageView has a size and resizes to it, which centerCrop
			// needs. The image fills the view and the overflow is cropped evenly.
			Picasso.get().load(item.getImage()).fit().centerCrop().into(imv);
		}
	}

	@Override
	void loadListImage(View convertView, TileItem item) {
		ImageView imv = (ImageView) convertView.findViewById(R.id.imageV1);
		if (imv != null) {
			Picasso.get().load(item.getImage()).fit().centerCrop().into(imv);
		}
	}

	@Override
	void loadGridImageEpaper(View convertView, TileItem item) {
		TopCropImageView imv = (TopCropImageView) convertView
				.findViewById(R.id.imageV1);
		if (imv != null) {

			// No fit or crop is requested, so the image arrives at its own size and the
			// TopCropImageView decides how it is placed.
			Picasso.get().load(item.getImage()).into(imv);
		}
	}

	@Override
	void loadListImageEpaper(View convertView, TileItem item) {
		TopCropImageView imv = (TopCropImageView) convertView
				.findViewById(R.id.imageV1);
		if (imv != null) {
			Picasso.get().load(item.getImage()).into(imv);
		}
	}

	@Override
	View getLayoutListWithImage() {
		// Inflating with a null parent means the root's XML layout params are not applied until
		// the grid attaches the view.
		return vi.inflate(R.layout.rss_adapter_single_row_list, null);
	}

	@Override
	View getLayoutListWithOutImage() {
		return vi.inflate(R.layout.rss_adapter_single_row_list_no_image, null);
	}

	@Override
	View getLayoutListEpaper() {
		return vi.inflate(R.layout.rss_adapter_single_row_list_epaper, null);
	}

	@Override
	View getLayoutGridEpaper() {
		return vi.inflate(R.layout.rss_adapter_1x1_epaper, null);
	}

	@Override
	View getLayoutGridEpaperNoImage() {
		// E-paper grid cells without an image share the plain square no-image layout.
		return getLayoutSquareWithOutImage();
	}

	@Override
	View getLayoutHalfSizeWithImage() {
		// Half-size cells use the list no-image layout whether or not the item has an image.
		return getLayoutListWithOutImage();
	}

	@Override
	View getLayoutHasfSizeWithOutImage() {
		return getLayoutListWithOutImage();
	}

	@Override
	View getLayoutSquareWithImage() {
		return vi.inflate(R.layout.rss_adapter_1x1, null);
	}

	@Override
	View getLayoutSquareWithOutImage() {
		return vi.inflate(R.layout.rss_adapter_1x1_no_image, null);
	}

	@Override
	View getLayoutHighlighted() {
		return getLayoutSquareWithImage();
	}
}
