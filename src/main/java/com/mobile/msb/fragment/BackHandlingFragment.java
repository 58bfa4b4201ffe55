package com.mobile.msb.fragment;

import android.app.Fragment;
import android.os.Bundle;

import com.mobile.msb.interfaces.FragmentSelectedListener;

/**
 * This abstract class registers itself with the hosting activity's BackHandler in
 * <code>onStart()</code>.
 *
 */
public abstract class BackHandlingFragment extends Fragment {

    protected FragmentSelectedListener backHandler;

    /**
     * @return <code>true</code> if onBackPressed is handled by this fragment, otherwise <code>false</code>
     */
    public abstract boolean onBackPressed();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fails fast at creation if the host cannot receive setSelectedFragment, rather than at
        // the first back press.
        if (!(getActivity() instanceof FragmentSelectedListener)) {
            throw new ClassCastException("Hosting activity must implement BackHandlerInterface");
        } else {
            backHandler = (FragmentSelectedListener) getActivity();
        }
    }


    /**
     * Registering in onStart means the most recently started fragment is the last one passed to
     * setSelectedFragment.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Mark this fragment as the selected Fragment.
        backHandler.setSelectedFragment(this);
    }
}
