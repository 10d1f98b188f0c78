/*
 * Keeps one page fragment shown in a single container and swaps it as the app navigates.
 * SetArgument must run first, because every swap uses the stored FragmentManager and container id.
 * All the GoTo methods and OnBack go through Replace, which commits a page only when its tag
 * differs from currentTag. Reset and GoToMainPageForce clear that tag so a page is committed again
 * even if it is already shown.
 */
package com.seldelio.intercomclient;

import Enums.EnumAppState;

import Fragments.CallFragment;
import Fragments.ChatFragment;
import Fragments.MainFragment;
import Fragments.VideoChatFragment;

import Interfaces.IBackFragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class ViewManager {
    /**
     * Tag of the page last handed to Replace; -1 means none is recorded, so the next Replace
     * commits unless the page's own tag is -1.
     */
    int currentTag = -1;
	private FragmentManager fragmentManagger;
	int contentId;
    public MainFragment mainFragment;
    public  VideoChatFragment videoChatFragment;
	public  ChatFragment chatFragment;
	Fragment loginFragment;
    private IBackFragment curentfragment;
    public  CallFragment callFragment = new CallFragment();
    public View.OnClickListener btnDrawerClick;
    int counterBack = 0;
    ArrayList<IBackFragment> backStack = new ArrayList<IBackFragment>(3);
    public ViewManager()
	{
	}

	

	/**
	 * When the current tag is not 0 this shows a fresh MainFragment and reports the back press as
	 * handled. Otherwise it clears the tag and returns false, leaving the caller to handle the
	 * press.
	 */
	public boolean OnBack()
	{

        if (currentTag != 0) {

            Replace(new MainFragment());

            return true;


        }
        currentTag = -1;
        return false;
	}

    public FragmentManager GetFramentMAnager() {
		return fragmentManagger;
	}

	/**
	 * Must be called before Replace, Reset or any GoTo method, since each of them begins a
	 * transaction on this manager and targets this container id.
	 */
	public  void SetArgument(FragmentManager fm, int contentId2) {
        fragmentManagger = fm;
        contentId = contentId2;
	}

    public void SetMainFragment(IBackFragment fragment)
	{
          // Inserting at index 0 puts the newest page first and shifts earlier entries back by
          // one.
          backStack.add(0,fragment);


	}
    ArrayList<IBackFragment> BackStack = new ArrayList<IBackFragment>();
    public void SetLoginFragment(Fragment fragment) {

        loginFragment = fragment;
    }
	/**
	 * Does nothing when the requested tag is already current. The tag and page are recorded before
	 * committing; when both commits fail, the tag is cleared so the page can be asked for again.
	 */
	public synchronized void Replace(
            IBackFragment ifragment) {
		// The transaction is begun before the tag check, so when the tags match it is simply never
		// committed.
		FragmentTransaction ft = fragmentManagger.beginTransaction();


        if(currentTag != ifragment.GetTag()) {

            try {
                // The tag and page are stored before the commit, so an identical request that
                // arrives during the commit is skipped.
                currentTag  = ifragment.GetTag();
                curentfragment = ifragment;
                ft.replace(contentId, ifragment.GetFragment(),"");
                ft.commit();
                Log.e("testReplace", "Replace commitAllowingStateLoss ");

            } catch (Exception e) {

                Log.e("testReplace","Replace errorn  to commit "+e.getMessage(), e);

                // If commit throws, the page goes in a new transaction with state loss allowed.
                try{
                    ft = fragmentManagger.beginTransaction();
                    ft.replace(contentId, ifragment.GetFragment(),"");
                    ft.commitAllowingStateLoss();
                }
                catch ( Exception e2){
                    currentTag = -1;
                    Log.e("testReplace","Replace error 2"+e.getMessage(), e2);
                }

                Log.e("yb", e.getMessage());
            }

        }

	}


    /**
     * Needs an earlier Replace to have set curentfragment, or the call on it throws a
     * NullPointerException. It commits with state loss allowed, so it can run after the activity
     * has saved its state.
     */
    public void Reset(){
        currentTag = -1;
        FragmentTransaction ft = fragmentManagger.beginTransaction();
        ft.replace(contentId, curentfragment.GetFragment(),"");
        ft.commitAllowingStateLoss();
    }

    public void GoToVideoChatPage() {
        Replace(videoChatFragment);
    }

    public void GoToMainPage() {
        // These flags, the app state and the volume are set before the tag check, so they change
        // even when the main page is already showing.
        LocalData.setIsCallMade(true);
        App.SetState(EnumAppState.UNKNOWN, "VideoChatFragment onStop()");
        App.setSoundVolumeNormal();

        if (currentTag != 0) {
            mainFragment = new MainFragment();
            Replace(mainFragment);
        }
    }

    public void GoToChatFragment(int targetUserAppId, String targetName) {

        // chatFragment is a public field that nothing here assigns, so a caller must set it before
        // this runs.
        chatFragment.SetRemoteTargetId(targetUserAppId,targetName);
        Replace(chatFragment);
    }

    public void GoToCallFragment()
    {
        Replace(callFragment);
    }

    public void GoToMainPageForce() {
        currentTag = -1;
        Replace(new MainFragment());
    }
}
