/*
 * Pages BookRackChildFragment instances by position from three parallel lists: fragments, titles
 * and type styles. All three are indexed by the same position, so they must have matching lengths;
 * the page count follows fragmentList alone.
 */
package com.cyvalia.lenapp.adapter

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.cyvalia.lenapp.fargment.BookRackChildFragment

class LibFragmentPagerAdapter(fm: FragmentManager, val fragmentList: List<BookRackChildFragment>, val titleList: List<String>, val typeStyles: List<Int>) : FragmentStatePagerAdapter(fm) {

  override fun getItem(position: Int): BookRackChildFragment {
    // Each getItem call builds a new Bundle that replaces the fragment's arguments, carrying
    // typeStyles[position] under the key LibChildFragmentData.
    val bundle = Bundle()
    bundle.putInt("LibChildFragmentData", typeStyles[position])
    fragmentList[position].arguments = bundle
    return fragmentList[position]
  }

  override fun getCount(): Int {
    return fragmentList.size
  }

  override fun getPageTitle(position: Int): CharSequence {
    return titleList[position]
  }

}
