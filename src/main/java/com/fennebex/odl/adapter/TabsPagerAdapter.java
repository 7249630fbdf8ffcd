/*
 * Maps pager positions to new fragments: info, map, comment list, then the new-comment form. The
 * base class calls getItem only for a position it has not created yet, and keeps that page
 * afterwards.
 */
package com.fennebex.odl.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fennebex.odl.fragment.CommentListFragment;
import com.fennebex.odl.fragment.CommentNewFragment;
import com.fennebex.odl.fragment.InfoFragment;
import com.fennebex.odl.fragment.MapFragment;

/**
 * The pages of ODLDetails, in the order of R.array.frags.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

	public TabsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		switch (index) {
		case 0:
			return new InfoFragment();
		case 1:
			return new MapFragment();
		case 2:
			return new CommentListFragment();
		case 3:
			return new CommentNewFragment();
		}
		// Only reached for an index past 3, which getCount rules out.
		return null;
	}

	@Override
	public int getCount() {
		return 4;
	}
}
