/*
 * Serves a fixed array of fragments to a view pager, one page per element, with blank titles.
 */
package com.garneren.android.adapter.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class MainPagerAdepter extends FragmentPagerAdapter{
	Fragment[]frags;

	public Fragment[] getFrags() {
		return frags;
	}

	public void setFrags(Fragment[] frags) {
		this.frags = frags;
	}

	public MainPagerAdepter(FragmentManager fm, Fragment[] frags) {
		super(fm);
		this.frags=frags;
		// Every fragment the manager already holds is removed, each in its own committed
		// transaction, before this adapter supplies its own pages.
		List<Fragment>list=fm.getFragments();
		if (list !=null)
			for (Fragment f : list) {
				fm.beginTransaction().remove(f).commit();
			}
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}

	@Override
	public int getCount() {
		return frags==null?0:frags.length;
	}

	@Override
	public Fragment getItem(int position) {
		return frags[position];
	}
	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes notifyDataSetChanged rebuild all pages, for example
		// after setFrags.
		return POSITION_NONE;
	}
	
}
