/*
 * Plain Fragment subclass with no added members, used as a common supertype.
 */
package com.lorvinor.olamoney.fragments;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
