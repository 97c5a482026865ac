/*
 * Empty public class with no fields, methods or behavior.
 */
package com.yixia.videoeditor.base.common.misc;

public class Placeholder {

}
