package com.telnorix.saymeet.adapter;

/**
 * Declared as a field of ChatActivity, never built nor read.
 */
public class MyViewPagerAdapter {
}
