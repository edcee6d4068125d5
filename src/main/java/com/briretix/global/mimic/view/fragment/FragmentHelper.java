/*
 * Swaps the fragment shown in a container of an AppCompatActivity, chosen by tag. It reuses the
 * fragment the manager already holds under that tag, or else builds one through findFragmentByTag.
 * The tag picks the fragment class and is also stored in the arguments under intent_param_index.
 * Tags with no case of their own, including both comment tags, get a VideoDisplayFragment.
 */
package com.briretix.global.mimic.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

public class FragmentHelper {

	public static final String TAG_DISPLAY = "display";
	public static final String TAG_DISCOVER = "discover";
	public static final String TAG_RECORD = "record";
	public static final String TAG_MINE = "mine";
	public static final String TAG_COMMENT = "comment";
	public static final String TAG_COMMENT_ASSOCIATION = "comment_association";

	public static void switchPageFragment(FragmentActivity activity, int id, String tag, boolean addRollback) {
		switchPageFragment(activity, id, null, tag, addRollback);
	}

	public static void switchPageFragment(FragmentActivity activity, int id, Bundle bundle, String tag, boolean addRollback) {

		// The parameter type accepts any FragmentActivity, but anything that is not an
		// AppCompatActivity throws.
		if (!(activity instanceof AppCompatActivity)){
			throw new IllegalStateException("the context should be a subClass of AppCompatActivity!");
		}

		FragmentManager fragmentManager = ((AppCompatActivity)activity).getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment findFragment = fragmentManager.findFragmentByTag(tag);
		if (findFragment == null){
			findFragment = findFragmentByTag(tag, bundle);
		}
		// The replace swaps out the container's current content for this fragment. Adding the
		// transaction to the back stack under the same tag lets Back undo the swap.
		transaction.replace(id, findFragment, tag);

		if (addRollback) {
			transaction.addToBackStack(tag);
		}
		// This commit may run after the activity has saved its state, but the swap can then be
		// lost if the activity is restored.
		transaction.commitAllowingStateLoss();
	}

	public static BaseFragment findFragmentByTag(String tag, Bundle bundle) {

		BaseFragment baseFragment;
		// A null tag throws NullPointerException from the string switch.
		switch (tag) {
			case TAG_DISPLAY:
				baseFragment = new VideoDisplayFragment();
				break;
			case TAG_DISCOVER:
				baseFragment = new DiscoverFragment();
				break;
			case TAG_RECORD:
				baseFragment = new RecordFragment();
				break;
			case TAG_MINE:
				baseFragment = new MineFragment();
				break;
			default:
				baseFragment = new VideoDisplayFragment();
				break;
		}

		// A null bundle is replaced with a new one. A bundle that is passed in is changed in
		// place, so the caller's Bundle also gains the intent_param_index key.
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putString("intent_param_index", tag);
		baseFragment.setArguments(bundle);
		return baseFragment;
	}

}
