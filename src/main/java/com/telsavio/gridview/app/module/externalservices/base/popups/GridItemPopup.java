/*
 * Shows a list of BaseItem entries in a grid inside a titleless dialog, with a title, a red
 * rounded badge showing how many items there are, and a close button. init builds the dialog and
 * has to run before show, which does nothing while the dialog is still null. Tapping a cell passes
 * that item to the optional listener and then dismisses the dialog. Each init call builds a new
 * Dialog and replaces the stored reference.
 */
package com.telsavio.gridview.app.module.externalservices.base.popups;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.adapters.BaseGridAdapter;
import com.telsavio.gridview.app.module.externalservices.base.callbacks.OnItemClickListener;
import com.telsavio.gridview.app.module.externalservices.base.models.BaseItem;

import java.util.List;

public class GridItemPopup {
	
	private Context context;
	private OnItemClickListener listener;
	private Dialog dialog;
	
	public GridItemPopup(Context context, OnItemClickListener listener){
		this.context = context;
		this.listener = listener;
	}
	
	public void init(final List<BaseItem> items, String title) {
		this.dialog = new Dialog(this.context);
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dialog.setContentView(R.layout.popup_grid_cluster_map);
		
		((TextView) dialog.findViewById(R.id.txv_title)).setText(title);
		// The badge text is the item count, drawn on a red rounded rectangle with corner radius
		// 20.
		TextDrawable drawable2 = TextDrawable.builder().buildRoundRect(Integer.toString(items.size()), Color.RED, 20);
		((ImageView) dialog.findViewById(R.id.img_number_icon)).setImageDrawable(drawable2);
		
		dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				GridItemPopup.this.dismiss();
			}
		});
		
		
		GridView grid = (GridView) dialog.findViewById(R.id.grd_items);
		int nColumnsDefault = context.getResources().getInteger(R.integer.popup_map_cluster_n_column);
		
		// Column count is the smaller of the item count and the resource default, so with 2 items
		// and a default of 4 the grid uses 2 columns and no empty columns are left.
		grid.setNumColumns(items.size()<nColumnsDefault?items.size():nColumnsDefault);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (GridItemPopup.this.listener != null) {
					// The cast requires the adapter's object at the tapped position to be a
					// BaseItem, and the popup closes even when no listener was given.
					GridItemPopup.this.listener.onItemClick((BaseItem)parent.getItemAtPosition(position));
				}
				GridItemPopup.this.dismiss();
			}
		});
		BaseGridAdapter adapter = new BaseGridAdapter(context, items);
		grid.setAdapter(adapter);
	}
	
	public void show(){
		// Checking isShowing keeps a second show call from reshowing a dialog already on screen.
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	public void dismiss() {
		// Does nothing when init has not run yet.
		if (this.dialog != null)
			this.dialog.dismiss();
	}
	
}
