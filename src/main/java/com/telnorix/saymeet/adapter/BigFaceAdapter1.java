package com.telnorix.saymeet.adapter;

import android.content.Context;

import com.telnorix.saymeet.R;
import com.telnorix.saymeet.util.ChatEmoji;

import java.util.List;

/**
 * One page of the built-in "DADA" big faces, shown from their drawables.
 */
public class BigFaceAdapter1 extends SmallFaceAdapter {

	public BigFaceAdapter1(Context context, List<ChatEmoji> list) {
		super(context, list, R.layout.item_big_face, R.id.im_big_face);
	}
}
