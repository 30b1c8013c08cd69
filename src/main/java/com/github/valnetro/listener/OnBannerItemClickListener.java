package com.github.valnetro.listener;

// Handed to LoopPagerAdapterWrapper, which only keeps it.
public interface OnBannerItemClickListener {
}
