package com.mobile.msb.interfaces;

import com.mobile.msb.fragment.BackHandlingFragment;

/**
 * 
 * Interface for callback to be invoked by fragments
 * 
 *
 */
public interface FragmentSelectedListener {

	/**
	 * Set the fragment which can handled Back press event
	 * 
	 * @param fragment
	 */
	public void setSelectedFragment(BackHandlingFragment fragment);
}
