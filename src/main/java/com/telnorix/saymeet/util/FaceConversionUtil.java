package com.telnorix.saymeet.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Face lists for the chat picker and text to picture conversion. Each line of the assets "emoji"
 * (small faces) and "dadatu" (big "DADA" faces) reads "drawableName,code".
 */
public class FaceConversionUtil {

	/** Small faces a page, before the delete entry. */
	private static final int SMALL_PAGE_SIZE = 20;
	/** Big faces a page. */
	private static final int BIG_PAGE_SIZE = 10;

	private static FaceConversionUtil mFaceConversionUtil;

	/** Pages of the list last built by getFileText. */
	public List<List<ChatEmoji>> emojiLists = new ArrayList<List<ChatEmoji>>();

	/** Small face code to drawable id. */
	private HashMap<String, Integer> emojiMap = new HashMap<String, Integer>();

	private FaceConversionUtil() {
	}

	public static FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	/**
	 * Builds emojiLists: tag 1 from the asset "emoji", pages of 20 and a delete entry; tag 2 from
	 * the asset "dadatu", pages of 10.
	 */
	public void getFileText(Context context, int tag) {
		List<String> lines = tag == 1 ? FileUtils.getEmojiFile(context) : FileUtils.getFaceFile(context);
		List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();
		if (lines != null) {
			for (String line : lines) {
				String[] parts = line.trim().split(",");
				if (parts.length < 2) {
					continue;
				}
				int resId = context.getResources().getIdentifier(parts[0], "drawable", context.getPackageName());
				if (resId == 0) {
					continue;
				}
				ChatEmoji emoji = new ChatEmoji();
				emoji.setId(resId);
				emoji.setFaceName(parts[0]);
				emoji.setCharacter(parts[1]);
				emojis.add(emoji);
				if (tag == 1) {
					emojiMap.put(parts[1], resId);
				}
			}
		}
		int pageSize = tag == 1 ? SMALL_PAGE_SIZE : BIG_PAGE_SIZE;
		emojiLists = new ArrayList<List<ChatEmoji>>();
		for (int i = 0; i < emojis.size(); i += pageSize) {
			List<ChatEmoji> page = new ArrayList<ChatEmoji>(emojis.subList(i, Math.min(i + pageSize, emojis.size())));
			if (tag == 1) {
				ChatEmoji del = new ChatEmoji();
				del.setId(R.drawable.face_del_icon);
				del.setCharacter("");
				page.add(del);
			}
			emojiLists.add(page);
		}
	}

	/** The code with its face drawn in its place. */
	public SpannableString addFace(Context context, int imgId, String code) {
		SpannableString spannableString = new SpannableString(code);
		spannableString.setSpan(new ImageSpan(faceDrawable(context, imgId)), 0, code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	/** The text with every known small face code drawn as its face. */
	public SpannableString getExpressionString(Context context, String text) {
		SpannableString spannableString = new SpannableString(text);
		if (emojiMap.isEmpty()) {
			getFileText(context, 1);
		}
		Matcher matcher = Pattern.compile("\\[[^\\]]+\\]").matcher(text);
		while (matcher.find()) {
			Integer resId = emojiMap.get(matcher.group());
			if (resId != null) {
				spannableString.setSpan(new ImageSpan(faceDrawable(context, resId)), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}

	private Drawable faceDrawable(Context context, int imgId) {
		Drawable drawable = context.getResources().getDrawable(imgId);
		int size = Contants.noteFaceSize > 0 ? Contants.noteFaceSize : drawable.getIntrinsicWidth();
		if (size <= 0) {
			size = 32;
		}
		drawable.setBounds(0, 0, size, size);
		return drawable;
	}
}
