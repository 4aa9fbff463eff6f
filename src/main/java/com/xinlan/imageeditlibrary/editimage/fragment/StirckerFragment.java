package com.xinlan.imageeditlibrary.editimage.fragment;

import android.support.v4.app.Fragment;

/**
 * The sticker panel. The other panels take their log tag from its name.
 */
public class StirckerFragment extends Fragment {
}
