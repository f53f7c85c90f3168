/*
 * Empty support-library Fragment base for v2 fragments.
 */
package com.hs.weimob.v2;

import android.support.v4.app.Fragment;

public class V2BaseFragment extends Fragment {
}
