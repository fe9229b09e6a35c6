/*
 * Shows the tutorial images in a swipeable pager and records that the tutorial has been shown as
 * soon as the screen opens. The Skip button and the Back key both end the screen through
 * onBackPressed.
 */
package com.telsavio.gridview.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.lorsavan.MainApplication;
import com.lorsavan.activity.BaseActivity;
import com.library.preferences.SPEnter2;
import com.telsavio.gridview.app.adapters.TutorialPagerAdapter;

public class TutorialActivity extends BaseActivity
{
	private static final String TAG = "TUTORIAL_ACTIVITY";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial);
        // The flag is stored before any page is viewed, so leaving early still counts as shown.
        SPEnter2.setBoolean(getApplicationContext(), "tutorialShown", true);
        
		TutorialPagerAdapter adapter = new TutorialPagerAdapter(getApplicationContext(), (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE), MainApplication.tutorialImages);
		ViewPager vp = (ViewPager)this.findViewById(R.id.tutorialViewPager);
		vp.setAdapter(adapter);
		vp.setCurrentItem(0);
		// ViewPager raises a limit below 1 to its default of 1, so the neighbouring pages stay
		// loaded anyway.
		vp.setOffscreenPageLimit(0);
		
		Button skipButton = (Button)this.findViewById(R.id.skipButton);
		
		skipButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() 
	{
		this.finish();
		// -1 is the value of Activity.RESULT_OK.
		this.setResultCode(-1);
	}
	
	@Override
	public String getTag() 
	{
		return TAG;
	}
}
