/*
 * Turns bracketed emoticon codes inside text into inline images, and lists the available
 * emoticons. A static map, built once when the class loads, links each code text from string
 * resources to its drawable. Both span methods scan the text with the same pattern and look each
 * match up in that map. Known matches are covered with an image span, and unknown ones stay as
 * plain text. addEmoticonSpans draws each image at its own size, while addSizedEmoticonSpans
 * scales it to a square the caller gives. getEmoticonItems exposes the same map as a list, which
 * EmoticonPanel uses to fill its grid.
 */
package com.yixia.videoeditor.ui.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.utils.ConvertUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.ui.view.DrawableSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情工具类
 */
public class EmoticonHelper {

	/**
	 * Values are drawable ids, and keys are the code strings. Lookups use the whole regex match,
	 * brackets included, so only keys of the form [..] can ever be matched. The double-brace form
	 * creates an anonymous HashMap subclass and fills it during static initialization, so
	 * StringUtils.getString runs for every entry the first time EmoticonHelper is used. If two
	 * resources give the same key text, only the drawable put later is kept. HashMap keeps no
	 * insertion order.
	 */
	private static Map<String, Integer> emoticonMap = new HashMap<String, Integer>() {{
		put(StringUtils.getString(R.string.d_aini), R.drawable.d_aini);
		put(StringUtils.getString(R.string.d_aoteman), R.drawable.d_aoteman);
		put(StringUtils.getString(R.string.d_baibai), R.drawable.d_baibai);
		put(StringUtils.getString(R.string.d_baobao), R.drawable.d_baobao);
		put(StringUtils.getString(R.string.d_beishang), R.drawable.d_beishang);
		put(StringUtils.getString(R.string.d_bingbujiandan), R.drawable.d_bingbujiandan);
		put(StringUtils.getString(R.string.d_bishi), R.drawable.d_bishi);
		put(StringUtils.getString(R.string.d_bizui), R.drawable.d_bizui);
		put(StringUtils.getString(R.string.d_chanzui), R.drawable.d_chanzui);
		put(StringUtils.getString(R.string.d_chijing), R.drawable.d_chijing);
		put(StringUtils.getString(R.string.d_dahaqi), R.drawable.d_dahaqi);
		put(StringUtils.getString(R.string.d_dalian), R.drawable.d_dalian);
		put(StringUtils.getString(R.string.d_ding), R.drawable.d_ding);
		put(StringUtils.getString(R.string.d_doge), R.drawable.d_doge);
		put(StringUtils.getString(R.string.d_erha), R.drawable.d_erha);
		put(StringUtils.getString(R.string.d_feijie), R.drawable.d_feijie);
		put(StringUtils.getString(R.string.d_feizao), R.drawable.d_feizao);
		put(StringUtils.getString(R.string.d_ganmao), R.drawable.d_ganmao);
		put(StringUtils.getString(R.string.d_guzhang), R.drawable.d_guzhang);
		put(StringUtils.getString(R.string.d_haha), R.drawable.d_haha);
		put(StringUtils.getString(R.string.d_haixiu), R.drawable.d_haixiu);
		put(StringUtils.getString(R.string.d_han), R.drawable.d_han);
		put(StringUtils.getString(R.string.d_hehe), R.drawable.d_hehe);
		put(StringUtils.getString(R.string.d_heiheihei), R.drawable.d_heiheihei);
		put(StringUtils.getString(R.string.d_heixian), R.drawable.d_heixian);
		put(StringUtils.getString(R.string.d_heng), R.drawable.d_heng);
		put(StringUtils.getString(R.string.d_huaixiao), R.drawable.d_huaixiao);
		put(StringUtils.getString(R.string.d_huaxin), R.drawable.d_huaxin);
		put(StringUtils.getString(R.string.d_jiyan), R.drawable.d_jiyan);
		put(StringUtils.getString(R.string.d_keai), R.drawable.d_keai);
		put(StringUtils.getString(R.string.d_kelian), R.drawable.d_kelian);
		put(StringUtils.getString(R.string.d_ku), R.drawable.d_ku);
		put(StringUtils.getString(R.string.d_kulou), R.drawable.d_kulou);
		put(StringUtils.getString(R.string.d_kun), R.drawable.d_kun);
		put(StringUtils.getString(R.string.d_landelini), R.drawable.d_landelini);
		put(StringUtils.getString(R.string.d_lang), R.drawable.d_lang);
		put(StringUtils.getString(R.string.d_lei), R.drawable.d_lei);
		put(StringUtils.getString(R.string.d_miao), R.drawable.d_miao);
		put(StringUtils.getString(R.string.d_nanhaier), R.drawable.d_nanhaier);
		put(StringUtils.getString(R.string.d_nu), R.drawable.d_nu);
		put(StringUtils.getString(R.string.d_numa), R.drawable.d_numa);
		put(StringUtils.getString(R.string.d_nvhaier), R.drawable.d_nvhaier);
		put(StringUtils.getString(R.string.d_qian), R.drawable.d_qian);
		put(StringUtils.getString(R.string.d_qinqin), R.drawable.d_qinqin);
		put(StringUtils.getString(R.string.d_shayan), R.drawable.d_shayan);
		put(StringUtils.getString(R.string.d_shengbing), R.drawable.d_shengbing);
		put(StringUtils.getString(R.string.d_shenshou), R.drawable.d_shenshou);
		put(StringUtils.getString(R.string.d_shiwang), R.drawable.d_shiwang);
		put(StringUtils.getString(R.string.d_shuai), R.drawable.d_shuai);
		put(StringUtils.getString(R.string.d_shuijiao), R.drawable.d_shuijiao);
		put(StringUtils.getString(R.string.d_sikao), R.drawable.d_sikao);
		put(StringUtils.getString(R.string.d_taikaixin), R.drawable.d_taikaixin);
		put(StringUtils.getString(R.string.d_tanshou), R.drawable.d_tanshou);
		put(StringUtils.getString(R.string.d_tian), R.drawable.d_tian);
		put(StringUtils.getString(R.string.d_touxiao), R.drawable.d_touxiao);
		put(StringUtils.getString(R.string.d_tu), R.drawable.d_tu);
		put(StringUtils.getString(R.string.d_tuzi), R.drawable.d_tuzi);
		put(StringUtils.getString(R.string.d_wabishi), R.drawable.d_wabishi);
		put(StringUtils.getString(R.string.d_weiqu), R.drawable.d_weiqu);
		put(StringUtils.getString(R.string.d_wu), R.drawable.d_wu);
		put(StringUtils.getString(R.string.d_xiaoku), R.drawable.d_xiaoku);
		put(StringUtils.getString(R.string.d_xingxingyan), R.drawable.d_xingxingyan);
		put(StringUtils.getString(R.string.d_xiongmao), R.drawable.d_xiongmao);
		put(StringUtils.getString(R.string.d_xixi), R.drawable.d_xixi);
		put(StringUtils.getString(R.string.d_xu), R.drawable.d_xu);
		put(StringUtils.getString(R.string.d_yinxian), R.drawable.d_yinxian);
		put(StringUtils.getString(R.string.d_yiwen), R.drawable.d_yiwen);
		put(StringUtils.getString(R.string.d_youhengheng), R.drawable.d_youhengheng);
		put(StringUtils.getString(R.string.d_yun), R.drawable.d_yun);
		put(StringUtils.getString(R.string.d_yunbei), R.drawable.d_yunbei);
		put(StringUtils.getString(R.string.d_zhuakuang), R.drawable.d_zhuakuang);
		put(StringUtils.getString(R.string.d_zhutou), R.drawable.d_zhutou);
		put(StringUtils.getString(R.string.d_zuiyou), R.drawable.d_zuiyou);
		put(StringUtils.getString(R.string.d_zuohengheng), R.drawable.d_zuohengheng);


		put(StringUtils.getString(R.string.f_geili), R.drawable.f_geili);
		put(StringUtils.getString(R.string.f_hufen), R.drawable.f_hufen);
		put(StringUtils.getString(R.string.f_v5), R.drawable.f_v5);
		put(StringUtils.getString(R.string.f_xi), R.drawable.f_xi);

		put(StringUtils.getString(R.string.h_buyao), R.drawable.h_buyao);
		put(StringUtils.getString(R.string.h_good), R.drawable.h_good);
		put(StringUtils.getString(R.string.h_haha), R.drawable.h_haha);
		put(StringUtils.getString(R.string.h_jiayou), R.drawable.h_jiayou);
		put(StringUtils.getString(R.string.h_lai), R.drawable.h_lai);
		put(StringUtils.getString(R.string.h_ok), R.drawable.h_ok);
		put(StringUtils.getString(R.string.h_quantou), R.drawable.h_quantou);
		put(StringUtils.getString(R.string.h_ruo), R.drawable.h_ruo);
		put(StringUtils.getString(R.string.h_woshou), R.drawable.h_woshou);
		put(StringUtils.getString(R.string.h_ye), R.drawable.h_ye);
		put(StringUtils.getString(R.string.h_zan), R.drawable.h_zan);
		put(StringUtils.getString(R.string.h_zuoyi), R.drawable.h_zuoyi);


		put(StringUtils.getString(R.string.l_shangxin), R.drawable.l_shangxin);
		put(StringUtils.getString(R.string.l_xin), R.drawable.l_xin);

		put(StringUtils.getString(R.string.lxh_haoaio), R.drawable.lxh_haoaio);
		put(StringUtils.getString(R.string.lxh_haoxihuan), R.drawable.lxh_haoxihuan);
		put(StringUtils.getString(R.string.lxh_oye), R.drawable.lxh_oye);
		put(StringUtils.getString(R.string.lxh_qiuguanzhu), R.drawable.lxh_qiuguanzhu);
		put(StringUtils.getString(R.string.lxh_toule), R.drawable.lxh_toule);
		put(StringUtils.getString(R.string.lxh_xiaohaha), R.drawable.lxh_xiaohaha);
		put(StringUtils.getString(R.string.lxh_xiudada), R.drawable.lxh_xiudada);
		put(StringUtils.getString(R.string.lxh_xuyuan), R.drawable.lxh_xuyuan);
		put(StringUtils.getString(R.string.lxh_zana), R.drawable.lxh_zana);


		put(StringUtils.getString(R.string.o_dangao), R.drawable.o_dangao);
		put(StringUtils.getString(R.string.o_feiji), R.drawable.o_feiji);
		put(StringUtils.getString(R.string.o_ganbei), R.drawable.o_ganbei);
		put(StringUtils.getString(R.string.o_huatong), R.drawable.o_huatong);
		put(StringUtils.getString(R.string.o_lazhu), R.drawable.o_lazhu);
		put(StringUtils.getString(R.string.o_liwu), R.drawable.o_liwu);
		put(StringUtils.getString(R.string.o_lvsidai), R.drawable.o_lvsidai);
		put(StringUtils.getString(R.string.o_weibo), R.drawable.o_weibo);
		put(StringUtils.getString(R.string.o_weiguan), R.drawable.o_weiguan);
		put(StringUtils.getString(R.string.o_yinyue), R.drawable.o_yinyue);
		put(StringUtils.getString(R.string.o_zhaoxiangji), R.drawable.o_zhaoxiangji);
		put(StringUtils.getString(R.string.o_zhong), R.drawable.o_zhong);


		put(StringUtils.getString(R.string.w_fuyun), R.drawable.w_fuyun);
		put(StringUtils.getString(R.string.w_shachenbao), R.drawable.w_shachenbao);
		put(StringUtils.getString(R.string.w_taiyang), R.drawable.w_taiyang);
		put(StringUtils.getString(R.string.w_weifeng), R.drawable.w_weifeng);
		put(StringUtils.getString(R.string.w_xianhua), R.drawable.w_xianhua);
		put(StringUtils.getString(R.string.w_xiayu), R.drawable.w_xiayu);
		put(StringUtils.getString(R.string.w_yueliang), R.drawable.w_yueliang);
	}};

	/**
	 * Returns a SpannableString of cs with an ImageSpan over every recognised code, or an empty
	 * string when cs is null or empty. Because cs is flattened with toString(), any spans already
	 * on the input are dropped.
	 */
	public static CharSequence addEmoticonSpans(Context context, CharSequence cs) {
		if (cs == null || StringUtils.isEmpty(cs.toString())) {
			return "";
		}
		SpannableString spannablestring = new SpannableString(cs.toString());
		// Matches a '[' followed by one or more CJK ideographs (U+4E00 to U+9FA5) or word
		// characters, then ']'. For "ok[abc]!" the match is "[abc]", from index 2 to 7, and
		// "[a][b]" gives two separate matches. Empty brackets, or brackets holding spaces or
		// punctuation, never match.
		Pattern pattern = Pattern.compile("\\[([\\u4E00-\\u9FA5\\w])+\\]");
		Matcher matcher = pattern.matcher(spannablestring);
		while (matcher.find()) {
			// A match with no entry in the map is skipped and stays as literal text.
			Integer imgRes = emoticonMap.get(matcher.group());
			if (imgRes != null) {
				ImageSpan span = new ImageSpan(context, imgRes);
				// start and end cover exactly the bracketed code, so the image replaces all of its
				// characters. EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the
				// span.
				spannablestring.setSpan(span, matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannablestring;
	}
	
	/**
	 * Runs the same scan as addEmoticonSpans, but draws each image through a DrawableSpan whose
	 * bounds come from size, in pixels. Null or empty input returns an empty string.
	 */
	public static CharSequence addSizedEmoticonSpans(Context context, CharSequence cs, int size) {
		if (cs == null || StringUtils.isEmpty(cs.toString())) {
			return "";
		}
		
		// temp is the text with every bracket token removed, whether known or not, and is used
		// only to tell whether any other text remains. "[a][b]" gives "", while "x[a]" gives "x".
		String temp = cs.toString().replaceAll("\\[([\\u4E00-\\u9FA5\\w])+\\]", "");
		Pattern pattern = Pattern.compile("\\[([\\u4E00-\\u9FA5\\w])+\\]");
		CharSequence ret;
		// 只有表情时末尾补一个空格
		if (temp!=null && !TextUtils.isEmpty(temp)) {
			ret = new SpannableString(cs.toString());
		} else {
			// Text made only of bracket tokens gets a trailing space, so "[a][b]" becomes "[a][b]
			// ". The matches keep their positions, and the string now ends in a plain character.
			ret = new SpannableString(cs.toString() + " ");
		}
		
		Matcher matcher = pattern.matcher(ret);
		// Both branches build a SpannableString, so this cast always succeeds.
		SpannableString spannablestring = (SpannableString) ret;
		while (matcher.find()) {
			Integer imgRes = emoticonMap.get(matcher.group());
			if (imgRes != null) {
				Resources res = context.getResources();
				
				Drawable drawable = res.getDrawable(imgRes);
				// The 4dp offset, converted to pixels for this device, is subtracted from both
				// width and height. If it converts to 8 px, a size of 60 gives a 52 by 52 image.
				int offset4Margin = ConvertUtils.toPixelsFromDp(context, 4.0F);
				drawable.setBounds(0, 0, size-offset4Margin, size-offset4Margin);
				// Each match gets its own drawable and its own span.
				DrawableSpan span = new DrawableSpan(drawable);
				spannablestring.setSpan(span, matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannablestring;
	}

	/**
	 * Builds a new list on each call, with one item per map entry. The order follows HashMap
	 * iteration, not the order in which entries were put.
	 */
	public static List<EmoticonItem> getEmoticonItems() {
		List<EmoticonItem> items = new ArrayList<EmoticonItem>();
		for (Entry<String, Integer> item : emoticonMap.entrySet()) {
			EmoticonItem emoticonItem = new EmoticonItem();
			emoticonItem.resId = item.getValue();
			emoticonItem.text = item.getKey();
			items.add(emoticonItem);
		}
		return items;
	}
	
	/**
	 * Holds one emoticon: resId is the drawable to show, and text is the code string that the span
	 * methods look up.
	 */
	public static class EmoticonItem {
		public int resId;
		public String text;
	}
}
