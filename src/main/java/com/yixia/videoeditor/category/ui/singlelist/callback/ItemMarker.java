/*
 * Empty base type that every callback interface here extends, so renders can hold any of them as
 * one type.
 */
package com.yixia.videoeditor.category.ui.singlelist.callback;

public interface ItemMarker {

}
