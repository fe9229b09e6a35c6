/*
 * Shows the weather-map toolbar and passes on clicks of its play button. On the first attach it
 * inflates the toolbar layout into the parent view group and wires the button's click handler. A
 * click never changes the icon itself. It only asks the listener for a target state, and the icon
 * changes when the caller answers through setButtonState. The other setters push the frame time,
 * progress and product label into the bound views.
 */
package com.telsavio.gridview.app.module.baron.ui.layout;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baronservices.velocityweather.Core.ProductInstance;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.databinding.BaronWeatherMapToolbarBinding;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class WeatherMapToolbarLayout extends RelativeLayout {

    private BaronWeatherMapToolbarBinding binding;
    /**
     * Icon state: 0 while the stop image is shown, 2 while play is. It starts at 2, and only
     * setButtonState changes it.
     */
    private int toolbarButtonState = 2;
    private OnToolbarClickListener toolbarClickListener;

    public WeatherMapToolbarLayout(Context context) {
        this(context, null);
    }

    public WeatherMapToolbarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherMapToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The toolbar is inflated on the first attach and added to the parent view group, not to this
        // layout. Until then binding is null, so the setters below need the view attached first.
        if (binding == null) {
            binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.baron_weather_map_toolbar,
                    (ViewGroup) getParent(), true);

            setup();
        }
    }

    private void setup()
    {
        binding.play.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                if(toolbarClickListener != null)
                {
                    // Toggle request: from state 0 the listener gets 2, and from any other state
                    // it gets 0. The intermediate value 1 only picks the branch.
                    boolean destinationIsOnState = toolbarButtonState== 0;

                    int buttonState = destinationIsOnState ? 1 : 0;
                    int destinationState = buttonState != 0 ? 2 : 0;

                    toolbarClickListener.onStateButtonClick(destinationState);
                }
            }
        });
    }

    public void setButtonState(int buttonState)
    {
        // A value of -1, or the current state, leaves both the icon and the field untouched. Any
        // value other than 0, such as 1, is stored as 2 and shows play.
        if(toolbarButtonState==buttonState || buttonState==-1)
            return;

        if(buttonState==0)
        {
            toolbarButtonState = 0;
            binding.play.setImageResource(R.drawable.stop);
        }
        else
        {
            toolbarButtonState = 2;
            binding.play.setImageResource(R.drawable.play);
        }
    }

    public  void setTime(ProductInstance selectedProduct) {
        // A null product clears the time text instead of leaving the previous time on screen.
        String timeString = "";

        if(selectedProduct != null) {
            // Locale.US keeps the day and month names in English whatever the device language is.
            SimpleDateFormat fmt = new SimpleDateFormat("EEE MMM dd, yyyy h:mm aa", Locale.US); // gets the date object from the product instance and formats it
            timeString  = fmt.format(selectedProduct.date);
        }

        binding.time.setText(timeString);
    }

    public void setProgress(int progress){
        binding.progress.setProgress(progress);
    }

    public void setWeatherProduct(String product){
        binding.productText.setText(product);
    }

    public interface OnToolbarClickListener
    {
        void onStateButtonClick(int buttonState);
    }
    
    public void setOnToolbarClickListener(OnToolbarClickListener listener)
    {
        toolbarClickListener = listener;
    }
}
