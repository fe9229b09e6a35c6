package com.brasavia.android.module.browsemode;

import android.support.v4.app.Fragment;

/**
 * Fragment of the browse state. It has no view of its own: placed in the newspaper slot, it
 * replaces the previous mode's views so the page strip underneath shows again.
 */
public class BrowseMode extends Fragment {
}
