/*
 * Builds grid cells for a list of BaseItem, each showing the item's title, its date and its first
 * image.
 */
package com.telsavio.gridview.app.module.externalservices.base.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.models.BaseItem;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BaseGridAdapter extends ArrayAdapter<BaseItem> {


    public BaseGridAdapter(@NonNull Context context, @NonNull List<BaseItem> objects) {

        // The resource id is -1 because getView inflates its own cell layout and never uses the
        // one ArrayAdapter would keep.
        super(context, -1, objects);

    }

    @SuppressLint("ViewHolder")
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {


        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new cell is inflated on every call and convertView is not reused, which is what the
        // ViewHolder lint suppression allows.
        View rowView = inflater.inflate(R.layout.item_base_map, parent, false);
        BaseItem item = getItem(position);

        TextView txvTitle =  rowView.findViewById(R.id.txv_title);
        TextView txvDate =  rowView.findViewById(R.id.txv_date);

        ImageView imgItem =  rowView.findViewById(R.id.imv_item);

        if(item != null){

            if(txvTitle != null){
                txvTitle.setText(item.getTitle());
            }

            if(txvDate != null){
                txvDate.setText(item.getDate());
            }

            // A null image list leaves the image view as the layout defines it, an empty list
            // shows the placeholder centred inside, and otherwise only the first URL is loaded
            // through Picasso.
            if(imgItem != null && item.getImage() != null){
                if (item.getImage().size() > 0) {
                    Picasso.get().load(item.getImage().get(0)).into(imgItem);
                } else {
                    imgItem.setImageDrawable(getContext().getResources().getDrawable(R.drawable.image_not_available));
                    imgItem.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
            }

        }
        return rowView;


    }


}
