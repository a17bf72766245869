package com.talmeria.main.zmit2.comment.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the ranking tabs of SortActivity.
 */
public abstract class BaseFragment extends Fragment {
}
