/*
 * Turns a tag string into a list of tags. Text without '#' is split on '|' and each piece is
 * wrapped as #tag#. Text starting with '#' is kept as one entry. Other text containing '#' is
 * split on '#' with no wrapping. Empty input gives an empty list.
 */
package com.yixia.mprecord.helper;

import com.yixia.videoeditor.commom.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TagParser {
  public static List<String> parseTags(String source){
    List<String> tagArray = new ArrayList<String>();
    if(StringUtils.isNotEmpty(source)) {
      if (!source.contains("#")) {
        if (source.contains("|")) {
          // For example, "a|b" gives #a# and #b#. "a||b" gives an empty middle tag "##", while
          // trailing empty pieces are dropped by split.
          String[] tags = source.split("[|]");
          if (null != tags && tags.length > 0) {
            for (int i = 0, len = tags.length; i < len; i++) {
              tagArray.add("#" + tags[i] + "#");
            }
          }
        } else {
          tagArray.add("#" + source + "#");
        }
      } else {
        // For example, "#a##b#" stays one entry, but "a#b" becomes "a" and "b".
        if (source.startsWith("#")) {
          tagArray.add(source);
        } else {
          String[] tags = source.split("#");
          if (null != tags && tags.length > 0) {
            for (int i = 0, len = tags.length; i < len; i++) {
              tagArray.add(tags[i]);
            }
          }
        }
      }
    }
    return tagArray;
  }
}
