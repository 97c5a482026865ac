/*
 * Declares an empty interface that has no methods or constants.
 */
package com.yixia.videoeditor.ui.view;

public interface MarkerInterface {

}
