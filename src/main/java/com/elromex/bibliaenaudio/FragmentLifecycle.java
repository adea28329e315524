package com.elromex.bibliaenaudio;

/**
 * Told by BookActivity when its page is shown or hidden in the pager.
 */
public interface FragmentLifecycle {

    void onResumeFragment();

    void onPauseFragment();
}
